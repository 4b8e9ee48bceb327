package jp.drarelor.treeeditor;

/**
 * コンテンツに変更があった場合に通知を受け取るためのリスナです。
 */
public interface RichContentListener {
    
    /**
     * コンテンツが変更された際に呼び出されます。
     *
     * @param source 変更されたコンテンツ。
     */
    public void richContentChanged(RichContent source);
}

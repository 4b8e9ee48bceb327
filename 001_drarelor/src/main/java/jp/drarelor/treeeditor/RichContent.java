package jp.drarelor.treeeditor;

import java.io.IOException;

/**
 * ノードが持つテキスト以外のコンテンツ（画像など）です。
 * データ本体は{@link DataStore}に格納されます。
 */
public interface RichContent {
    
    /**
     * 指定されたデータストアからこのコンテンツのデータを削除します。
     *
     * @param dataStore データストア。
     */
    public void dispose(DataStore dataStore);
    
    /**
     * データを別のデータストアへコピーしたコンテンツを返します。
     *
     * @param sourceStore コピー元のデータストア。
     * @param destStore   コピー先のデータストア。
     * @return コピーされたコンテンツ。
     * @throws IOException 入出力エラー発生時。
     */
    public RichContent copyContent(DataStore sourceStore, DataStore destStore)
            throws IOException;
    
    /**
     * 指定されたノードのファクトリを使ってデータを別のデータストアへ取り込んだコンテンツを返します。
     *
     * @param context     コンテキストノード。
     * @param sourceStore 取り込み元のデータストア。
     * @param destStore   取り込み先のデータストア。
     * @return 取り込まれたコンテンツ。
     * @throws IOException 入出力エラー発生時。
     */
    public RichContent importContent(TreeNode context, DataStore sourceStore, DataStore destStore)
            throws IOException;
    
    /**
     * リスナを登録します。
     *
     * @param listener リスナ。
     */
    public void addRichContentListener(RichContentListener listener);
    
    /**
     * リスナを解除します。
     *
     * @param listener リスナ。
     */
    public void removeRichContentListener(RichContentListener listener);
}

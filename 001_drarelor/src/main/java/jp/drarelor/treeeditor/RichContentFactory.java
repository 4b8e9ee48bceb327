package jp.drarelor.treeeditor;

import java.io.IOException;

/**
 * コンテンツを生成するファクトリです。
 */
public interface RichContentFactory {
    
    /**
     * コンテンツを生成します。
     *
     * @param dataStore データを格納するデータストア。
     * @param params    コンテンツごとのパラメータ。
     * @return コンテンツ。
     * @throws IOException 入出力エラー発生時。
     */
    public RichContent create(DataStore dataStore, Object[] params) throws IOException;
}

package jp.drarelor.treeeditor.config;

import jp.drarelor.treeeditor.MetadataDef;

/**
 * ドキュメントスタイルに変更があった場合に通知を受け取るためのリスナです。
 */
public interface DocumentStyleListener {
    
    /**
     * メタデータ定義が追加された際に呼び出されます。
     *
     * @param style スタイル。
     * @param def   メタデータ定義。
     */
    public void metadataDefAdded(DocumentStyle style, MetadataDef def);
    
    /**
     * メタデータ定義が変更された際に呼び出されます。
     *
     * @param style スタイル。
     * @param def   メタデータ定義。
     */
    public void metadataDefChanged(DocumentStyle style, MetadataDef def);
    
    /**
     * メタデータ定義が除去された際に呼び出されます。
     *
     * @param style スタイル。
     * @param def   メタデータ定義。
     */
    public void metadataDefRemoved(DocumentStyle style, MetadataDef def);
    
    /**
     * メタデータ定義群が更新された際に呼び出されます。
     *
     * @param style スタイル。
     */
    public void metadataDefsUpdated(DocumentStyle style);
    
    /**
     * スタイルのプロパティが変更された際に呼び出されます。
     *
     * @param style スタイル。
     * @param prop  プロパティコード。
     */
    public void styleUpdated(DocumentStyle style, int prop);
}

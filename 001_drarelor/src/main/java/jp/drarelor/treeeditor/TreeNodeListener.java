package jp.drarelor.treeeditor;

/**
 * ツリーノードに変更があった場合に通知を受け取るためのリスナです。
 */
public interface TreeNodeListener {
    /** 子ノードが追加されたことを示します。 */
    public static final int CHILD_ADDED = 1;
    
    /** 子ノードが除去されたことを示します。 */
    public static final int CHILD_REMOVED = 2;
    
    /** プロパティ：テキスト */
    public static final int PROP_TEXT = 1;
    
    /** プロパティ：展開状態 */
    public static final int PROP_EXPAND = 2;
    
    /** プロパティ：数字情報 */
    public static final int PROP_NUMBER = 3;
    
    /** プロパティ：選択状態 */
    public static final int PROP_SELECTED = 4;
    
    /** プロパティ：ノードタイプ */
    public static final int PROP_TYPE = 5;
    
    /** プロパティ：作成日時 */
    public static final int PROP_CREATE_TIME = 7;
    
    /** プロパティ：更新日時 */
    public static final int PROP_UPDATE_TIME = 6;
    
    /** プロパティ：基本コンテンツ */
    public static final int PROP_CONTENT = 8;
    
    /** プロパティ：ノードタイプ */
    public static final int PROP_NODE_TYPE = 9;
    
    /** プロパティ：前景色 */
    public static final int PROP_FOREGROUND = 10;
    
    /** プロパティ：背景色 */
    public static final int PROP_BACKGROUND = 11;
    
    /**
     * プロパティ：テキスト編集可
     */
    public static final int PROP_TEXT_EDITABLE = 12;
    
    /**
     * 子ノードが変更された際に呼び出されます。
     *
     * @param node   ノード。
     * @param status 子ノードの追加、除去状態を区別するためのコード。
     * @param child  子ノード。
     */
    public void childChanged(TreeNode node, int status, TreeNode child);
    
    /**
     * 親ノードが変更された際に呼び出されます。
     *
     * @param node   ノード。
     * @param parent 親ノード。
     */
    public void parentChanged(TreeNode node, TreeNode parent);
    
    /**
     * ノードのプロパティが変更された際に呼び出されます。
     *
     * @param node       ノード。
     * @param property   プロパティコード。
     * @param oldValue   変更前の値。
     */
    public void propertyChanged(TreeNode node, int property, Object oldValue);
    
    /**
     * メタデータが追加された際に呼び出されます。
     *
     * @param node     ノード。
     * @param metadata メタデータ。
     */
    public void metadataAdded(TreeNode node, Metadata metadata);
    
    /**
     * メタデータが解除された際に呼び出されます。
     *
     * @param node     ノード。
     * @param metadata メタデータ。
     */
    public void metadataRemoved(TreeNode node, Metadata metadata);
    
    /**
     * メタデータが変更された際に呼び出されます。
     *
     * @param node     ノード。
     * @param metadata メタデータ。
     */
    public void metadataChanged(TreeNode node, Metadata metadata);
    
    /**
     * メタデータ群が更新された際に呼び出されます。
     *
     * @param node     ノード。
     */
    public void metadatasUpdated(TreeNode node);
}

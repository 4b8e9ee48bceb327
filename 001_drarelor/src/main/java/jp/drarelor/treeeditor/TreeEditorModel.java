/*
 * Holds one document's root node, style and data store and creates new nodes stamped with the
 * current time. The constructor requires all three to be non-null, and no shown method replaces
 * them afterwards. A style change is copied into the existing style object, so listeners
 * registered on that object stay attached.
 */
package jp.drarelor.treeeditor;

import jp.drarelor.treeeditor.config.DocumentStyle;

/**
 * ツリーエディタで編集する文書です。ルートノード、スタイル、データストアを持ちます。
 */
public class TreeEditorModel {
    
    private TreeNode rootNode;
    
    private DocumentStyle style;
    
    private DataStore dataStore;
    
    public TreeEditorModel(TreeNode rootNode, DataStore dataStore) {
        this(rootNode, new DocumentStyle(), dataStore);
    }
    
    public TreeEditorModel(TreeNode rootNode, DocumentStyle style, DataStore dataStore) {
        // The two-argument constructor always passes a new default style, so only its rootNode and
        // dataStore can fail this check.
        if (rootNode == null || style == null || dataStore == null) {
            throw new IllegalArgumentException();
        }
        this.rootNode = rootNode;
        this.style = style;
        this.dataStore = dataStore;
    }
    
    public TreeNode getRootNode() {
        return rootNode;
    }
    
    public DocumentStyle getStyle() {
        return style;
    }
    
    /**
     * スタイルを設定します。
     * 指定されたスタイルの内容を現在のスタイルへコピーするため、スタイルのリスナには変更が通知されます。
     *
     * @param style スタイル。
     */
    public void setStyle(DocumentStyle style) {
        DocumentStyle.copy(style, this.style);
    }
    
    public DataStore getDataStore() {
        return dataStore;
    }
    
    /**
     * 作成日時と更新日時を現在に設定した新しいノードを返します。
     *
     * @return ノード。
     */
    public TreeNode createNewNode() {
        // Both stamps come from one clock read, so a new node starts with equal create and update
        // times.
        long now = System.currentTimeMillis();
        TreeNode node = new TreeNode();
        node.setCreate_time(now);
        node.setUpdate_time(now);
        return node;
    }
}

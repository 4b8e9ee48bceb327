/*
 * Script-side view of one metadata cell, named by a node and a column index; reads go straight to
 * the node, while each write becomes a SetMetadataOp run through the owner's composite so it can
 * be undone.
 */
package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.Metadata;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.js.ToplevelObject;

/**
 * ノードのメタデータ（カラムの1セル）のスクリプト用ラッパー。変更は操作として記録する。
 */
public class JSColumn {

    private ToplevelObject owner;
    private TreeNode treeNode;
    private int index;

    public JSColumn(ToplevelObject owner, TreeNode treeNode, int index) {
        // Only a negative index is rejected here; an index beyond the current columns is not
        // checked.
        if (owner == null || treeNode == null || index < 0) {
            throw new IllegalArgumentException();
        }

        this.owner = owner;
        this.treeNode = treeNode;
        this.index = index;
    }

    /**
     * セルのテキストを取得する
     * 
     * @return テキスト。セルに値がなければnull
     */
    public String getText() {
        Metadata metadata = treeNode.getMetadata(index);
        if (metadata == null) {
            return null;
        }

        return metadata.getText();
    }

    public void setText(String text) {
        SetMetadataOp op = new SetMetadataOp(treeNode, index, new Metadata(text));
        owner.getOwnerOp().executeAndAddOperation(op);
    }

}

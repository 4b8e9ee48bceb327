/*
 * Fixed array of tree nodes exposed to scripts as a child-node collection. Its length is the
 * array's length, and each item access wraps the array element in a new JSTreeNode sharing this
 * list's owner and model. The array is held by reference as passed in.
 */
package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.js.JSChildNodes;
import jp.drarelor.treeeditor.js.JSComponent;
import jp.drarelor.treeeditor.js.ToplevelObject;

public class JSTreeNodeList extends JSChildNodes<JSComponent<TreeNode>> {

    private static final long serialVersionUID = 1L;

    private ToplevelObject owner;
    private TreeEditorModel model;
    private TreeNode[] treeNodes;

    public JSTreeNodeList(ToplevelObject owner,
            TreeEditorModel model, TreeNode[] treeNodes) {
        super(owner.getScope());
        if (owner == null || model == null || treeNodes == null) {
            throw new IllegalArgumentException();
        }

        this.owner = owner;
        this.model = model;
        this.treeNodes = treeNodes;
    }

    @Override
    protected int getLength() {
        return treeNodes.length;
    }

    @Override
    protected JSComponent<TreeNode> item(int index) {
        return new JSTreeNode(owner, model, treeNodes[index]);
    }

}

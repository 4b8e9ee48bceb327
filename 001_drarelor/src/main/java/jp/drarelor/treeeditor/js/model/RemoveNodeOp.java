/*
 * Undoable operation that detaches a child from a parent tree node. executeDo records the child's
 * index before removing it; executeUndo reinserts the child there, or appends it when the parent
 * now has fewer children, then resets the index to -1, so each undo needs a preceding do.
 */
package jp.drarelor.treeeditor.js.model;

import jp.drarelor.tarp.desktop.op.AbstractOperation;
import jp.drarelor.treeeditor.TreeNode;

public class RemoveNodeOp extends AbstractOperation {

    private TreeNode parent;
    private TreeNode child;
    private int oldIndex;

    public RemoveNodeOp(TreeNode parent, TreeNode child) {
        super("ノードの削除");

        if (parent == null || child == null) {
            throw new IllegalArgumentException();
        }

        this.parent = parent;
        this.child = child;
        this.oldIndex = -1;
    }

    @Override
    public void executeDo() {
        oldIndex = parent.indexOf(child);
        if (oldIndex < 0) {
            throw new IllegalStateException();
        }
        parent.remove(child);
    }

    @Override
    public void executeUndo() {
        if (oldIndex < 0) {
            throw new IllegalStateException();
        }

        if (oldIndex >= parent.getChildrenCount()) {
            parent.add(child);
        } else {
            parent.add(oldIndex, child);
        }

        oldIndex = -1;
    }

}

/*
 * Undoable operation that inserts a child tree node under a parent at a given position and, on
 * undo, removes that same child again; an index at or past the current child count appends the
 * child at the end instead.
 */
package jp.drarelor.treeeditor.js.model;

import jp.drarelor.tarp.desktop.op.AbstractOperation;
import jp.drarelor.treeeditor.TreeNode;

public class AppendNodeOp extends AbstractOperation {

    private TreeNode parent;
    private int index;
    private TreeNode child;

    public AppendNodeOp(TreeNode parent, int index, TreeNode child) {
        super("ノードの追加");

        if (parent == null || child == null) {
            throw new IllegalArgumentException();
        }

        this.parent = parent;
        this.index = index;
        this.child = child;
    }

    @Override
    public void executeDo() {
        if (index >= parent.getChildrenCount()) {
            parent.add(child);
        } else {
            parent.add(index, child);
        }
    }

    @Override
    public void executeUndo() {
        parent.remove(child);
    }

}

/*
 * Undoable operation that changes a node's background as an Integer. SetValueOp's executeDo saves
 * the current value through getValue before setting the new one, and executeUndo writes the saved
 * value back.
 */
package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.TreeNode;

public class SetBackgroundOp extends SetValueOp<Integer> {

	public SetBackgroundOp(TreeNode treeNode, Integer newValue) {
		super(treeNode, newValue);
	}

	/**
	 * 指定されたツリーノードから値を取得する.
	 * @param treeNode ツリーノード
	 * @return 値
	 */
	protected Integer getValue(TreeNode treeNode) {
		// The superclass constructor already rejects a null node, so this guard is a second check.
		if ( treeNode == null )
			throw new IllegalArgumentException();
		else
			return treeNode.getBackground();
	}

	/**
	 * 指定されたツリーノードに値をセットする.
	 * @param treeNode ツリーノード
	 * @param value 値
	 */
	protected void setValue(TreeNode treeNode, Integer value) {
		if ( treeNode == null )
			throw new IllegalArgumentException();
		else
			treeNode.setBackground(value);
	}
}

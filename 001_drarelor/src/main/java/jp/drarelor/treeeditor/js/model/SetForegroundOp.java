/*
 * Undoable operation that changes a node's foreground as an Integer. SetValueOp saves the current
 * value through getValue before applying the new one, and undo restores that saved value.
 */
package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.TreeNode;

public class SetForegroundOp extends SetValueOp<Integer> {

	public SetForegroundOp(TreeNode treeNode, Integer newValue) {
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
			return treeNode.getForeground();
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
			treeNode.setForeground(value);
	}
}

/*
 * Undoable operation that changes whether a node's text is editable, as a Boolean. SetValueOp
 * saves the current flag through getValue before applying the new one, and undo restores it.
 */
package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.TreeNode;

public class SetTextEditableOp extends SetValueOp<Boolean> {

	public SetTextEditableOp(TreeNode treeNode, Boolean newValue) {
		super(treeNode, newValue);
	}

	/**
	 * 指定されたツリーノードから値を取得する.
	 * @param treeNode ツリーノード
	 * @return 値
	 */
	protected Boolean getValue(TreeNode treeNode) {
		// The superclass constructor already rejects a null node, so this guard is a second check.
		if ( treeNode == null )
			throw new IllegalArgumentException();
		else
			return treeNode.isTextEditable();
	}

	/**
	 * 指定されたツリーノードに値をセットする.
	 * @param treeNode ツリーノード
	 * @param value 値
	 */
	protected void setValue(TreeNode treeNode, Boolean value) {
		if ( treeNode == null )
			throw new IllegalArgumentException();
		else
			treeNode.setTextEditable(value);
	}
}

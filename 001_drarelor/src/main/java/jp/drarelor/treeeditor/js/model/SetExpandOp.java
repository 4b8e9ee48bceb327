package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.TreeNode;

/**
 * Sets a node's expand flag; undo writes back the value read from the node just before execute.
 */
public class SetExpandOp extends SetValueOp<Boolean> {

	public SetExpandOp(TreeNode treeNode, Boolean newValue) {
		super(treeNode, newValue);
	}

	/**
	 * 指定されたツリーノードから値を取得する.
	 * @param treeNode ツリーノード
	 * @return 値
	 */
	protected Boolean getValue(TreeNode treeNode) {
		if ( treeNode == null )
			throw new IllegalArgumentException();
		else
			return treeNode.isExpand();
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
			treeNode.setExpand(value);
	}
}

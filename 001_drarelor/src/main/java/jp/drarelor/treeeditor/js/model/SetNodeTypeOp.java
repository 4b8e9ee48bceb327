package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.TreeNode;

/**
 * Sets a node's type; undo writes back the value read from the node just before execute.
 */
public class SetNodeTypeOp extends SetValueOp<String> {

	public SetNodeTypeOp(TreeNode treeNode, String newValue) {
		super(treeNode, newValue);
	}

	/**
	 * 指定されたツリーノードから値を取得する.
	 * @param treeNode ツリーノード
	 * @return 値
	 */
	protected String getValue(TreeNode treeNode) {
		if ( treeNode == null )
			throw new IllegalArgumentException();
		else
			return treeNode.getNodeType();
	}

	/**
	 * 指定されたツリーノードに値をセットする.
	 * @param treeNode ツリーノード
	 * @param value 値
	 */
	protected void setValue(TreeNode treeNode, String value) {
		if ( treeNode == null )
			throw new IllegalArgumentException();
		else
			treeNode.setNodeType(value);
	}
}

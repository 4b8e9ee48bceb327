package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.TreeNode;

/**
 * Sets a node's text; undo writes back the value read from the node just before execute.
 */
public class SetTextOp extends SetValueOp<String> {

	public SetTextOp(TreeNode treeNode, String newValue) {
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
			return treeNode.getText();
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
			treeNode.setText(value);
	}
}

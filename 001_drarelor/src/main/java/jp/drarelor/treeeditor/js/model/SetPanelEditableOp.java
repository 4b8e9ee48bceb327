/*
 * Undoable change of whether the panel showing a node lets its text be edited; SetValueOp supplies
 * the do/undo logic and this class only reads and writes the panel's flag.
 */
package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.js.ToplevelObject;

/**
 * ノードを表示しているパネルのテキストを編集できるかどうかを設定するオペレーション.
 * ノード自体の編集の可否は変えない。
 */
public class SetPanelEditableOp extends SetValueOp<Boolean> {

	private ToplevelObject owner;
	
	
	public SetPanelEditableOp(ToplevelObject owner, TreeNode treeNode, Boolean newValue) {
		super(treeNode, newValue);
		if ( owner == null )
			throw new IllegalArgumentException();
		this.owner = owner;
	}

	/**
	 * 指定されたツリーノードのパネルから値を取得する.
	 * @param treeNode ツリーノード
	 * @return 値
	 */
	protected Boolean getValue(TreeNode treeNode) {
		// The panel is looked up afresh on each read and write.
		return owner.getPanelByNode(treeNode).isTextEditable();
	}

	/**
	 * 指定されたツリーノードのパネルに値をセットする.
	 * @param treeNode ツリーノード
	 * @param value 値
	 */
	protected void setValue(TreeNode treeNode, Boolean value) {
		owner.getPanelByNode(treeNode).setTextEditable(value);
	}
}

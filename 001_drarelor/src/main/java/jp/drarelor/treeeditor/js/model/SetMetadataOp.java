package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.Metadata;
import jp.drarelor.treeeditor.TreeNode;

/**
 * メタデータのセットのオペレーション.
 */
public class SetMetadataOp extends SetValueOp<Metadata> {

	/** インデックス */
	private int index;
	
	
	/**
	 * @param index メタデータのインデックス
	 */
	public SetMetadataOp(TreeNode treeNode, int index, Metadata newValue) {
		// スーパーの初期化
		super(treeNode, newValue);
		// 設定
		this.index = index;
	}

	/**
	 * 指定されたツリーノードから値を取得する.
	 * @param treeNode ツリーノード
	 * @return 値
	 */
	protected Metadata getValue(TreeNode treeNode) {
		// Reads the slot at the index fixed in the constructor; setValue writes the same slot, so
		// undo restores only that entry.
		if ( treeNode == null )
			throw new IllegalArgumentException();
		else
			return treeNode.getMetadata(index);
	}

	/**
	 * 指定されたツリーノードに値をセットする.
	 * @param treeNode ツリーノード
	 * @param value 値
	 */
	protected void setValue(TreeNode treeNode, Metadata value) {
		if ( treeNode == null )
			throw new IllegalArgumentException();
		else
			treeNode.setMetadata(index, value);
	}
}

/*
 * Replaces the column definition at one index; node cells stay as they are, so both node hooks are
 * empty and undo rests on the base class putting back the whole saved definition array.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.treeeditor.MetadataDef;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.config.DocumentStyle;

/**
 * 
 * カラム定義を変更。
 * 
 *
 */
public class ChangeMetadataDefOp extends AbstractMetadataDefOp {

	private static final String NAME = "カラムの変更";
	
	private MetadataDef newDef;
	
	private int targetIndex;
	
	public ChangeMetadataDefOp(DocumentStyle owner, MetadataDef newDef, int targetIndex,
			TreeNode rootNode) {
		super(NAME, owner, rootNode);
		
		if (newDef == null) {
			throw new IllegalArgumentException();
		}
		
		this.newDef = newDef;
		this.targetIndex = targetIndex;
	}

	protected void execute(DocumentStyle style) {
		style.updateMetadataDef(targetIndex, newDef);
	}

	/**
	 * With a null rootNode the base class skips the tree walk altogether.
	 */
	protected void executeDo(TreeNode node) {
		// ノードのセルは変わらない。
	}

	protected void executeUndo(TreeNode node) {
		// ノードのセルは変わらない。
	}
}

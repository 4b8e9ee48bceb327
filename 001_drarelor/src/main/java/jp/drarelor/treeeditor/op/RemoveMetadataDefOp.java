/*
 * Removes one metadata column at a fixed index and can put it back. execute drops the column's
 * definition from the style, and executeDo saves each node's value at that index into valueMap
 * before removing it. executeUndo puts the saved value back by shifting later values one slot
 * right. Undo restores only nodes found in valueMap, so it depends on executeDo having run on them
 * first.
 */
package jp.drarelor.treeeditor.op;

import java.util.HashMap;

import jp.drarelor.treeeditor.Metadata;
import jp.drarelor.treeeditor.MetadataDef;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.config.DocumentStyle;

/**
 * 
 * カラムを削除。
 * 
 *
 */
public class RemoveMetadataDefOp extends AbstractMetadataDefOp {

	private static final String NAME = "カラムの削除";
	
	private int targetIndex;
	
	private MetadataDef metadataDef;
	
	private HashMap<TreeNode, Metadata> valueMap;
	
	public RemoveMetadataDefOp(DocumentStyle owner, int targetIndex, TreeNode rootNode) {
		super(NAME, owner, rootNode);
		
		this.targetIndex = targetIndex;
		
		// The definition is looked up once here by index, and execute later passes this same
		// object to removeMetadataDef.
		this.metadataDef = owner.getMetadataDefs()[targetIndex];
		valueMap = new HashMap<TreeNode, Metadata>();
	}

	protected void execute(DocumentStyle style) {
		if (style == null) {
			throw new IllegalArgumentException();
		}
		
		style.removeMetadataDef(metadataDef);
	}

	protected void executeDo(TreeNode node) {
		if (node == null) {
			throw new IllegalArgumentException();
		}

		// The value is saved before removal, because once it is removed the slot holds the next
		// column's value.
		valueMap.put(node, node.getMetadata(targetIndex));
		
		node.removeMetadata(targetIndex);
	}

	protected void executeUndo(TreeNode node) {
		if (node == null) {
			throw new IllegalArgumentException();
		}
		
		if (!valueMap.containsKey(node)) {
			return;
		}
		
		Metadata value = valueMap.get(node);
		// The entry is removed so that a second undo on the same node returns early at the
		// containsKey check.
		valueMap.remove(node);

		// 後ろのデータを一つずつずらしていく。
		for (int i = getColumnCount(); i >= targetIndex + 1; i--) {
			node.setMetadata(i, node.getMetadata(i - 1));
		}
		
		node.setMetadata(targetIndex, value);
	}

}

/*
 * Undoable insert of a copy of a node before, after or under a reference node. The copy is built
 * once in the constructor by importing the source tree and its data from the source store into the
 * target store, so do and each redo insert the same copy object, and undo only detaches it.
 */
package jp.drarelor.treeeditor.op;

import java.io.IOException;

import jp.drarelor.tarp.desktop.op.AbstractOperation;
import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.ControlLabel;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;

/**
 * 
 * ノードのコピーを、基準のノードの前・後・子（末尾）に挿入する操作。
 * 
 * <p>コピーは作成時に、元のデータストアから挿入先のデータストアへデータごと取り込む。
 * アンドゥはコピーを取り除く。</p>
 *
 */
public class CopyNodeOp extends AbstractOperation {

	private TreeNode node;
	
	private TreeNode copy;
	
	private int insertPosition;
	
	/**
	 * 
	 * @param owner 挿入先のエディタパネル
	 * @param node 基準のノード
	 * @param nodeStore 挿入先のデータストア
	 * @param source コピーするノード
	 * @param sourceStore コピーするノードのデータストア
	 * @param insertPosition 挿入位置（ControlLabelのINSERT_BEFORE, INSERT_AFTER, INSERT_CHILD）
	 * @param status ステータス。ノードごとに進める
	 */
	public CopyNodeOp(TreeEditorPanel owner, TreeNode node, DataStore nodeStore,
			TreeNode source, DataStore sourceStore, int insertPosition, TaskStatus status) {
		super("ノードのコピー");
		
		if ((node == null) || (nodeStore == null) || (source == null) || (sourceStore == null)) {
			throw new IllegalArgumentException();
		}
		
		this.node = node;
		this.insertPosition = insertPosition;
		try {
			// Progress for the import is reported through status; an IOException here stops
			// construction.
			copy = new TreeNode().importNode(source, sourceStore, nodeStore, status);
		} catch (IOException e) {
			// 呼び出し側はIOExceptionを受けないので、非検査例外に包む
			throw new RuntimeException(e);
		}
	}

	public void executeDo() {
		// A child copy goes to the end of the reference node's children and does not need a
		// parent.
		if (insertPosition == ControlLabel.INSERT_CHILD) {
			node.add(copy);
			return;
		}
		TreeNode parent = node.getParent();
		int index = parent.indexOf(node);
		// For "after" the slot moves one past the reference: reference at index 2 puts the copy at
		// 3, while "before" uses 2 and pushes the reference to 3.
		if (insertPosition == ControlLabel.INSERT_AFTER) {
			index++;
		}
		parent.add(index, copy);
	}

	public void executeUndo() {
		// Detaches the copy from whatever parent holds it now.
		copy.getParent().remove(copy);
	}
}

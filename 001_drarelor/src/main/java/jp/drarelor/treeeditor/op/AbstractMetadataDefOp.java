/*
 * Base for undoable column-definition changes that may also touch every node's cells. executeDo
 * snapshots the definitions, lets the subclass change the style, then visits the tree under
 * rootNode; executeUndo visits the nodes first and then puts the snapshot back. Subclasses supply
 * the three hooks and may call getColumnCount, which reads the live style.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.tarp.desktop.op.AbstractOperation;
import jp.drarelor.treeeditor.MetadataDef;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.config.DocumentStyle;

/**
 * 
 * カラム定義を変更する操作の抽象クラス。
 * 
 * <p>スタイルを変更してから、ルートノード以下の各ノードを処理する。
 * アンドゥは各ノードを戻してから、カラム定義を元に戻す。</p>
 *
 */
public abstract class AbstractMetadataDefOp extends AbstractOperation {

	private DocumentStyle style;
	
	private TreeNode rootNode;
	
	private MetadataDef[] oldDefs;
	
	/**
	 * @param name     操作名
	 * @param style    対象のスタイル
	 * @param rootNode 対象ノードのルート。nullの場合はノードを処理しない
	 */
	public AbstractMetadataDefOp(String name, DocumentStyle style, TreeNode rootNode) {
		super(name);
		
		if (style == null) {
			throw new IllegalArgumentException();
		}
		
		this.style = style;
		this.rootNode = rootNode;
		oldDefs = null;
	}

	public void executeDo() {
		// Taken anew on every do, so a redo after other edits restores the definitions current at
		// that moment.
		oldDefs = style.getMetadataDefs();
		execute(style);
		
		if (rootNode != null) {
			executeDoAll(rootNode);
		}
	}

	public void executeUndo() {
		// Cells are restored before the definitions, the reverse of the order in executeDo.
		if (rootNode != null) {
			executeUndoAll(rootNode);
		}
		
		style.setMetadataDefs(oldDefs);
	}
	
	/**
	 * 
	 * 現在のカラム数を取得する。
	 * 
	 * @return カラム数
	 */
	protected int getColumnCount() {
		return style.getMetadataDefs().length;
	}
	
	/**
	 * 
	 * スタイルを変更する。
	 * 
	 * @param style 対象のスタイル
	 */
	protected abstract void execute(DocumentStyle style);
	
	/**
	 * 
	 * ノードを変更する。
	 * 
	 * @param node 対象ノード
	 */
	protected abstract void executeDo(TreeNode node);
	
	/**
	 * 
	 * ノードの変更を取り消す。
	 * 
	 * @param node 対象ノード
	 */
	protected abstract void executeUndo(TreeNode node);
	
	private void executeDoAll(TreeNode node) {
		executeDo(node);
		// Pre-order, depth first: a node is handled before its children, and children in index
		// order.
		for (int i = 0; i < node.getChildrenCount(); i++) {
			executeDoAll(node.getChild(i));
		}
	}
	
	private void executeUndoAll(TreeNode node) {
		executeUndo(node);
		for (int i = 0; i < node.getChildrenCount(); i++) {
			executeUndoAll(node.getChild(i));
		}
	}
}

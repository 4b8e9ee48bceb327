/*
 * Path that ends at the tree root: it holds the root node itself and reports a null parent, which
 * stops a walk up a chain of SubTreeNodePath steps.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.treeeditor.TreeNode;

/**
 * 
 * ノードのパス(ルート)。
 * 
 *
 */
public class RootTreeNodePath implements TreeNodePath {

	/** ツリーのルート */
	private TreeNode rootNode;
	
	public RootTreeNodePath(TreeNode rootNode) {
		if (rootNode == null) {
			throw new IllegalArgumentException();
		}
		// A node that still has a parent is rejected, so this path always starts at a real root.
		if (rootNode.getParent() != null) {
			throw new IllegalArgumentException();
		}
		
		this.rootNode = rootNode;
	}

	public TreeNode getNode() {
		return rootNode;
	}

	public TreeNodePath getParent() {
		return null;
	}

}

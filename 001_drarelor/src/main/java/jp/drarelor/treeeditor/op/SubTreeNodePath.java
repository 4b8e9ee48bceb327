/*
 * Path step that finds a child by its index under a parent path. getNode first resolves the parent
 * path and then takes the child at index, so the node is looked up again on each call instead of
 * being kept.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.treeeditor.TreeNode;

/**
 * 
 * ノードのパス(サブノード)。
 * 
 *
 */
public class SubTreeNodePath implements TreeNodePath {
	
	private TreeNodePath parent;
	
	private int index;
	
	public SubTreeNodePath(TreeNodePath parent, int index) {
		if ((parent == null) || (index < 0)) {
			throw new IllegalArgumentException();
		}
		
		this.parent = parent;
		this.index = index;
	}

	public TreeNode getNode() {
		TreeNode parentNode = parent.getNode();
		// Whichever node sits at index at the time of the call is returned, so the result follows
		// later inserts or removals under the parent.
		return parentNode.getChild(index);
	}

	public TreeNodePath getParent() {
		return parent;
	}
}

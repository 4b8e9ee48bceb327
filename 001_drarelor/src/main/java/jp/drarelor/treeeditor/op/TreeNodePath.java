package jp.drarelor.treeeditor.op;

import jp.drarelor.treeeditor.TreeNode;

/**
 * 
 * ノードのパス。
 * 
 *
 */
public interface TreeNodePath {

	/**
	 * 
	 * 対象ノードを取得する。
	 * 
	 * @return 対象ノード 
	 */
	public TreeNode getNode();
	
	/**
	 * 
	 * 親の操作対象パスを取得する。
	 * 
	 * <p>ルートノードの場合は、null</p>
	 * 
	 * @return 親の操作対象パス 
	 */
	public TreeNodePath getParent();
}

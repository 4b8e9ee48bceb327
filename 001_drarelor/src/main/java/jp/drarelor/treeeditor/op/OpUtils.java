package jp.drarelor.treeeditor.op;

import java.util.Arrays;
import java.util.Collections;

import jp.drarelor.treeeditor.ControlLabel;
import jp.drarelor.treeeditor.TreeNode;

/**
 * 
 * 操作のためのユーティリティ。
 * 
 *
 */
public class OpUtils {

	/**
	 * 
	 * 同じノードを基準に一つずつ挿入したとき、元の順に並ぶ順序でノードを返す。
	 * 
	 * <p>後に挿入する場合は逆順、前と子（末尾）に挿入する場合は元の順。</p>
	 * 
	 * @param nodes ノード
	 * @param position 挿入位置（ControlLabelのINSERT_BEFORE, INSERT_AFTER, INSERT_CHILD）
	 * @return 並べたノード。引数の配列は変えない
	 */
	public static TreeNode[] sortNodesForMoveOp(TreeNode[] nodes, int position) {
		TreeNode[] sorted = nodes.clone();
		if (position == ControlLabel.INSERT_AFTER) {
			Collections.reverse(Arrays.asList(sorted));
		}
		return sorted;
	}
}

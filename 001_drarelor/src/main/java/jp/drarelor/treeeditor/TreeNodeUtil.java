/*
 * Counts a node and all its descendants by recursion: a leaf gives 1, and a node with two leaf
 * children gives 3.
 */
package jp.drarelor.treeeditor;

/**
 * ツリーノードのユーティリティです。
 */
public class TreeNodeUtil {
    
    /**
     * 指定されたノード以下のノード数（自身を含む）を返します。
     *
     * @param node ノード。
     * @return ノード数。
     */
    public static int countNodes(TreeNode node) {
        int count = 1;
        for (int i = 0; i < node.getChildrenCount(); i++) {
            count += countNodes(node.getChild(i));
        }
        return count;
    }
}

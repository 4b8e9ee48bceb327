/*
 * Picks the string drawn before a node by counting its ancestors and passing the node to one of
 * three formatter objects held in fields. Each LevelMarker builds its own formatter instances.
 */
package jp.drarelor.treeeditor;

import jp.drarelor.treeeditor.formatta.AstaFormatta;
import jp.drarelor.treeeditor.formatta.BraNumberFormatta;
import jp.drarelor.treeeditor.formatta.LCAFormatta;

/**
 * ノードの深さに応じて、ノードの前に表示するマーカーを選びます。
 * ルートにはマーカーを付けず、深さ1はかっこ付き数字、深さ2は英小文字、それより深いノードはアスタリスクです。
 */
public class LevelMarker {
    
    private BraNumberFormatta numberFormatta = new BraNumberFormatta();
    
    private LCAFormatta alphabetFormatta = new LCAFormatta();
    
    private AstaFormatta astaFormatta = new AstaFormatta();
    
    /**
     * 指定されたノードのマーカー文字列を返します。
     *
     * @param node ノード。
     * @return マーカー文字列。ルートは""。
     */
    public String getMarker(TreeNode node) {
        // Depth is the number of parent links up to a node with no parent. The root gives 0, a
        // child of the root gives 1 and a grandchild gives 2. The walk is repeated on every call.
        int depth = 0;
        for (TreeNode parent = node.getParent(); parent != null; parent = parent.getParent()) {
            depth++;
        }
        // Depth 0 returns an empty string without calling any formatter. Every depth of 3 or more
        // goes to the same default formatter.
        switch (depth) {
        case 0:
            return "";
        case 1:
            return numberFormatta.execute(node);
        case 2:
            return alphabetFormatta.execute(node);
        default:
            return astaFormatta.execute(node);
        }
    }
}

package jp.drarelor.treeeditor.formatta;

import jp.drarelor.treeeditor.TreeNode;

/**
 * かっこ付き数字（(1), (2), ...）のフォルマッタです。
 */
public class BraNumberFormatta {
    
    /**
     * 指定されたノードのマーカー文字列を返します。
     *
     * @param node ノード。
     * @return 番号0は"(1)"。
     */
    public String execute(TreeNode node) {
        return "(" + (node.getNumber() + 1) + ")";
    }
}

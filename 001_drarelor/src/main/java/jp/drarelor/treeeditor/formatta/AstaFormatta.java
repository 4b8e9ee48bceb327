package jp.drarelor.treeeditor.formatta;

import jp.drarelor.treeeditor.TreeNode;

/**
 * アスタ（" * "）のフォルマッタです。
 */
public class AstaFormatta {
    
    /**
     * 指定されたノードのマーカー文字列を返します。
     *
     * @param node ノード。
     * @return 常に" * "。
     */
    public String execute(TreeNode node) {
        return " * ";
    }
}

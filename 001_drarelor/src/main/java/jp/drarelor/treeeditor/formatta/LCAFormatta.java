package jp.drarelor.treeeditor.formatta;

import jp.drarelor.treeeditor.TreeNode;

/**
 * 英字小文字（a., b., ..., z., aa., ab., ...）のフォルマッタです。
 */
public class LCAFormatta {
    
    /**
     * 指定されたノードのマーカー文字列を返します。
     *
     * @param node ノード。
     * @return 番号0は"a."、26は"aa."。
     */
    public String execute(TreeNode node) {
        StringBuilder buf = new StringBuilder();
        int n = node.getNumber() + 1;
        while (n > 0) {
            n--;
            buf.insert(0, (char)('a' + n % 26));
            n /= 26;
        }
        return buf.append('.').toString();
    }
}

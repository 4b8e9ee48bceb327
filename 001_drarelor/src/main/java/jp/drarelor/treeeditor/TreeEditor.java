package jp.drarelor.treeeditor;

import javax.swing.SwingUtilities;

/**
 * エディタの起動クラスです。新しい文書を開いたウィンドウをひとつ表示します。
 */
public class TreeEditor {
    
    /**
     * エディタを起動します。
     *
     * @param args 使用しません。
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                new TreeEditorFrame().setVisible(true);
            }
        });
    }
}

/*
 * Starts the editor by building and showing one window on the Swing event thread. It also offers
 * helpers to create more windows and to check whether a file is already open. isOpened compares
 * canonical paths against every displayable TreeEditorFrame, or against one given frame.
 */
package jp.drarelor.treeeditor;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;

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
        // The window is created on the event dispatch thread, where Swing components must be
        // built.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                createNewFrame(null, null).setVisible(true);
            }
        });
    }
    
    /**
     * 新しい文書のウィンドウを作成します。ウィンドウはまだ表示しません。
     *
     * @param updateServiceLoader ウィンドウに引き継ぐ値。
     * @param updateService       ウィンドウに引き継ぐ値。
     * @return ウィンドウ。
     */
    public static TreeEditorFrame createNewFrame(Object updateServiceLoader, Object updateService) {
        return new TreeEditorFrame(updateServiceLoader, updateService);
    }
    
    /**
     * 指定されたファイルがウィンドウで開かれているかどうかを調べます。
     *
     * @param frame 調べるウィンドウ。nullの場合は開いているすべてのウィンドウを調べます。
     * @param path  ファイル名。
     * @return 開かれている場合はtrue。
     * @throws IOException ファイル名を正規化できない場合。
     */
    public static boolean isOpened(TreeEditorFrame frame, String path) throws IOException {
        // Canonical paths make different spellings of one file, such as relative paths or ones
        // with "..", compare equal.
        String canonicalPath = new File(path).getCanonicalPath();
        Frame[] frames = (frame == null) ? Frame.getFrames() : new Frame[] {frame};
        for (int i = 0; i < frames.length; i++) {
            // isDisplayable skips frames that have been disposed but are still listed by
            // Frame.getFrames.
            if (frames[i] instanceof TreeEditorFrame && frames[i].isDisplayable()) {
                String filename = ((TreeEditorFrame) frames[i]).getCurrentFilename();
                // Untitled windows have a null filename and never match.
                if (filename != null && new File(filename).getCanonicalPath().equals(canonicalPath)) {
                    return true;
                }
            }
        }
        return false;
    }
}

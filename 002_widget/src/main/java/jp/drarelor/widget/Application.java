/*
 * Creates windows of one class by reflection, tracks them in a list, and ends the process when the
 * last tracked window closes. The look and feel is chosen in the constructor, before any window
 * exists. Closing a window that reports edits asks the user first.
 */
package jp.drarelor.widget;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * アプリケーション．ウィンドウの生成と管理を行い，最後のウィンドウが閉じられたら終了する．
 *
 * @param <W> ウィンドウのクラス．
 */
public class Application<W extends ApplicationWindow> {
    private Class<W> windowClass;
    private List<W> windows = new ArrayList<W>();

    /**
     * コンストラクタ．外観を設定する．
     *
     * @param lookAndFeel 外観を指定する文字列．
     * @param windowClass ウィンドウのクラス．
     * @see WidgetMaker#selectThemes(String)
     */
    public Application(String lookAndFeel, Class<W> windowClass) {
        WidgetMaker.selectThemes(lookAndFeel);
        this.windowClass = windowClass;
    }

    /**
     * ウィンドウを生成する．ウィンドウは (Application) コンストラクタで生成する．
     *
     * @return 生成したウィンドウ．
     */
    public W createWindow() {
        W window;
        try {
            // The window class needs a public constructor taking Application; any reflection
            // failure, including one thrown by that constructor, becomes a WidgetRuntimeException,
            // and no window is tracked.
            window = windowClass.getConstructor(Application.class).newInstance(this);
        } catch (Exception e) {
            throw new WidgetRuntimeException(e);
        }
        windows.add(window);
        return window;
    }

    /**
     * ウィンドウを閉じる．最後のウィンドウを閉じた場合はプログラムを終了する．
     *
     * @param window 閉じるウィンドウ．
     * @return 閉じた場合true．確認で取り消された場合false．
     */
    public boolean closeWindow(W window) {
        // Only OK goes on; Cancel or dismissing the dialog returns false and leaves the window
        // open and tracked.
        if (window.isEditFlag()
                && JOptionPane.showConfirmDialog(null, "編集中の内容を破棄して閉じますか？", "確認",
                        JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
            return false;
        }
        windows.remove(window);
        window.disposeWindow();
        // Checked after disposal, so the last window is disposed before System.exit ends the
        // process.
        if (windows.isEmpty()) {
            System.exit(0);
        }
        return true;
    }
}

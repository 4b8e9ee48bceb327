/*
 * Routes a SampleFrame's window-close request to Application.closeWindow, so closing goes through
 * the application that manages the window.
 */
package jp.drarelor.widget.sample;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import jp.drarelor.widget.Application;

/**
 * SampleFrame のウィンドウリスナー.<br>
 * ウィンドウが閉じられるときにアプリケーションを通して閉じる.
 */
public class SampleFrameWindowAdapter extends WindowAdapter {

    private Application<SampleFrame> application;

    private SampleFrame frame;

    /**
     * コンストラクタ.<br>
     * @param app アプリケーション
     * @param frame 対象のウィンドウ
     */
    public SampleFrameWindowAdapter(Application<SampleFrame> app, SampleFrame frame) {
        this.application = app;
        this.frame = frame;
    }

    /**
     * アプリケーションを通してウィンドウを閉じる.
     */
    public void windowClosing(WindowEvent e) {
        // Only windowClosing is overridden; other window events keep WindowAdapter's empty
        // defaults.
        this.application.closeWindow(this.frame);
    }
}

/*
 * Sample application entry point that creates the SampleFrame window through Application with the
 * PLASTICXP look, then sizes and shows it.
 */
package jp.drarelor.widget.sample;

import jp.drarelor.widget.Application;
import jp.drarelor.widget.WidgetMaker;

/**
 * サンプルアプリケーション.<br>
 * ウィンドウの生成と表示だけを行う.
 *
 */
public class Sample extends Application<SampleFrame> {

    /**
     * コンストラクタ.<br>
     */
    public Sample() {
        super(WidgetMaker.PLASTICXP, SampleFrame.class);
    }

    /**
     * main
     * @param args
     */
    public static void main(String[] args) {
        // The frame comes back hidden, so setVisible must run last.
        SampleFrame frame = new Sample().createWindow();
        frame.setSize(800, 600);
        frame.setVisible(true);
    }

}

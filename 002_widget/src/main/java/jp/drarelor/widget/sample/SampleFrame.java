/*
 * Builds the main window. The constructor loads config.xml relative to this class and creates an
 * ApplicationWidgetMaker from it. It then attaches a window listener, a menu bar, a toolbar in the
 * north and a scrolled text area in the center, with the menu bar and toolbar taken from the
 * "default" definitions. A listener refreshes the checkbox action whenever the widgets are
 * rebuilt. The check flag is state that toggleCheck flips and isCheck reads.
 */
package jp.drarelor.widget.sample;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import jp.drarelor.widget.Application;
import jp.drarelor.widget.ApplicationConfig;
import jp.drarelor.widget.ApplicationConfigException;
import jp.drarelor.widget.ApplicationConfigLoader;
import jp.drarelor.widget.ApplicationWidgetMaker;
import jp.drarelor.widget.ApplicationWindow;
import jp.drarelor.widget.ExceptionDialog;
import jp.drarelor.widget.WidgetMaker;
import jp.drarelor.widget.event.WidgetMakerAdapter;
import jp.drarelor.widget.event.WidgetMakerEvent;

/**
 * メインウィンドウ.<br>
 *
 */
public class SampleFrame extends JFrame implements ApplicationWindow {

    private Application<SampleFrame> application;

    /**
     * Stays null if loading the config throws, so getWidgetMaker can then return null.
     */
    private ApplicationWidgetMaker widgetMaker;

    /**
     * Starts unchecked; only toggleCheck changes it.
     */
    private boolean check = false;

    /**
     * コンストラクタ.<br>
     * @param app アプリケーション
     */
    public SampleFrame(Application<SampleFrame> app) {
        super();
        // アプリケーションを保持する
        this.application = app;

        // Any failure here, from the config or otherwise, is shown in an ExceptionDialog instead
        // of being thrown. The frame is still built, but it may be missing its menu, toolbar or
        // panel.
        try {
            // コンフィグをロードする
            ApplicationConfig config = ApplicationConfigLoader.getInstance().load(getClass(), "config.xml");

            // ウィジットメーカーを生成する
            this.widgetMaker = new ApplicationWidgetMaker(this, WidgetMaker.PLASTICXP, config);

            // ウィンドウリスナーを登録する
            this.addWindowListener(new SampleFrameWindowAdapter(app, this));

            // メニューをセットする
            this.setJMenuBar(this.widgetMaker.createMenuBar("default"));

            // ウィンドウのレイアウトマネージャを設定する
            Container cont = this.getContentPane();
            // The layout is set before the NORTH and CENTER constraints are used by the add calls
            // below.
            cont.setLayout(new BorderLayout());

            // ツールバーをセットする
            cont.add(BorderLayout.NORTH, this.widgetMaker.createToolBar("default"));

            // メインパネルを生成する
            cont.add(BorderLayout.CENTER, this.createMainPanel());

            // ウィジットメーカーリスナーを登録する
            this.widgetMaker.addWidgetMakerListener(new WidgetMakerAdapter() {
                @Override
                public void widgetRestructed(WidgetMakerEvent event) {
                    // ウィジットが再構築されたときはチェックボックスを更新する
                    CheckBoxAction checkBoxAction = (CheckBoxAction) SampleFrame.this.widgetMaker.getActionObject("TEST_CHECKBOX");
                    // This assumes the action registered as TEST_CHECKBOX is a CheckBoxAction; the
                    // cast fails otherwise.
                    checkBoxAction.updateStatus();
                }
            });

        }
        catch (ApplicationConfigException e) {
            // 設定エラーは例外ダイアログで表示する
            new ExceptionDialog(this, e).setVisible(true);
        }
        catch (Throwable e) {
            // その他の例外
            new ExceptionDialog(this, e).setVisible(true);
        }
    }

    /**
     * アプリケーションを取得する.
     */
    public Application<SampleFrame> getApplication() {
        return this.application;
    }

    /**
     * メインパネルを生成する.<br>
     * テスト用を兼ねてテキストエリアを埋め込む.
     */
    public JComponent createMainPanel() {
        JTextArea textArea = new JTextArea();
        JScrollPane scrollPane = new JScrollPane(textArea);
        // The vertical bar always shows, even when the text fits.
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        return scrollPane;
    }

    /**
     * このウィンドウの ApplicationWidgetMaker インスタンスを取得する.<br>
     */
    public ApplicationWidgetMaker getWidgetMaker() {
        return this.widgetMaker;
    }

    /**
     * チェック状態を反転する.<br>
     * チェックボックス用ダミー
     */
    public void toggleCheck() {
        // Flips the flag, so true becomes false and false becomes true.
        if (this.check) this.check = false;
        else this.check = true;
    }

    /**
     * チェック状態を取得する.<br>
     * チェックボックス用ダミー
     */
    public boolean isCheck() {
        return this.check;
    }

    /**
     * 編集ステータスフラグが設定されているか取得する.<br>
     * このウィンドウでは常に false を返す.
     */
    public boolean isEditFlag() {
        // Any caller asking about unsaved edits always gets false from this window.
        return false;
    }

    /**
     * 自身を廃棄する.
     */
    public void disposeWindow() {
        // Releases the frame's native resources.
        this.dispose();
    }

}

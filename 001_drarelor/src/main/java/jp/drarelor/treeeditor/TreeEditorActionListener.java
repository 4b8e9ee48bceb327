/*
 * Base for menu actions that need their window and its TreeEditorContext. Both fields stay null
 * until setParent runs, which TreeEditorFrame.addMenuItem does before attaching the listener.
 */
package jp.drarelor.treeeditor;

import java.awt.event.ActionListener;

/**
 * エディタのウィンドウのメニューから呼ばれるアクションです。
 * メニューを作るウィンドウが、そのウィンドウとコンテキストを渡します。
 */
public abstract class TreeEditorActionListener implements ActionListener {
    
    /** このアクションを持つウィンドウ。 */
    protected TreeEditorFrame parent;
    
    /** ウィンドウのコンテキスト。 */
    protected TreeEditorContext context;
    
    /**
     * このアクションを持つウィンドウとそのコンテキストを設定します。
     *
     * @param parent  ウィンドウ。
     * @param context コンテキスト。
     */
    void setParent(TreeEditorFrame parent, TreeEditorContext context) {
        this.parent = parent;
        this.context = context;
    }
}

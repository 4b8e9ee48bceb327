/*
 * Sample action that flips a SampleFrame's check flag and mirrors the flag into the
 * SELECTED_ACTION_KEY property, which the widget maker shows as the check state of bound buttons.
 */
package jp.drarelor.widget.sample;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.drarelor.widget.ActionDef;
import jp.drarelor.widget.ApplicationWidgetMaker;

/**
 * チェックボックス用アクション.<br>
 * SampleFrame のチェック状態を反転し, "selected" プロパティーに反映する.
 */
public class CheckBoxAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    private SampleFrame frame;

    /**
     * コンストラクタ.<br>
     * @param actionDef アクション定義
     * @param actionTarget 対象の SampleFrame
     */
    public CheckBoxAction(ActionDef actionDef, Object actionTarget) {
        // The target must be a SampleFrame; any other object fails here with ClassCastException.
        this.frame = (SampleFrame) actionTarget;
        // Sets the property at construction so a newly built item starts with the frame's current
        // state.
        updateStatus();
    }

    /**
     * チェック状態を反転する.
     */
    public void actionPerformed(ActionEvent e) {
        this.frame.toggleCheck();
        // Called after the toggle so the property matches the new state.
        updateStatus();
    }

    /**
     * SampleFrame のチェック状態を "selected" プロパティーに反映する.
     */
    public void updateStatus() {
        putValue(ApplicationWidgetMaker.SELECTED_ACTION_KEY, Boolean.valueOf(this.frame.isCheck()));
    }
}

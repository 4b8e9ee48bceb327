package jp.drarelor.widget;

import javax.swing.Action;

/**
 * 状態を持つAction．
 *
 * @see ApplicationWidgetMaker#updateActionStatus(Object)
 */
public interface StatefulAction extends Action {
    /**
     * ActionTargetの状態を問い合わせて，Actionの状態（enabled，selectedなど）を更新する．
     */
    public void updateState();
}

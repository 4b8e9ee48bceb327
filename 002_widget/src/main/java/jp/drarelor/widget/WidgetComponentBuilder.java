package jp.drarelor.widget;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * メニュー項目のコンポーネントを独自に生成するためのインターフェイス．
 *
 * @see MenuItem#setComponentBuilder(WidgetComponentBuilder)
 */
public interface WidgetComponentBuilder {
    /**
     * コンポーネントを生成する．
     *
     * @param action 項目に結びつけるAction．
     * @param item GUI定義要素．
     * @return 生成したコンポーネント．
     */
    public JComponent buildComponent(Action action, WidgetItem item);
}

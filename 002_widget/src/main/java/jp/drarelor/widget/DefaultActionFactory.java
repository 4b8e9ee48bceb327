/*
 * Builds one Swing Action per getAction call, either by reflection on the configured class or as
 * an inert anonymous action. The definition's values are written after construction, so they
 * replace any NAME, description, accelerator, mnemonic or icon the action's own constructor set.
 * Reflection failures come back as WidgetException, except a missing constructor, which surfaces
 * as NoSuchMethodException.
 */
package jp.drarelor.widget;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * 標準のActionファクトリ．
 * Actionクラスが指定されていればその (ActionDef, Object) コンストラクタで生成し，
 * 指定されていなければ何もしないActionを生成する．どちらの場合もアクション定義の
 * テキスト，ツールチップ，キー，ニーモニック，アイコンをActionに設定する．
 */
public class DefaultActionFactory implements ActionFactory {
    /**
     * Null means every call yields a do-nothing action, and the choice stays fixed for the life of
     * the factory.
     */
    private Class<?> actionClass;

    /**
     * コンストラクタ．
     * @param actionClass Actionクラス．nullの場合は何もしないActionを生成する．
     */
    public DefaultActionFactory(Class<?> actionClass) {
        this.actionClass = actionClass;
    }

    /*
     * @see ActionFactory#getAction(ActionDef, Object)
     */
    public Action getAction(ActionDef actionDef, Object actionTarget) throws WidgetException, NoSuchMethodException {
        Action action;
        if (actionClass == null) {
            action = new AbstractAction() {
                private static final long serialVersionUID = 1L;

                public void actionPerformed(ActionEvent e) {
                }
            };
        } else {
            // A class without a public (ActionDef, Object) constructor makes getConstructor throw
            // NoSuchMethodException, which leaves this method unwrapped.
            Constructor<?> constructor = actionClass.getConstructor(ActionDef.class, Object.class);
            try {
                action = (Action) constructor.newInstance(actionDef, actionTarget);
            } catch (InvocationTargetException e) {
                throw new WidgetException(e.getCause());
            } catch (Exception e) {
                throw new WidgetException(e);
            }
        }

        action.putValue(Action.NAME, actionDef.getText());
        action.putValue(Action.SHORT_DESCRIPTION, actionDef.getToolTips());
        // An absent key reads as VK_UNDEFINED and sets no accelerator; key O with CTRL and SHIFT
        // masks gives the stroke ctrl shift O.
        if (actionDef.getKey() != KeyEvent.VK_UNDEFINED) {
            action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(actionDef.getKey(), actionDef.getModifier()));
        }
        if (actionDef.getMnemonic() != KeyEvent.VK_UNDEFINED) {
            action.putValue(Action.MNEMONIC_KEY, Integer.valueOf(actionDef.getMnemonic()));
        }
        if (actionDef.getIcon() != null && actionDef.getIcon().length() > 0) {
            // アイコンはWidgetMakerからの相対のクラスリソースとして探す
            URL url = WidgetMaker.class.getResource(actionDef.getIcon());
            // A path that finds no resource leaves SMALL_ICON unset, with no error.
            if (url != null) {
                action.putValue(Action.SMALL_ICON, new ImageIcon(url));
            }
        }
        return action;
    }
}

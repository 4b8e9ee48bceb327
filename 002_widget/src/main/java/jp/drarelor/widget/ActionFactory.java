package jp.drarelor.widget;

import javax.swing.Action;

/**
 * アクション定義からActionオブジェクトを生成するファクトリ．
 */
public interface ActionFactory {
    /**
     * Actionオブジェクトを生成する．
     *
     * @param actionDef アクション定義．
     * @param actionTarget ActionTargetオブジェクト．
     * @return Actionオブジェクト．
     * @throws WidgetException 生成に失敗した場合．
     * @throws NoSuchMethodException Actionクラスに適合するコンストラクタがない場合．
     */
    public Action getAction(ActionDef actionDef, Object actionTarget) throws WidgetException, NoSuchMethodException;
}

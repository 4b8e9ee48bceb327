package jp.drarelor.widget.event;

import java.awt.Component;
import java.util.EventObject;

import jp.drarelor.widget.ApplicationWidgetMaker;
import jp.drarelor.widget.WidgetItem;

/**
 * ApplicationWidgetMakerのイベント．
 * 種類は 0 再構築，1 追加，2 削除，3 変更，5 コンポーネント登録，6 コンポーネント登録解除．
 */
public class WidgetMakerEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    private int type;
    private String actionId;
    private WidgetItem widgetItem;
    private Component component;

    /**
     * 再構築イベントのコンストラクタ．
     * @param maker 発生元．
     */
    public WidgetMakerEvent(ApplicationWidgetMaker maker) {
        super(maker);
        this.type = 0;
    }

    /**
     * アクション変更イベントのコンストラクタ．
     * @param maker 発生元．
     * @param actionId 変更されたアクションID．
     */
    public WidgetMakerEvent(ApplicationWidgetMaker maker, String actionId) {
        super(maker);
        this.type = 3;
        this.actionId = actionId;
    }

    /**
     * コンポーネントのイベントのコンストラクタ．
     * @param maker 発生元．
     * @param type イベントの種類．
     * @param widgetItem GUI定義要素．
     * @param component コンポーネント．
     */
    public WidgetMakerEvent(ApplicationWidgetMaker maker, int type, WidgetItem widgetItem, Component component) {
        super(maker);
        this.type = type;
        this.widgetItem = widgetItem;
        this.component = component;
    }

    public int getType() {
        return type;
    }

    public String getActionId() {
        return actionId;
    }

    public WidgetItem getWidgetItem() {
        return widgetItem;
    }

    public Component getComponent() {
        return component;
    }
}

package jp.drarelor.widget.event;

import java.util.EventObject;

import jp.drarelor.widget.ActionDef;
import jp.drarelor.widget.ApplicationConfig;
import jp.drarelor.widget.WidgetItem;

/**
 * ApplicationConfigの変更イベント．
 * 種類は 0 再読み込み，1 アクション追加，2 アクション削除，3 アクション変更，
 * 4 項目追加，5 項目削除，6 項目変更．
 */
public class ApplicationConfigEvent extends EventObject {
    private static final long serialVersionUID = 1L;

    private int type;
    private ActionDef actionDef;
    private WidgetItem parentWidgetItem;
    private WidgetItem widgetItem;
    private WidgetItem oldWidgetItem;
    private int index = -1;

    /**
     * コンストラクタ．
     * @param config 発生元．
     * @param type イベントの種類．
     */
    public ApplicationConfigEvent(ApplicationConfig config, int type) {
        super(config);
        this.type = type;
    }

    /**
     * アクションのイベントのコンストラクタ．
     * @param config 発生元．
     * @param type イベントの種類．
     * @param actionDef 対象のアクション定義．
     */
    public ApplicationConfigEvent(ApplicationConfig config, int type, ActionDef actionDef) {
        this(config, type);
        this.actionDef = actionDef;
    }

    /**
     * 項目の追加・削除イベントのコンストラクタ．
     * @param config 発生元．
     * @param type イベントの種類．
     * @param parentWidgetItem 親要素．
     * @param widgetItem 対象要素．
     * @param index 親要素内の位置．
     */
    public ApplicationConfigEvent(ApplicationConfig config, int type, WidgetItem parentWidgetItem, WidgetItem widgetItem, int index) {
        this(config, type);
        this.parentWidgetItem = parentWidgetItem;
        this.widgetItem = widgetItem;
        this.index = index;
    }

    /**
     * 項目の変更イベントのコンストラクタ．
     * @param config 発生元．
     * @param type イベントの種類．
     * @param parentWidgetItem 親要素．
     * @param widgetItem 新しい要素．
     * @param oldWidgetItem 置き換えられた要素．
     * @param index 親要素内の位置．
     */
    public ApplicationConfigEvent(ApplicationConfig config, int type, WidgetItem parentWidgetItem, WidgetItem widgetItem, WidgetItem oldWidgetItem, int index) {
        this(config, type, parentWidgetItem, widgetItem, index);
        this.oldWidgetItem = oldWidgetItem;
    }

    public int getType() {
        return type;
    }

    public ActionDef getActionDef() {
        return actionDef;
    }

    public WidgetItem getParentWidgetItem() {
        return parentWidgetItem;
    }

    public WidgetItem getWidgetItem() {
        return widgetItem;
    }

    public WidgetItem getOldWidgetItem() {
        return oldWidgetItem;
    }

    public int getIndex() {
        return index;
    }
}

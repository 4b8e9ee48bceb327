/*
 * Stores action definitions keyed by id, in the order ids were first added. Every add, set and
 * remove that changes the table fires an event on the ApplicationConfig given at construction,
 * while clear empties the table silently.
 */
package jp.drarelor.widget;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import jp.drarelor.widget.event.ApplicationConfigEvent;

/**
 * アクション定義のテーブル．変更をApplicationConfigのイベント（1 追加，2 削除，3 変更）として通知する．
 */
public class ActionDefTable {
    private ApplicationConfig config;
    /**
     * Putting an id that already exists keeps its original position in iteration order.
     */
    private Map<String, ActionDef> table = new LinkedHashMap<String, ActionDef>();

    /**
     * コンストラクタ．
     * @param config 通知先のApplicationConfig．
     */
    public ActionDefTable(ApplicationConfig config) {
        this.config = config;
    }

    /**
     * アクション定義を追加する．同じIDの定義は置き換える．
     * @param actionDef アクション定義．
     */
    public void add(ActionDef actionDef) {
        // add fires code 1 even when it replaced a definition with the same id; set fires 3 in
        // that case.
        table.put(actionDef.getId(), actionDef);
        config.fireApplicationConfigEvent(new ApplicationConfigEvent(config, 1, actionDef));
    }

    /**
     * アクション定義を設定する．既存の定義があれば変更，なければ追加として通知する．
     * @param actionDef アクション定義．
     */
    public void set(ActionDef actionDef) {
        ActionDef old = table.put(actionDef.getId(), actionDef);
        // put returns the replaced definition: null gives code 1, anything else gives 3.
        config.fireApplicationConfigEvent(new ApplicationConfigEvent(config, old == null ? 1 : 3, actionDef));
    }

    /**
     * アクション定義を削除する．
     * @param id アクションID．
     */
    public void remove(String id) {
        ActionDef old = table.remove(id);
        // Removing an unknown id fires nothing.
        if (old != null) {
            config.fireApplicationConfigEvent(new ApplicationConfigEvent(config, 2, old));
        }
    }

    /**
     * アクション定義を取得する．
     * @param id アクションID．
     * @return アクション定義．ない場合はnull．
     */
    public ActionDef get(String id) {
        return table.get(id);
    }

    /**
     * すべての定義を通知なしに消去する．
     */
    public void clear() {
        table.clear();
    }

    public boolean containsId(String id) {
        return table.containsKey(id);
    }

    public Set<String> getActionIDSet() {
        // A read-only live view: it reflects later changes to the table but cannot be modified
        // through it.
        return Collections.unmodifiableSet(table.keySet());
    }
}

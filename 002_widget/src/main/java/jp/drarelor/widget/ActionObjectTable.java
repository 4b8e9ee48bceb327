/*
 * Caches Action objects at two levels. The outer map is keyed by target identity, so equal but
 * distinct targets get separate entries, and each inner map is keyed by action id. putActionObject
 * creates an inner map on first use. The collection methods return new collections or an immutable
 * empty list, so callers cannot change the cache through them.
 */
package jp.drarelor.widget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;

/**
 * ActionTargetとアクションIDの組に対するActionオブジェクトのキャッシュ．
 * ActionTargetは同一性で区別する．
 */
public class ActionObjectTable {
    private Map<Object, Map<String, Action>> table = new IdentityHashMap<Object, Map<String, Action>>();

    public boolean containActionObject(Object actionTarget, String id) {
        Map<String, Action> actions = table.get(actionTarget);
        // True also for an id stored with a null Action, while getActionObject returns null both
        // then and when nothing is stored.
        return actions != null && actions.containsKey(id);
    }

    public Action getActionObject(Object actionTarget, String id) {
        Map<String, Action> actions = table.get(actionTarget);
        return actions == null ? null : actions.get(id);
    }

    public void putActionObject(Object actionTarget, String id, Action action) {
        Map<String, Action> actions = table.get(actionTarget);
        if (actions == null) {
            // Created on first put for a target.
            actions = new HashMap<String, Action>();
            table.put(actionTarget, actions);
        }
        actions.put(id, action);
    }

    public void clear() {
        table.clear();
    }

    /**
     * キャッシュにあるActionTargetのSetを返す．
     * @return ActionTargetのSet．
     */
    public Set<Object> getActionTargetSet() {
        // The copy is identity-based like the table, so distinct equal targets stay separate, and
        // changing it does not touch the cache.
        Set<Object> set = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        set.addAll(table.keySet());
        return set;
    }

    /**
     * キャッシュにあるすべてのActionオブジェクトを返す．
     * @return Actionオブジェクトのコレクション．
     */
    public Collection<Action> getActions() {
        // Gathers every inner map into a new list; the order follows the hash maps and is not
        // defined.
        Collection<Action> result = new ArrayList<Action>();
        for (Map<String, Action> actions : table.values()) {
            result.addAll(actions.values());
        }
        return result;
    }

    /**
     * ActionTargetに対するActionオブジェクトを返す．
     * @param actionTarget ActionTarget．
     * @return Actionオブジェクトのコレクション．
     */
    public Collection<Action> getActions(Object actionTarget) {
        Map<String, Action> actions = table.get(actionTarget);
        if (actions == null) {
            // The empty list returned for an unknown target is immutable.
            return Collections.emptyList();
        }
        return new ArrayList<Action>(actions.values());
    }
}

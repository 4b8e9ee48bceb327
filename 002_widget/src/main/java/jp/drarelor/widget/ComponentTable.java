/*
 * Keeps a two-way registry between widget definitions and the AWT components built for them, plus
 * an index from action ID to the set of components sharing that ID. registerComponent fills the
 * definition and reverse maps for every item, files root items in their own table and non-root
 * items in the ID index. Each registration and removal notifies listeners through the
 * ApplicationWidgetMaker given at construction. unregisterComponent walks container children
 * recursively, so removing a container drops its whole subtree.
 */
package jp.drarelor.widget;

import java.awt.Component;
import java.lang.reflect.Array;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jp.drarelor.widget.event.WidgetMakerEvent;

public class ComponentTable {
    /**
     * Maps each definition to its component for root and non-root items alike; unregisterComponent
     * reads non-root components from here.
     */
    private Map<WidgetItem, Component> componentDefTable = new HashMap<WidgetItem, Component>();
    /**
     * Reverse of componentDefTable, used by getWidgetItemByComponent; a component registered under
     * two items keeps only the later item.
     */
    private Map<Component, WidgetItem> componentRevTable = new HashMap<Component, WidgetItem>();
    /**
     * Maps an action ID to the components of all non-root items carrying that ID; several items
     * may share one ID, and an entry is removed once its set becomes empty.
     */
    private Map<String, ComponentSet> componentIdTable = new HashMap<String, ComponentSet>();
    /**
     * Holds root items only; registering the same root item twice throws.
     */
    private Map<WidgetItem, Component> rootComponentTable = new HashMap<WidgetItem, Component>();

    private ApplicationWidgetMaker widgetMaker;

    /**
     * Because this wraps a HashSet, a component added twice counts once and iteration order is
     * unspecified.
     */
    private static class ComponentSet {
        private Set<Component> componentSet = new HashSet<Component>();

        public void addComponent(Component component) {
            componentSet.add(component);
        }

        public Component[] getComponents() {
            return componentSet.toArray(new Component[componentSet.size()]);
        }

        public Set getComponentSet() {
            return componentSet;
        }

        public Iterator iterator() {
            return componentSet.iterator();
        }

        /**
         * Returns whichever member the hash iteration yields first, or null when the set is empty.
         */
        public Component getComponent() {
            Iterator it = componentSet.iterator();
            if (!it.hasNext()) {
                return null;
            }
            return (Component) it.next();
        }

        public boolean removeComponent(Component component) {
            return componentSet.remove(component);
        }

        public boolean isEmpty() {
            return componentSet.isEmpty();
        }

        public int size() {
            return componentSet.size();
        }
    }

    public ComponentTable(ApplicationWidgetMaker widgetMaker) {
        this.widgetMaker = widgetMaker;
    }

    protected ApplicationWidgetMaker getApplicationWidgetMaker() {
        return widgetMaker;
    }

    public void registerComponent(WidgetItem widgetItem, Component component) {
        if (widgetItem.isRoot()) { // ルートコンポーネント
            // Only root items are checked for double registration; a non-root item registered
            // again just replaces its entries in the definition and reverse maps.
            if (rootComponentTable.containsKey(widgetItem)) {
                throw new WidgetRuntimeException("Internal Error: double registered component: " + widgetItem.getClass() + ":" + widgetItem.getId());
            }
            rootComponentTable.put(widgetItem, component);
        }
        else {
            // 通常用
            ComponentSet componentSet;
            // Creates the ID's set on first use, so later items with the same ID join the same
            // set.
            if (componentIdTable.containsKey(widgetItem.getId())) {
                componentSet = componentIdTable.get(widgetItem.getId());
            }
            else {
                componentSet = new ComponentSet();
                componentIdTable.put(widgetItem.getId(), componentSet);
            }
            componentSet.addComponent(component);
        }

        // Runs after the root check, so a rejected double registration leaves every map unchanged.
        componentDefTable.put(widgetItem, component);
        componentRevTable.put(component, widgetItem);

        // Listeners are notified only after all maps are updated, so a handler can already look
        // the component up.
        fireComponentRegistered(widgetItem, component);
    }

    protected void fireComponentRegistered(WidgetItem widgetItem, Component component) {
        // Registration is announced with event code 5; unregistration uses code 6.
        getApplicationWidgetMaker().fireWidgetMakerEvent(new WidgetMakerEvent(getApplicationWidgetMaker(), 5, widgetItem, component));
    }

    public void unregisterComponent(WidgetItem widgetItem) {
        Component component = null;
        // For a root item the component comes from rootComponentTable, and its definition entry is
        // dropped separately.
        if (widgetItem.isRoot()) {
            component = rootComponentTable.remove(widgetItem);
            componentDefTable.remove(widgetItem);
        }
        else {
            component = componentDefTable.remove(widgetItem);
        }
        componentRevTable.remove(component);
        // For an item that was never registered the component is null, so nothing further happens
        // and its children are not visited.
        if (component != null) {
            ComponentSet componentSet = componentIdTable.get(widgetItem.getId());
            if (componentSet != null) {
                // The event fires only when the component was actually in the ID's set; once the
                // last member goes the set is dropped, so getComponentsByActionID then returns an
                // empty array.
                if (componentSet.removeComponent(component)) {

                    if (componentSet.isEmpty()) {
                        componentIdTable.remove(widgetItem.getId());
                    }
                    fireComponentUnregistered(widgetItem, component);
                }
            }

            // Children are unregistered after their parent, depth first, each looked up by its own
            // definition.
            if (widgetItem instanceof WidgetContainer) {
                WidgetContainer container = (WidgetContainer) widgetItem;
                WidgetItem[] children = container.getChildren();
                for (int i = 0; i < children.length; i++) {
                    unregisterComponent(children[i]);
                }
            }
        }
    }

    protected void fireComponentUnregistered(WidgetItem widgetItem, Component component) {
        getApplicationWidgetMaker().fireWidgetMakerEvent(new WidgetMakerEvent(getApplicationWidgetMaker(), 6, widgetItem, component));
    }

    /**
     * Returns a fresh array, empty rather than null for an unknown ID.
     */
    public Component[] getComponentsByActionID(String actionId) {
        ComponentSet componentSet = componentIdTable.get(actionId);
        if (componentSet == null) {
            return new Component[0];
        }
        return componentSet.getComponents();
    }

    /**
     * 指定IDのコンポーネントをひとつ取得.
     * @param actionId
     * @return
     */
    public Component getComponentByActionID(String actionId) {
        ComponentSet componentSet = componentIdTable.get(actionId);
        if (componentSet == null) {
            return null;
        }
        return componentSet.getComponent();
    }
    public Component[] getComponentsByActionID(String actionId, Class componentClass) {
        // componentClass must be Component or a subclass; the array is then created with that
        // runtime type, so a caller may cast it, e.g. to JButton[].
        if (!Component.class.isAssignableFrom(componentClass)) {
            throw new WidgetRuntimeException("Not java.awt.Component class: " + componentClass.getName());
        }
        Set<Component> componentSet = getComponentSetByActionID(actionId, componentClass);
        return componentSet.toArray((Component[]) Array.newInstance(componentClass, componentSet.size()));
    }

    /**
     * 指定IDのコンポーネントをひとつ取得.
     * @param actionId
     * @return
     */
    public Component getComponentByActionID(String actionId, Class componentClass) {
        // There is no class check here; a class unrelated to Component simply matches nothing and
        // null is returned.
        Set componentSet = getComponentSetByActionID(actionId, componentClass);
        Iterator it = componentSet.iterator();
        if (!(it.hasNext())) {
            return null;
        }
        return (Component) it.next();
    }

    /**
     * コンポーネントに対応するウィジット項目を取得.
     * @param component コンポーネント
     * @return 対応するウィジット項目
     */
    public WidgetItem getWidgetItemByComponent(Component component) {
        return componentRevTable.get(component);
    }

    /**
     * 指定ＩＤをアクションＩＤとするコンポーネントのＳｅｔを取得.
     * @param actionId アクションＩＤ
     * @param componentClass コンポーネントのクラス
     * @return 指定ＩＤを持ち、指定タイプに合うコンポーネントのＳｅｔ
     */
    private Set<Component> getComponentSetByActionID(String actionId, Class<?> componentClass) {
        ComponentSet componentSet = componentIdTable.get(actionId);
        if (componentSet == null) {
            return Collections.emptySet();
        }
        // Keeps components whose runtime class is componentClass or a subclass; e.g. with
        // AbstractButton.class both a JButton and a JCheckBox in the set match.
        Set<Component> resultSet = new HashSet<Component>();
        for (Iterator it = componentSet.iterator(); it.hasNext(); ) {
            Component component = (Component) it.next();
            if (componentClass.isAssignableFrom(component.getClass())) {
                resultSet.add(component);
            }
        }
        return resultSet;
    }

    public Component getComponentByDefinition(WidgetItem widgetItem) {
        return componentDefTable.get(widgetItem);
    }

    public Component getRootComponentByDefinition(WidgetItem widgetItem) {
        return rootComponentTable.get(widgetItem);
    }

    /**
     * 登録されたルートWidgetItemの配列をを取得.
     * @return
     */
    public WidgetItem[] getRegisteredRootWidgetItems() {
        // keySet is a live view, so it is copied into an array before returning.
        Set<WidgetItem> widgetItemSet = rootComponentTable.keySet();
        return widgetItemSet.toArray(new WidgetItem[widgetItemSet.size()]);
    }

    public Component getRootComponent(WidgetItem widgetItem) {
        return rootComponentTable.get(widgetItem);
    }

    /**
     * Empties all four tables without firing any unregister events.
     */
    public void clear() {
        rootComponentTable.clear();
        componentIdTable.clear();
        componentDefTable.clear();
        componentRevTable.clear();
    }

}

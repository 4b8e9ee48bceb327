/*
 * Builds Swing menu bars, tool bars and popup menus from the widget definitions of an
 * ApplicationConfig and keeps them matched to it. Each definition is resolved to an Action through
 * a cache keyed by target and id, wrapped in a button or menu item, and recorded in a
 * ComponentTable that links definitions to components. A listener on the config rebuilds every
 * registered root on reload and patches single items on append, remove, change or action edits. A
 * WidgetMakerListener on this maker detaches the selected-state listeners that
 * initSelectableActionItem hangs on Actions. The constructors install the config through
 * setApplicationConfig, which also runs the first restruct.
 */
package jp.drarelor.widget;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.EventListenerList;

import jp.drarelor.tarp.desktop.config.xml.ParserException;
import jp.drarelor.widget.event.ApplicationConfigAdapter;
import jp.drarelor.widget.event.ApplicationConfigEvent;
import jp.drarelor.widget.event.ApplicationConfigListener;
import jp.drarelor.widget.event.WidgetMakerAdapter;
import jp.drarelor.widget.event.WidgetMakerEvent;
import jp.drarelor.widget.event.WidgetMakerListener;

/**
 * 外部XMLファイルを元にメニュー，ツールボタンを生成するクラス．．
 *
 * @see ApplicationConfig
 */
public class ApplicationWidgetMaker {
    /**
     * 汎用Actionオブジェクトでselectedプロパティーをアクションのプロパティーに関連づけるためのプロパティーキー．
     */
    public static final String SELECTED_ACTION_KEY = "selected";
    /**
     * The definitions in use. It is replaced only through setApplicationConfig, which moves
     * configListener from the old object to the new one.
     */
    private ApplicationConfig config;
    /**
     * Look-and-feel settings chosen once in the constructor and handed to WidgetMaker whenever an
     * empty bar or menu is created.
     */
    private WidgetSettings settings;
    /**
     * Maps a definition's target id to the object its Actions act on. The null key holds the
     * default target, so definitions whose getTargetId returns null, and the overloads without a
     * target argument, resolve to it.
     */
    private Map<String, Object> actionTargetTable = new HashMap<String, Object>();
    /**
     * Cache of created Actions keyed by target and action id, so items sharing both share one
     * Action. restruct clears it before rebuilding.
     */
    private ActionObjectTable actionObjectTable = new ActionObjectTable();
    /**
     * Links each definition to the component built for it. The config listener finds existing
     * components only through this table.
     */
    private ComponentTable componentTable = new ComponentTable(this);
    private EventListenerList listenerList = new EventListenerList();
    /**
     * Applies config changes to components already built. A reload rebuilds every registered root,
     * and the other events replace, insert or remove one component in place.
     */
    private ApplicationConfigListener configListener = new ApplicationConfigAdapter() {
        /*
         * @see ApplicationConfigListener#configReloaded(ApplicationConfigEvent)
         */
        @Override
        public void configReloaded(ApplicationConfigEvent event) {
            restruct();
        }

        /*
         * @see ApplicationConfigListener#itemApppended(ApplicationConfigEvent)
         */
        @Override
        public void itemApppended(ApplicationConfigEvent event) {
            // A parent definition with no registered component yields null, and the appended item
            // is then ignored.
            Component parent = componentTable.getComponentByDefinition(event.getParentWidgetItem());
            if (parent != null && parent instanceof Container) {
                appendItem((Container) parent, event.getWidgetItem(), event.getIndex());
            }
        }

        /*
         * @see ApplicationConfigListener#itemRemoved(ApplicationConfigEvent)
         */
        @Override
        public void itemRemoved(ApplicationConfigEvent event) {
            // Both the parent and the item must currently be registered; if either lookup fails,
            // the removal is dropped.
            Component parent = componentTable.getComponentByDefinition(event.getParentWidgetItem());
            Component component = componentTable.getComponentByDefinition(event.getWidgetItem());

            if (parent == null || component == null) return;

            if (parent instanceof Container) {
                Container container = (Container) parent;
                // On a JMenu, remove passes the call to its popup menu, where the item actually
                // lives.
                container.remove(component);
                // Unregistering after removal keeps the table from handing out a component that
                // has left the tree.
                componentTable.unregisterComponent(event.getWidgetItem());
            }

        }

        /*
         * @see ApplicationConfigListener#itemChanged(ApplicationConfigEvent)
         */
        @Override
        public void itemChanged(ApplicationConfigEvent event) {
            Component parent = componentTable.getComponentByDefinition(event.getParentWidgetItem());
            // The old definition is the key the component was registered under, and the new
            // definition is built in its place.
            Component component = componentTable.getComponentByDefinition(event.getOldWidgetItem());

            if (parent == null || component == null) return;

            if (parent instanceof Container) {
                Container container = (Container) parent;
                // The position is read before removal so the replacement lands in the same slot.
                // For children [Open, separator, Save], replacing Save finds index 2 and inserts
                // the new item at 2. A component no longer among the children returns -1 and
                // leaves everything untouched.
                int index = componentIndexOf(container, component);
                if (index < 0) return;
                container.remove(component);
                componentTable.unregisterComponent(event.getOldWidgetItem());
                appendItem(container, event.getWidgetItem(), index);
            }

        }

        // The builder is chosen by definition type. A definition that is neither a MenuItem nor a
        // ToolBarItem adds nothing.
        private void appendItem(Container container, WidgetItem widgetItem, int index) {
            if (widgetItem instanceof MenuItem) {
                container.add(createMenuItem(container, (MenuItem) widgetItem), index);
            } else if (widgetItem instanceof ToolBarItem) {
                container.add(createToolBarItem(container, (ToolBarItem) widgetItem), index);
            }

        }

        private int componentIndexOf(Container container, Component component) {
            // A JMenu keeps its items in its popup menu, not as direct children.
            if (container instanceof JMenu) container = ((JMenu) container).getPopupMenu();
            // Identity comparison is used, so only the exact registered component matches, not an
            // equal one.
            int count = container.getComponentCount();
            for (int i = 0; i < count; i++) {
                if (container.getComponent(i) == component) return i;
            }
            return -1;
        }

        /*
         * @see ApplicationConfigListener#actionChanged(ApplicationConfigEvent)
         */
        @Override
        public void actionChanged(ApplicationConfigEvent event) {
            // Every component built for this action id is refreshed, and then listeners get an
            // event carrying the id.
            Component[] components = componentTable.getComponentsByActionID(event.getActionDef().getId());
            updateAction(event.getActionDef(), components);
            fireWidgetMakerEvent(new WidgetMakerEvent(ApplicationWidgetMaker.this, event.getActionDef().getId()));
        }

        private void updateAction(ActionDef actionDef, Component[] components) {
            // Only buttons carry an Action, so any other component returned for the id is skipped.
            for (int i = 0; i < components.length; i++) {
                if (components[i] instanceof AbstractButton) {
                    updateAction(actionDef, (AbstractButton) components[i]);
                }
            }
        }

        @SuppressWarnings("unchecked")
        private void updateAction(ActionDef actionDef, AbstractButton button) {
            try {
                // The button's own definition supplies the target id, so the new Action is bound
                // to the same target the button used before. A null target id gives the default
                // target.
                WidgetItem item = componentTable.getWidgetItemByComponent(button);
                Object actionTarget = actionTargetTable.get(item.getTargetId());
                // The Action comes straight from the factory, not from getActionObject's cache.
                Action action = createActionObject(actionDef, actionTarget);
                // The selected listener leaves the previous Action before the button drops it.
                PropertyChangeListener oldListener = statusChangeListenerMap.get(button);
                if (oldListener != null && button.getAction() != null) {
                    button.getAction().removePropertyChangeListener(oldListener);
                }
                // setAction makes the button take its text, icon and tooltip from the new Action,
                // which is why the tooltip and text adjustments below are applied again.
                button.setAction(action);

                if (button instanceof JCheckBoxMenuItem || button instanceof JToggleButton) {
                    // initSelectableActionItem records a new listener for this button in
                    // statusChangeListenerMap, in place of the one detached above.
                    initSelectableActionItem(action, button.getParent(), button);
                }

                // Menu items drop the tooltip. Other buttons drop their text when the Action has an
                // icon, as when they are built.
                if (button instanceof JMenuItem) {
                    button.setToolTipText(null);
                } else if (action.getValue(Action.SMALL_ICON) != null) {
                    button.setText("");
                }

            } catch (WidgetException e1) {
                // If creating the Action fails, nothing has been changed yet, so the button keeps
                // its previous Action and only the dialog appears.
                new ExceptionDialog(e1).showMessage();
            } catch (NoSuchMethodException e2) {
                new ExceptionDialog(e2).showMessage();
            }
        }

    };
    /**
     * Holds, for each selectable button, the listener it placed on its Action's selected property.
     * The listener can then be removed when the button gets a new Action or is unregistered.
     */
    private Map<AbstractButton, PropertyChangeListener> statusChangeListenerMap = new HashMap<AbstractButton, PropertyChangeListener>();
    /**
     * This listener reacts only to componentUnregistered (type 6). It detaches the listener from
     * whatever Action the button holds at that moment, and drops the button's entry.
     */
    private WidgetMakerListener unregisteredListener = new WidgetMakerAdapter() {
        @SuppressWarnings("unchecked")
        @Override
        public void componentUnregistered(WidgetMakerEvent event) {
            Component component = event.getComponent();
            if (!(event.getComponent() instanceof AbstractButton)) return;
            // A button with no recorded listener has nothing to detach.
            if (!statusChangeListenerMap.containsKey(component)) return;
            PropertyChangeListener listener = statusChangeListenerMap.remove(component);
            AbstractButton button = (AbstractButton) event.getComponent();
            // After updateAction, the button holds the Action its current listener was added to,
            // so removing the listener from getAction reaches the right object.
            Action action = button.getAction();
            if (action != null) {
                action.removePropertyChangeListener(listener);
            }

        }
    };

    /**
     * コンストラクタ．
     * ActionTargetのデフォルトとしてactionTargetを登録する．
     *
     * @param actionTarget ActionTargetのデフォルトとして使用されるオブジェクト．
     * @param lafShortName 外観を指定する文字列．
     * @param configFilename ApplicationConfigを読み込むためのファイルの名前．
     * @throws java.io.IOException 入出力エラーが発生した場合．
     * @throws jp.drarelor.tarp.desktop.config.xml.ParserException configファイルの解析中の例外．
     * @see WidgetMaker#selectThemes(String)
     */
    public ApplicationWidgetMaker(Object actionTarget, String lafShortName, String configFilename) throws IOException, ParserException {
        // actionTarget must be non-null, because its class is passed to the loader together with
        // configFilename. The loaded config then goes to the next constructor.
        this(actionTarget, lafShortName, ApplicationConfigLoader.getInstance().load(actionTarget.getClass(), configFilename));
    }

    /**
     * コンストラクタ．
     * ActionTargetのデフォルトとしてactionTargetを登録する．
     *
     * @param actionTarget ActionTargetのデフォルトとして使用されるオブジェクト．
     * @param lafShortName 外観を指定する文字列．
     * @param config ApplicationConfig．
     * @see WidgetMaker#selectThemes(String)
     */
    public ApplicationWidgetMaker(Object actionTarget, String lafShortName, ApplicationConfig config) {
        this.settings = WidgetMaker.selectThemes(lafShortName);
        // Stored under the null key, which marks the default target for definitions that name no
        // target.
        actionTargetTable.put(null, actionTarget);
        // The listener is added before setApplicationConfig runs the first restruct, so it is in
        // place for any component unregistration that restruct causes.
        addWidgetMakerListener(unregisteredListener);
        setApplicationConfig(config);
    }

    /**
     * コンストラクタ．
     * ActionTargetのデフォルトとして空のMapを使用する．
     *
     * @param lafShortName 外観を指定する文字列．
     * @param config ApplicationConfig．
     * @see WidgetMaker#selectThemes(String)
     */
    public ApplicationWidgetMaker(String lafShortName, ApplicationConfig config) {
        // The cast selects the Object constructor. Without it, the empty map would match the Map
        // constructor and be copied as a target table instead of becoming the default target.
        this((Object) Collections.emptyMap(), lafShortName, config);
    }

    /**
     * コンストラクタ．
     * 与えたactionTargetTableの内容を使って初期化する．
     *
     * @param actionTargetTable ActionTargetテーブル．
     * @param lafShortName 外観を指定する文字列．
     * @param config ApplicationConfig．
     * @see WidgetMaker#selectThemes(String)
     */
    public ApplicationWidgetMaker(Map<String, Object> actionTargetTable, String lafShortName, ApplicationConfig config) {
        this.settings = WidgetMaker.selectThemes(lafShortName);
        // Entries are copied, so later changes to the caller's map do not reach this maker. A
        // default target exists only if the given map has a null key.
        this.actionTargetTable.putAll(actionTargetTable);
        addWidgetMakerListener(this.unregisteredListener);
        setApplicationConfig(config);

    }

    /**
     * WidgetMakerListenerを登録する．
     * @param listener WidgetMakerListener．
     */
    public void addWidgetMakerListener(WidgetMakerListener listener) {
        // EventListenerList keeps duplicates, so a listener added twice is called twice per event.
        this.listenerList.add(WidgetMakerListener.class, listener);
    }

    /**
     * WidgetMakerListenerを削除する．
     * @param listener WidgetMakerListener．
     */
    public void removeWidgetMakerListener(WidgetMakerListener listener) {
        this.listenerList.remove(WidgetMakerListener.class, listener);
    }

    /**
     * Dispatches to the listener method that matches the event type. getListeners returns a new
     * array, so listeners added or removed during dispatch affect only later events. Types other
     * than 0, 1, 2, 3, 5 and 6 reach no listener.
     */
    protected void fireWidgetMakerEvent(WidgetMakerEvent event) {
        WidgetMakerListener[] listeners = listenerList.getListeners(WidgetMakerListener.class);

        switch (event.getType()) {
            case 0:
                for (int i = 0; i < listeners.length; i++) {
                    listeners[i].widgetRestructed(event);
                }
                break;
            case 1:
                for (int i = 0; i < listeners.length; i++) {
                    listeners[i].widgetAppended(event);
                }
                break;
            case 2:
                for (int i = 0; i < listeners.length; i++) {
                    listeners[i].widgetRemoved(event);
                }
                break;
            case 3:
                for (int i = 0; i < listeners.length; i++) {
                    listeners[i].widgetChanged(event);
                }
                break;
            case 5:
                for (int i = 0; i < listeners.length; i++) {
                    listeners[i].componentRegistered(event);
                }
                break;
            case 6:
                for (int i = 0; i < listeners.length; i++) {
                    listeners[i].componentUnregistered(event);
                }
                break;
        }
    }

    /**
     * GUIの構成を作り直す．
     */
    public void restruct() {
        // Roots and their components are collected first, because each root is unregistered inside
        // the loop before it is rebuilt.
        WidgetItem[] rootItems = componentTable.getRegisteredRootWidgetItems();
        Component[] rootComponents = new Component[rootItems.length];
        for (int i = 0; i < rootItems.length; i++) {
            rootComponents[i] = componentTable.getRootComponentByDefinition(rootItems[i]);
        }

        // Clearing the cache gives every rebuilt item a fresh Action built from the current
        // definitions.
        actionObjectTable.clear();

        for (int i = 0; i < rootItems.length; i++) {
            //MenuBar
            if (rootItems[i] instanceof MenuBar) {
                ((Container) rootComponents[i]).removeAll();
                // The same JMenuBar object is kept and only its children are rebuilt. If the new
                // config has no menu bar with this id, the bar stays empty and unregistered.
                componentTable.unregisterComponent(rootItems[i]);
                if (config.getMenuBar(rootItems[i].getId()) != null) {
                    createMenuBar((JMenuBar) rootComponents[i], rootItems[i].getId());
                    // revalidate and repaint make the emptied and refilled container lay out and
                    // redraw at once.
                    if (rootComponents[i] instanceof JComponent) {
                        ((JComponent) rootComponents[i]).revalidate();
                    }
                    rootComponents[i].repaint();
                }

                //ToolBar
            } else if (rootItems[i] instanceof ToolBar) {
                ((Container) rootComponents[i]).removeAll();
                // Same steps as for a menu bar: the JToolBar is emptied and unregistered, then
                // refilled only if its id is still defined.
                componentTable.unregisterComponent(rootItems[i]);
                if (config.getToolBar(rootItems[i].getId()) != null) {
                    createToolBar((JToolBar) rootComponents[i], rootItems[i].getId());
                    if (rootComponents[i] instanceof JComponent) {
                        ((JComponent) rootComponents[i]).revalidate();
                    }
                    rootComponents[i].repaint();
                }

                //PopupMenu
            } else if (rootItems[i] instanceof PopupMenu) {
                ((Container) rootComponents[i]).removeAll();
                // Same steps again for a popup menu, which keeps its JPopupMenu object across the
                // rebuild.
                componentTable.unregisterComponent(rootItems[i]);
                if (config.getPopupMenu(rootItems[i].getId()) != null) {
                    createPopupMenu((JPopupMenu) rootComponents[i], rootItems[i].getId());
                    if (rootComponents[i] instanceof JComponent) {
                        ((JComponent) rootComponents[i]).revalidate();
                    }
                    rootComponents[i].repaint();
                }

            }


        }

        // One event, built from this maker alone, is fired after all roots have been handled.
        fireWidgetMakerEvent(new WidgetMakerEvent(this));

    }

    /**
     * ApplicationConfigを設定する．
     *
     * @param config ApplicationConfig．
     */
    public void setApplicationConfig(ApplicationConfig config) {
        // Detaching from the old config stops its changes from touching components that now follow
        // the new one.
        if (this.config != null) this.config.removeApplicationConfigListener(this.configListener);
        this.config = config;
        // config must be non-null. restruct then rebuilds each registered root from the
        // definitions in the new config with the same id.
        config.addApplicationConfigListener(this.configListener);
        restruct();
    }

    /**
     * ApplicationConfigを取得する．
     *
     * @return ApplicationConfig．
     */
    public ApplicationConfig getApplicationConfig() {
        return config;
    }

    /**
     * LookAndFeelなどの設定値を持つWidgetSettingsオブジェクトを返す．
     *
     * @return WidgetSettings．
     */
    public WidgetSettings getWidgetSettings() {
        return settings;
    }

    /**
     * ActionTargetテーブルに登録する．
     *
     * @param targetId 登録ID．
     * @param actionTarget ActionTargetオブジェクト．
     */
    public void setActionTargetObject(String targetId, Object actionTarget) {
        // Only Actions created afterwards use the new target. Cached Actions, and the components
        // already holding them, keep the target they were built with.
        actionTargetTable.put(targetId, actionTarget);
    }

    /**
     * ActionTargetテーブルから削除する．
     *
     * @param targetId 削除ID．
     */
    public void removeActionTargetObject(String targetId) {
        actionTargetTable.remove(targetId);
    }

    /**
     * GUI定義ファイルによらない空のJToolBarを生成する．
     *
     * @return JToolBarオブジェクト．
     */
    public JToolBar createEmptyToolBar() {
        // The bar is empty and not registered; it is linked to a definition only when passed to
        // createToolBar.
        return WidgetMaker.createToolBar(settings);
    }

    /**
     * GUI定義ファイルによらない空のJMenuBarを生成する．
     *
     * @return JMenuBarオブジェクト．
     */
    public JMenuBar createEmptyMenuBar() {
        return WidgetMaker.createMenuBar(settings);
    }

    /**
     * GUI定義ファイルによらない空のJPopupMenuを生成する．
     *
     * @return JPopupMenuオブジェクト．
     */
    public JPopupMenu createEmptyPopupMenu() {
        return WidgetMaker.createPopupMenu(settings);
    }

    /**
     * ツールバーを生成する．
     *
     * @param toolBarId ツールバーID．
     * @return ツールバーに対するJToolBarオブジェクト．
     */
    public JToolBar createToolBar(String toolBarId) {
        // Builds a fresh empty bar and fills it through the two-argument overload.
        JToolBar toolBar = createEmptyToolBar();
        return createToolBar(toolBar, toolBarId);
    }

    /**
     * ツールバーを生成する．
     *
     * @param toolBar 設定を適用するJToolBarオブジェクト．
     * @param toolBarId ツールバーID．
     * @return ツールバーに対するJToolBarオブジェクト．
     */
    public JToolBar createToolBar(JToolBar toolBar, String toolBarId) {

        // The definition's earlier registration is dropped first, so it is linked only to the bar
        // passed here.
        releaseToolBar(toolBarId);

        // toolBarId must name a tool bar in the config, because toolBarDef is used without a null
        // check.
        ToolBar toolBarDef = config.getToolBar(toolBarId);

        componentTable.registerComponent(toolBarDef, toolBar);

        for (int i = 0; i < toolBarDef.getChildrenCount(); i++) {
            ToolBarItem item = toolBarDef.get(i);

            if (item.isSeparator()) {
                toolBar.addSeparator();

            } else {
                ActionDef actionDef = config.getAction(item.getId());
                // An item whose action id has no definition is skipped with a console message
                // instead of failing the whole bar.
                if (actionDef != null) {
                    toolBar.add(createToolBarItem(toolBar, item));
                } else {
                    System.out.println("Undefined action:" + item.getId());
                }
            }
        }

        return toolBar;

    }

    @SuppressWarnings("unchecked")
    private JComponent createToolBarItem(Container toolBar, ToolBarItem item) {
        // Separators need no Action. createToolBar never passes one here, but appendItem can.
        if (item.isSeparator()) return new JToolBar.Separator();

        Object actionTarget = actionTargetTable.get(item.getTargetId());

        // A null result covers both an undefined action id and a failed creation; getActionObject
        // has already shown a dialog for the failure.
        Action action = getActionObject(actionTarget, item.getId());
        if (action == null) {
            throw new WidgetRuntimeException("Undefined action id" + item.getId());
        }

        AbstractButton button;
        // Only the toggle type gets a selected-state listener. Plain JButtons ignore the Action's
        // selected property.
        if (ToolBarItem.TOGGLE_BUTTON.equals(item.getType())) {
            button = new JToggleButton(action);
            initSelectableActionItem(action, toolBar, button);

        } else {
            button = new JButton(action);

        }

        // When the Action has an icon, the text is cleared so the button shows the icon alone.
        // Without an icon, the Action's name stays as the label.
        if (action.getValue(Action.SMALL_ICON) != null) button.setText("");

        componentTable.registerComponent(item, button);
        return button;

    }

    /**
     * メニューバーを生成する．
     *
     * @param id メニュバーID．
     * @return メニューバーに対するJMenuBarオブジェクト．
     */
    public JMenuBar createMenuBar(String id) {
        // Builds a fresh empty menu bar and fills it through the two-argument overload.
        JMenuBar menuBar = createEmptyMenuBar();
        return createMenuBar(menuBar, id);
    }

    /**
     * メニューバーを生成する．
     *
     * @param menuBar 設定を適用するJMenuBarオブジェクト．
     * @param menuBarId メニュバーID．
     * @return メニューバーに対するJMenuBarオブジェクト．
     */
    public JMenuBar createMenuBar(JMenuBar menuBar, String menuBarId) {

        releaseMenuBar(menuBarId);

        MenuBar menuBarDef = config.getMenuBar(menuBarId);

        componentTable.registerComponent(menuBarDef, menuBar);

        for (int i = 0; i < menuBarDef.getChildrenCount(); i++) {
            Menu menu = menuBarDef.get(i);

            // A menu whose id has no action definition is left out silently, unlike tool bar
            // items, which print a message.
            if (config.getAction(menu.getId()) != null) {
                menuBar.add(createMenu(menuBar, menu));
            }
        }

        return menuBar;

    }

    /**
     * メニューを生成する．
     *
     * @param parent 親コンポーネント．
     * @param menuDef メニュー要素．
     * @return メニューオブジェクト．
     */
    @SuppressWarnings("unchecked")
    protected JMenu createMenu(Component parent, Menu menuDef) {
        Object actionTarget = actionTargetTable.get(menuDef.getTargetId());

        Action action = getActionObject(actionTarget, menuDef.getId());
        if (action == null) {
            throw new WidgetRuntimeException("Undefined action id" + menuDef.getId());
        }

        // The JMenu takes its label from the Action. Its children are built and registered before
        // the menu itself is registered.
        JMenu menu = new JMenu(action);
        createMenuChildren(menu, menuDef);
        componentTable.registerComponent(menuDef, menu);
        // Menus and menu items clear any tooltip the Action may have set.
        menu.setToolTipText(null);
        return menu;
    }

    /**
     * メニューの子要素を生成する．
     *
     * @param menu メニューオブジェクト．
     * @param menuDef メニュー要素．
     */
    protected void createMenuChildren(JMenu menu, Menu menuDef) {
        for (int j = 0; j < menuDef.getChildrenCount(); j++) {
            MenuItem itemDef = menuDef.get(j);
            if (itemDef.isSeparator()) {
                menu.addSeparator();
            } else {
                menu.add(createMenuItem(menu, itemDef));
            }
        }

    }

    /**
     * メニューアイテムを生成する．
     *
     * @param parentMenu 親メニュー．
     * @param itemDef メニューアイテム要素．
     * @return メニューアイテムオブジェクト．
     */
    @SuppressWarnings("unchecked")
    protected JComponent createMenuItem(Container parentMenu, MenuItem itemDef) {
        // A separator is returned without an Action and is not registered in the table.
        if (itemDef.isSeparator()) return new JSeparator();

        Object actionTarget = actionTargetTable.get(itemDef.getTargetId());

        Action action = getActionObject(actionTarget, itemDef.getId());
        if (action == null) {
            throw new WidgetRuntimeException("Undefined action id:" + itemDef.getId());
        }

        JMenuItem menuItem;
        // A submenu is built by recursing through createMenu, so nesting depth follows the
        // definition tree.
        if (itemDef instanceof Menu) {
            menuItem = createMenu(parentMenu, (Menu) itemDef);

        } else {
            // When a component builder is set, it replaces the choice by type. It must return a
            // JMenuItem, or the cast throws ClassCastException.
            if (itemDef.getComponentBuilder() == null) {
                if (MenuItem.CHECKBOX_BUTTON_MENUITEM.equals(itemDef.getType())) {
                    menuItem = new JCheckBoxMenuItem(action);
                } else if (MenuItem.RADIO_BUTTON_MENUITEM.equals(itemDef.getType())) {
                    menuItem = new JRadioButtonMenuItem(action);
                } else {
                    menuItem = new JMenuItem(action);
                }
            } else {
                menuItem = (JMenuItem) itemDef.getComponentBuilder().buildComponent(action, itemDef);
            }
            // Every item that is not a menu, a plain JMenuItem included, gets a selected-state
            // listener and an entry in statusChangeListenerMap.
            initSelectableActionItem(action, parentMenu, menuItem);
        }

        componentTable.registerComponent(itemDef, menuItem);
        menuItem.setToolTipText(null);

        return menuItem;
    }

    /**
     * チェックボックスとラジオボタンの要素を初期化する．
     * チェックボックスやラジオボタンのバインド対象となるActionオブジェクトのプロパティー"selected"に対して
     * PropertyChangeListenerを登録する．
     * 
     * @param action 登録対象のAction．
     * @param container 親コンテナ．
     * @param item メニューアイテムオブジェクト．
     */
    protected void initSelectableActionItem(final Action action, final Container container, final AbstractButton item) {
        // The listener reads the value from the Action again rather than from the event. A null
        // value leaves the item's selection as it is.
        PropertyChangeListener listener = new PropertyChangeListener() {
            /*
             * @see PropertyChangeListener#propertyChange(PropertyChangeEvent)
             */
            public void propertyChange(PropertyChangeEvent evt) {
                if (SELECTED_ACTION_KEY.equals(evt.getPropertyName())) {
                    Boolean selected = (Boolean) action.getValue(SELECTED_ACTION_KEY);
                    if (selected != null) item.setSelected(selected);
                }
            }
        };
        // The listener is attached first and the current value copied second, so the item starts
        // out matching the Action.
        action.addPropertyChangeListener(listener);

        // The selected value must be a Boolean or absent; any other type throws ClassCastException
        // here and in the listener.
        Boolean selected = (Boolean) action.getValue(SELECTED_ACTION_KEY);
        if (selected != null) item.setSelected(selected);

        // A second call for the same item overwrites its entry, so only the latest listener can be
        // detached through the map.
        statusChangeListenerMap.put(item, listener);
    }

    /**
     * ポップアップメニューを生成する．
     *
     * @param id ポップアップメニューID．
     * @return ポップアップメニューに対するJPopupMenuオブジェクト．
     */
    public JPopupMenu createPopupMenu(String id) {
        // Builds a fresh empty popup menu and fills it through the two-argument overload.
        JPopupMenu menu = createEmptyPopupMenu();
        return createPopupMenu(menu, id);
    }

    /**
     * ポップアップメニューを生成する．
     *
     * @param menu 設定を適用するJPopupMenuオブジェクト．
     * @param id ポップアップメニューID．
     * @return ポップアップメニューに対するJPopupMenuオブジェクト．
     */
    public JPopupMenu createPopupMenu(JPopupMenu menu, String id) {

        // Same order as the other builders: release the old link, look up the definition, register
        // the menu, then add the children.
        releasePopupMenu(id);

        PopupMenu popupMenuDef = config.getPopupMenu(id);

        componentTable.registerComponent(popupMenuDef, menu);

        for (int i = 0; i < popupMenuDef.getChildrenCount(); i++) {
            MenuItem menuItemDef = popupMenuDef.get(i);
            if (menuItemDef.isSeparator()) {
                menu.addSeparator();
            } else if (menuItemDef instanceof Menu) {
                // A submenu goes straight to createMenu. Other items go through createMenuItem,
                // which can also handle separators and menus.
                JMenu subMenu = createMenu(menu, (Menu) menuItemDef);
                menu.add(subMenu);
            } else  {
                menu.add(createMenuItem(menu, menuItemDef));
            }
        }

        return menu;
    }

    /**
     * JMenuBarとGUI定義の関連付けを解除する．
     * 解除後にJMenuBarに適合するGUI定義は無くなる．
     *
     * @param id メニューバーを関連づけたい要素のID．
     */
    public void releaseMenuBar(String id) {
        componentTable.unregisterComponent(config.getMenuBar(id));
    }

    /**
     * JPopupMenuとGUI定義の関連付けを解除する．
     * 解除後にJPopupMenuに適合するGUI定義は無くなる．
     *
     * @param id ポップアップメニューを関連づけたい要素のID．
     */
    public void releasePopupMenu(String id) {
        componentTable.unregisterComponent(config.getPopupMenu(id));
    }

    /**
     *
     * JToolBarとGUI定義の関連付けを解除する．
     * 解除後にJToolBarに適合するGUI定義は無くなる．
     *
     * @param id ツールバーを関連づけたい要素のID．
     */
    public void releaseToolBar(String id) {
        componentTable.unregisterComponent(config.getToolBar(id));
    }

    /**
     * IDに対応するActionオブジェクトを取得する．
     * 対応するActionオブジェクトが未作成の場合には生成する．
     *
     * @param id メニュー項目あるいはツールバー項目のID．
     * @return Actionオブジェクト．エラー等でActionオブジェクトが生成できない場合，nullを返す．
     */
    public Action getActionObject(String id) {
        // Resolves through the default target stored under the null key.
        Object actionTarget = actionTargetTable.get(null);
        return getActionObject(actionTarget, id);
    }

    /**
     * IDに対応するActionオブジェクトを取得する．
     * 対応するActionオブジェクトが未作成の場合には生成する．
     *
     * @param actionTarget ActionTargetオブジェクトとして使用するオブジェクト．
     * @param id メニュー項目あるいはツールバー項目のID．
     * @return Actionオブジェクト．エラー等でActionオブジェクトが生成できない場合，nullを返す．
     */
    public Action getActionObject(Object actionTarget, String id) {
        return getActionObject(actionTarget, id, true);
    }

    /**
     * IDに対応するActionオブジェクトを取得する．
     *
     * @param id メニュー項目あるいはツールバー項目のID．
     * @param create 未作成の場合に生成を行う場合true．行わない場合false．
     * @return Actionオブジェクト．エラー等でActionオブジェクトが生成できない場合，nullを返す．
     */
    public Action getActionObject(String id, boolean create) {
        Object actionTarget = actionTargetTable.get(null);
        return getActionObject(actionTarget, id, create);
    }

    /**
     * このインスタンスで構築されたActionオブジェクトが依存しているActionTargetのSetを返す．
     *
     * @return ActionTargetのSet．
     */
    public Set getActionTargetSet() {
        return actionObjectTable.getActionTargetSet();
    }

    /**
     * 現在のActionTargetに対するActionオブジェクトのコレクションを返す．
     *
     * @return Actionオブジェクトのコレクション．
     */
    public Collection<Action> getActions() {
        return actionObjectTable.getActions();
    }


    /**
     * ActionTargetに対するActionオブジェクトのコレクションを返す．
     *
     * @return Actionオブジェクトのコレクション．
     */
    public Collection<Action> getActions(Object actionTarget) {
        return actionObjectTable.getActions(actionTarget);
    }


    /**
     * IDに対応するActionオブジェクトを取得する．
     *
     * @param actionTarget ActionTargetオブジェクトとして使用するオブジェクト．
     * @param id メニュー項目あるいはツールバー項目のID．
     * @param create 未作成の場合に生成を行う場合true．行わない場合false．
     * @return Actionオブジェクト．エラー等でActionオブジェクトが生成できない場合，nullを返す．
     */
    public Action getActionObject(Object actionTarget, String id, boolean create) {
        // An id without an action definition yields null before the cache is consulted.
        ActionDef def = config.getAction(id);

        if (def == null) return null;

        // The lookup is per target, so the same id under two different targets gives two separate
        // Actions.
        if (actionObjectTable.containActionObject(actionTarget, id)) {
            return actionObjectTable.getActionObject(actionTarget, id);
        }

        // With create false, only an Action already in the cache can be returned.
        if (!create) return null;


        try {
            Action action = createActionObject(def, actionTarget);

            // Only successful creations are cached. After a failure, the next call tries again and
            // shows another dialog.
            actionObjectTable.putActionObject(actionTarget, id, action);

            return action;

        } catch (WidgetException e) {
            new ExceptionDialog(e).showMessage();
        } catch (NoSuchMethodException e) {
            new ExceptionDialog(e).showMessage();
        }

        return null;

    }

    /**
     * 定義のファクトリでActionオブジェクトを生成する．ファクトリのない定義には，nullで作った
     * DefaultActionFactoryを使う．
     *
     * @param def アクション定義．
     * @param actionTarget ActionTargetオブジェクトとして使用するオブジェクト．
     * @return Actionオブジェクト．
     * @throws WidgetException 生成に失敗した場合．
     * @throws NoSuchMethodException Actionクラスに適合するコンストラクタがない場合．
     */
    private static Action createActionObject(ActionDef def, Object actionTarget)
            throws WidgetException, NoSuchMethodException {
        ActionFactory actionFactory = def.getActionFactory();
        if (actionFactory == null) {
            // Each call without a factory on the definition builds a new DefaultActionFactory from
            // null.
            actionFactory = new DefaultActionFactory(null);
        }
        return actionFactory.getAction(def, actionTarget);
    }

    /**
     * 指定されたクラスのコンポーネントでActionIDに対応するコンポーネントを取得する．
     *
     * @param actionId アクションID．
     * @param componentClass 対象となるクラス．
     * @return 該当するComponentのインスタンス．
     * @see #setActionTargetObject(String, Object)
     */
    public Component getComponentByActionID(String actionId, Class componentClass) {
        // These lookups only read the component table; they neither build components nor create
        // Actions.
        return componentTable.getComponentByActionID(actionId, componentClass);
    }

    /**
     * ActionIDに対応するコンポーネントを取得する．
     *
     * @param actionId アクションID．
     * @return 該当するComponentのインスタンス．
     * @see #setActionTargetObject(String, Object)
     */
    public Component getComponentByActionID(String actionId) {
        return componentTable.getComponentByActionID(actionId);
    }
    /**
     * ActionIDに対応する指定されたクラスの全てのコンポーネントを取得する．
     *
     * @param actionId アクションID．
     * @param componentClass 対象となるクラス．
     * @return 対応するコンポーネントの配列．
     */
    public Component[] getComponentsByActionID(String actionId, Class componentClass) {
        return componentTable.getComponentsByActionID(actionId, componentClass);
    }

    /**
     * ActionIDに対応するコンポーネントをすべて取得する．
     *
     * @param actionId アクションID．
     * @return 対応するコンポーネントの配列．
     */
    public Component[] getComponentsByActionID(String actionId) {
        return componentTable.getComponentsByActionID(actionId);
    }

    /**
     * WidgetItemに対応するルートコンポーネントを返す．
     *
     * @param widgetItem GUI定義要素．
     * @return ルートコンポーネント．
     */
    public Component getRootComponent(WidgetItem widgetItem) {
        return componentTable.getRootComponent(widgetItem);
    }

    /**
     * IDに対応するJMenuBarを返す．
     *
     * @param id MenuBarのID．
     * @return JMenuBar．
     */
    public JMenuBar getMenuBar(String id) {
        MenuBar menuBar = config.getMenuBar(id);
        if (menuBar == null) return null;
        // The cast relies on createMenuBar registering a JMenuBar as the root for a MenuBar
        // definition. getPopupMenu and getToolBar rely on the same rule for their types.
        return (JMenuBar) getRootComponent(menuBar);
    }

    /**
     * IDに対応するPopupMenuを返す．
     *
     * @param id PopupMenuのID．
     * @return JPopupMenu．
     */
    public JPopupMenu getPopupMenu(String id) {
        PopupMenu popupMenu = config.getPopupMenu(id);
        if (popupMenu == null) return null;
        return (JPopupMenu) getRootComponent(popupMenu);
    }

    /**
     * IDに対応するToolBarを返す．
     *
     * @param id ToolBarのID．
     * @return JToolBar．
     */
    public JToolBar getToolBar(String id) {
        ToolBar toolBar = config.getToolBar(id);
        if (toolBar == null) return null;
        return (JToolBar) getRootComponent(toolBar);
    }

    /**
     * 現在のActionの状態を更新する．
     */
    public void updateActionStatus() {
        updateActionStatus(null);
    }
    /**
     * ActionTargetに対するActionの状態を更新する．
     * 
     * @param actionTarget 状態を問い合わせるActionTarget．もしくはnull.
     *
     * @see StatefulAction
     */
    public void updateActionStatus(Object actionTarget) {
        Collection<Action> actions;
        // Null selects getActions(), which passes no target to the cache. Any other value limits
        // the refresh to the Actions built for that target.
        if (actionTarget == null) {
            actions = getActions();
        } else {
            actions = getActions(actionTarget);
        }

        for (Iterator<Action> it = actions.iterator(); it.hasNext();) {
            Action action = it.next();
            // Null entries and Actions that are not StatefulAction are skipped, so only a
            // StatefulAction gets updateState.
            if (action == null) continue;
            if (!(action instanceof StatefulAction)) continue;
            ((StatefulAction) action).updateState();

        }

    }

}

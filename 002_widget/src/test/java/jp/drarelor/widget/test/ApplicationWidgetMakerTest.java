/*
 * Tests that ApplicationWidgetMaker builds Swing menu bars, tool bars and popups from the shared
 * test configuration, binds each action to the target object named in it, and keeps the built
 * components in step with later changes to the ApplicationConfig. setUp loads the configuration
 * and creates a fresh maker before each test, so edits made in one test do not leak into another.
 * The last test checks state updates of a StatefulAction and that an action still in use cannot be
 * removed.
 */
package jp.drarelor.widget.test;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import jp.drarelor.widget.ActionDef;
import jp.drarelor.widget.ApplicationConfig;
import jp.drarelor.widget.ApplicationWidgetMaker;
import jp.drarelor.widget.DefaultActionFactory;
import jp.drarelor.widget.MenuItem;
import jp.drarelor.widget.StatefulAction;
import jp.drarelor.widget.WidgetMaker;
import jp.drarelor.widget.WidgetRuntimeException;
import jp.drarelor.widget.test.ApplicationConfigTest.TargetAction;

import junit.framework.TestCase;

public class ApplicationWidgetMakerTest extends TestCase {

    /**
     * 状態の更新回数を数えるアクション．
     */
    public static class CountingAction extends AbstractAction implements StatefulAction {
        private static final long serialVersionUID = 1L;
        /**
         * Counts updateState calls so the test can see that updateActionStatus reaches this
         * action.
         */
        public int updated;

        public CountingAction(ActionDef def, Object target) {
        }

        public void actionPerformed(ActionEvent e) {
        }

        public void updateState() {
            updated++;
        }
    }

    private ApplicationConfig config;
    private ApplicationWidgetMaker maker;
    /**
     * Distinct objects stand for the targets doc, other and tt, so assertSame proves which target
     * each action received.
     */
    private Object doc = new Object();
    private Object other = new Object();
    private Object tt = new Object();

    protected void setUp() throws Exception {
        config = ApplicationConfigTest.load(ApplicationConfigTest.CONFIG);
        Map<String, Object> targets = new HashMap<String, Object>();
        targets.put("doc", doc);
        targets.put("other", other);
        targets.put("tt", tt);
        // Target ids written in the configuration are looked up in this map.
        maker = new ApplicationWidgetMaker(targets, WidgetMaker.PLASTIC, config);
    }

    public void testBuild() {
        JMenuBar bar = maker.createMenuBar("main");
        // The built bar is kept under its id, so getMenuBar returns the same instance.
        assertSame(bar, maker.getMenuBar("main"));
        JMenu file = bar.getMenu(0);
        assertEquals("ファイル", file.getText());
        JMenuItem open = file.getItem(0);
        assertEquals("Open", open.getText());
        assertSame(doc, ((TargetAction) open.getAction()).target);
        // Clicking runs the bound TargetAction once, which shows up in performed.
        open.doClick();
        assertEquals(1, ((TargetAction) open.getAction()).performed);
        // The separator is read with getMenuComponent because getItem gives null for a component
        // that is not a menu item.
        assertTrue(file.getMenuComponent(1) instanceof JSeparator);
        JMenu sub = (JMenu) file.getItem(2);
        assertTrue(sub.getItem(0) instanceof JCheckBoxMenuItem);
        assertSame(other, ((TargetAction) sub.getItem(0).getAction()).target);
        assertTrue(sub.getItem(1) instanceof JRadioButtonMenuItem);

        JToolBar tools = maker.createToolBar("tools");
        assertTrue(tools.getComponent(0) instanceof JButton);
        assertSame(tt, ((TargetAction) ((JButton) tools.getComponent(0)).getAction()).target);
        // A toolbar separator entry becomes a JToolBar.Separator.
        assertTrue(tools.getComponent(1) instanceof JToolBar.Separator);
        JToggleButton toggle = (JToggleButton) tools.getComponent(2);
        // "selected" の値はボタンに反映される
        toggle.getAction().putValue(ApplicationWidgetMaker.SELECTED_ACTION_KEY, Boolean.TRUE);
        assertTrue(toggle.isSelected());

        JPopupMenu pop = maker.createPopupMenu("pop");
        assertEquals("Open", ((JMenuItem) pop.getComponent(0)).getText());
        // Two components: the Open item and the separator.
        assertEquals(2, pop.getComponentCount());
    }

    public void testUpdatesFollowConfig() throws Exception {
        JMenuBar bar = maker.createMenuBar("main");
        JToolBar tools = maker.createToolBar("tools");
        // Changes are made on the definition, not on the Swing menu; the assertions check that the
        // built menu follows.
        jp.drarelor.widget.Menu fileDef = config.getMenuBar("main").get(0);

        // Inserting at index 1 puts a new item at the same index in the built JMenu and pushes the
        // separator to 2.
        fileDef.add(1, new MenuItem(MenuItem.MENUITEM, "RADIO"));
        JMenu file = bar.getMenu(0);
        assertEquals("Radio", file.getItem(1).getText());

        // Replacing the definition at index 1 swaps the built item for one bound to CHECK.
        fileDef.set(1, new MenuItem(MenuItem.MENUITEM, "CHECK"));
        assertEquals("Check", file.getItem(1).getText());

        // After removal the menu is back to Open followed by the separator.
        fileDef.removeItem(1);
        assertEquals("Open", file.getItem(0).getText());
        assertTrue(file.getMenuComponent(1) instanceof JSeparator);

        ActionDef def = new ActionDef("OPEN");
        def.setText("Open!");
        def.setActionFactory(new DefaultActionFactory(TargetAction.class));
        // Replacing a definition changes the Action everywhere it is used, so the menu item and
        // the toolbar button both show the new text.
        config.setAction(def);
        assertEquals("Open!", file.getItem(0).getText());
        AbstractButton button = (AbstractButton) tools.getComponent(0);
        assertEquals("Open!", button.getAction().getValue(Action.NAME));
        // ファクトリのない定義には，表示名を持つだけのActionを作る
        ActionDef fileAction = new ActionDef("FILE");
        fileAction.setText("File!");
        config.setAction(fileAction);
        assertEquals("File!", file.getText());

        // 解放したポップアップメニューは設定の変更を受けない
        JPopupMenu pop = maker.createPopupMenu("pop");
        // Released right after creation, so the following edit to the popup definition must not
        // reach this JPopupMenu.
        maker.releasePopupMenu("pop");
        config.getPopupMenu("pop").add(new MenuItem(MenuItem.MENUITEM, "RADIO"));
        // Still two components, since the released popup no longer follows the definition.
        assertEquals(2, pop.getComponentCount());

        // Loading a new document into the same config replaces its whole content.
        config.load(new java.io.ByteArrayInputStream(("<config><action id=\"FILE\" text=\"F2\"/>"
                + "<action id=\"NEW\" text=\"New\"/>"
                + "<menubar id=\"main\"><menu id=\"FILE\"><menuitem id=\"NEW\"/></menu></menubar></config>")
                .getBytes("UTF-8")), "UTF-8");
        // 作成済みのメニューバーが読み直した設定で作り直される
        assertEquals(1, bar.getMenuCount());
        assertEquals("F2", bar.getMenu(0).getText());
        assertEquals("New", bar.getMenu(0).getItem(0).getText());
        // The new document defines no toolbar tools, and the built tool bar ends with no
        // components.
        assertEquals(0, tools.getComponentCount());
    }

    public void testUpdateActionStatusAndRemoveAction() {
        ActionDef def = new ActionDef("COUNT");
        def.setActionFactory(new DefaultActionFactory(CountingAction.class));
        // Added after the maker was created, yet the maker can supply an action for it by id at
        // once.
        config.addAction(def);
        CountingAction action = (CountingAction) maker.getActionObject("COUNT");
        // One call to updateActionStatus reaches this StatefulAction once, giving a count of 1.
        maker.updateActionStatus();
        assertEquals(1, action.updated);

        try {
            // The refusal is unchecked and leaves the definition in place, as the next assertion
            // checks.
            config.removeAction("CHECK");
            fail();
        } catch (WidgetRuntimeException e) {
            // ツールバーとメニューで使用中
        }
        assertNotNull(config.getAction("CHECK"));
        // COUNT is used by no menu or tool bar, so its removal succeeds.
        config.removeAction("COUNT");
        assertNull(config.getAction("COUNT"));
    }
}

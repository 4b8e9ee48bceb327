/*
 * Tests parsing of an XML configuration into ApplicationConfig: action attributes, creation of
 * actions through each definition's factory, and the menu, tool bar and popup trees with their
 * inherited targets. The shared CONFIG document and the load helper are reused by
 * ApplicationWidgetMakerTest. A second test feeds malformed documents and checks that each fails
 * with ParserException, and for two of them what cause it carries.
 */
package jp.drarelor.widget.test;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

import jp.drarelor.tarp.desktop.config.xml.ParserException;
import jp.drarelor.widget.ActionDef;
import jp.drarelor.widget.ApplicationConfig;
import jp.drarelor.widget.Menu;
import jp.drarelor.widget.MenuBar;
import jp.drarelor.widget.MenuItem;
import jp.drarelor.widget.PopupMenu;
import jp.drarelor.widget.ToolBar;
import jp.drarelor.widget.ToolBarItem;
import jp.drarelor.widget.WidgetRuntimeException;

import junit.framework.TestCase;

public class ApplicationConfigTest extends TestCase {

    /**
     * テスト用のアクション．生成時の定義とターゲットを保持し，実行回数を数える．
     */
    public static class TargetAction extends AbstractAction {
        private static final long serialVersionUID = 1L;
        /**
         * Public fields let tests check which definition and target the factory passed in and how
         * many times the action ran.
         */
        public ActionDef def;
        public Object target;
        public int performed;

        public TargetAction(ActionDef def, Object target) {
            this.def = def;
            this.target = target;
        }

        public void actionPerformed(ActionEvent e) {
            performed++;
        }
    }

    /**
     * Covers each kind of element: an action without a class, one with a modifier list, key and
     * class, a nested menu with its own target, an item that overrides its target, separators
     * written as id "-", and a tool bar toggle button.
     */
    static final String CONFIG = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<config>\n"
            + "<action id=\"FILE\" text=\"ファイル\" mnemonic=\"f\"/>\n"
            + "<action id=\"SUB\" text=\"Sub\"/>\n"
            + "<action id=\"OPEN\" text=\"Open\" tips=\"Open a file\" mod=\"CTRL,SHIFT\" key=\"O\" mnemonic=\"O\""
            + " action=\"jp.drarelor.widget.test.ApplicationConfigTest$TargetAction\"/>\n"
            + "<action id=\"CHECK\" text=\"Check\" action=\"jp.drarelor.widget.test.ApplicationConfigTest$TargetAction\"/>\n"
            + "<action id=\"RADIO\" text=\"Radio\"/>\n"
            + "<menubar id=\"main\" target=\"doc\">\n"
            + " <menu id=\"FILE\">\n"
            + "  <menuitem id=\"OPEN\"/>\n"
            + "  <menuitem id=\"-\"/>\n"
            + "  <menu id=\"SUB\" target=\"own\">\n"
            + "   <checkboxitem id=\"CHECK\" target=\"other\"/>\n"
            + "   <radioitem id=\"RADIO\"/>\n"
            + "  </menu>\n"
            + " </menu>\n"
            + "</menubar>\n"
            + "<toolbar id=\"tools\" target=\"tt\">\n"
            + " <button id=\"OPEN\"/><button id=\"-\"/><togglebutton id=\"CHECK\"/>\n"
            + "</toolbar>\n"
            + "<popupmenu id=\"pop\"><menuitem id=\"OPEN\"/><menuitem id=\"-\"/></popupmenu>\n"
            + "</config>\n";

    /**
     * Parses from bytes so no file is needed; the string is encoded and declared as UTF-8 so the
     * non-ASCII label survives.
     */
    static ApplicationConfig load(String xml) throws Exception {
        ApplicationConfig config = new ApplicationConfig();
        config.load(new ByteArrayInputStream(xml.getBytes("UTF-8")), "UTF-8");
        return config;
    }

    public void testLoad() throws Exception {
        ApplicationConfig config = load(CONFIG);

        ActionDef open = config.getAction("OPEN");
        assertEquals("Open", open.getText());
        assertEquals("Open a file", open.getToolTips());
        // mod="CTRL,SHIFT" is combined into one mask, while key="O" becomes VK_O.
        assertEquals(InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK, open.getModifier());
        assertEquals(KeyEvent.VK_O, open.getKey());
        // The lowercase mnemonic f still maps to VK_F, and an action without a key attribute
        // reports VK_UNDEFINED.
        assertEquals(KeyEvent.VK_F, config.getAction("FILE").getMnemonic());
        assertEquals(KeyEvent.VK_UNDEFINED, config.getAction("FILE").getKey());

        // 定義のActionクラスが (ActionDef, Object) で生成され，定義の値を持つ
        Object target = new Object();
        // The definition's factory builds a TargetAction around the given target and copies the
        // definition's values onto it.
        Action action = open.getActionFactory().getAction(open, target);
        assertSame(target, ((TargetAction) action).target);
        assertEquals("Open", action.getValue(Action.NAME));
        assertEquals("Open a file", action.getValue(Action.SHORT_DESCRIPTION));
        assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK),
                action.getValue(Action.ACCELERATOR_KEY));
        assertEquals(KeyEvent.VK_O, action.getValue(Action.MNEMONIC_KEY));
        // クラスなしの定義でもラベルを持つActionになる
        ActionDef file = config.getAction("FILE");
        // A null target is accepted for a definition without a class.
        assertEquals("ファイル", file.getActionFactory().getAction(file, null).getValue(Action.NAME));

        MenuBar bar = config.getMenuBar("main");
        assertEquals(1, bar.getChildrenCount());
        Menu fileMenu = bar.get(0);
        // The menu has no target of its own, so it takes doc from the menubar, and its items
        // inherit doc unless they set one.
        assertEquals("doc", fileMenu.getTargetId());
        MenuItem[] items = fileMenu.getChildren();
        assertEquals(3, items.length);
        assertEquals("doc", items[0].getTargetId());
        assertTrue(items[1].isSeparator());
        // Index 2 because the separator counts as a child.
        Menu sub = (Menu) items[2];
        // 入れ子のメニューは自分のタグで指定したターゲットを保つ
        assertEquals("own", sub.getTargetId());
        assertEquals(MenuItem.CHECKBOX_BUTTON_MENUITEM, sub.get(0).getType());
        assertEquals("other", sub.get(0).getTargetId());
        assertEquals(MenuItem.RADIO_BUTTON_MENUITEM, sub.get(1).getType());
        // RADIO has no target attribute and inherits own from SUB, while CHECK keeps its own
        // other.
        assertEquals("own", sub.get(1).getTargetId());

        ToolBar tools = config.getToolBar("tools");
        // Three children: the button, the separator and the toggle button; the button takes tt
        // from the toolbar.
        assertEquals(3, tools.getChildrenCount());
        assertEquals(ToolBarItem.BUTTON, tools.get(0).getType());
        assertEquals("tt", tools.get(0).getTargetId());
        assertTrue(tools.get(1).isSeparator());
        assertEquals(ToolBarItem.TOGGLE_BUTTON, tools.get(2).getType());

        PopupMenu pop = config.getPopupMenu("pop");
        // Popup items keep the action id they name, and the separator again counts as a child.
        assertEquals("OPEN", pop.get(0).getId());
        assertTrue(pop.get(1).isSeparator());
    }

    public void testBadFiles() throws Exception {
        try {
            // An unknown Action class fails at load time, and the ParserException wraps another
            // ParserException as its cause.
            load("<config><action id=\"A\" action=\"no.such.Action\"/></config>");
            fail();
        } catch (ParserException e) {
            assertTrue(e.getCause() instanceof ParserException);
        }
        try {
            // A menuitem with no enclosing menu, menubar or popupmenu is rejected.
            load("<config><action id=\"A\"/><menuitem id=\"A\"/></config>");
            fail();
        } catch (ParserException e) {
            // 開いているメニューがない
        }
        try {
            // Defining the same toolbar id twice is refused.
            load("<config><toolbar id=\"t\"/><toolbar id=\"t\"/></config>");
            fail();
        } catch (ParserException e) {
            // リスナーの例外はパーサーが包んで投げる
            assertTrue(e.getCause() instanceof WidgetRuntimeException);
        }
    }
}

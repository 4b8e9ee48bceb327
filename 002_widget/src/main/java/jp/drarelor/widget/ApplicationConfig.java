/*
 * Keeps the menu bars, tool bars, popup menus and action definitions read from an XML
 * configuration, and maps key and modifier names to AWT codes. A load call detaches and clears the
 * previous widgets and actions, has the inner Loader register one handler per tag on an XMLParser,
 * runs the parse, and then notifies listeners with a type-0 event. The handlers share a stack of
 * open containers: menubar, menu and popupmenu tags push, "_menu" pops and attaches the finished
 * menu to its parent, and "_popupmenu" pops the popup. Items and menus without a target attribute
 * take the target of their enclosing container. Actions can later be added or replaced, and
 * removal is refused while any widget item still carries the action's id.
 */
package jp.drarelor.widget;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jp.drarelor.tarp.desktop.config.xml.Node;
import jp.drarelor.tarp.desktop.config.xml.ParserException;
import jp.drarelor.tarp.desktop.config.xml.TagEventAdapter;
import jp.drarelor.tarp.desktop.config.xml.XMLParser;
import jp.drarelor.widget.event.ApplicationConfigEvent;
import jp.drarelor.widget.event.ApplicationConfigListener;

public class ApplicationConfig {
	/**
	 * Maps the labels allowed in the comma-separated "mod" attribute to AWT InputEvent mask bits;
	 * parseModifier ORs the matching bits together, and the lookup is case-sensitive.
	 */
	public static Map<String, Integer> maskTable = new HashMap<String, Integer>();
	static {
		maskTable.put("SHIFT",
				new Integer(java.awt.event.InputEvent.SHIFT_MASK));
		maskTable.put("CTRL",
				new Integer(java.awt.event.InputEvent.CTRL_MASK));
		maskTable.put("META",
				new Integer(java.awt.event.InputEvent.META_MASK));
		maskTable.put("ALT",
				new Integer(java.awt.event.InputEvent.ALT_MASK));
	};
	/**
	 * Maps key names to KeyEvent virtual key codes. The action handler looks up the "key"
	 * attribute exactly as written, while parseMnemonic upper-cases its input first. In both
	 * places a name missing from the table falls back to VK_UNDEFINED.
	 */
	public static Map<String, Integer> keyTable;
	static {
		keyTable = new HashMap<String, Integer>();
		keyTable.put("ENTER", new Integer(java.awt.event.KeyEvent.VK_ENTER));
		keyTable.put("BACK_SPACE", new Integer(
				java.awt.event.KeyEvent.VK_BACK_SPACE));
		keyTable.put("TAB", new Integer(java.awt.event.KeyEvent.VK_TAB));
		keyTable.put("CANCEL", new Integer(java.awt.event.KeyEvent.VK_CANCEL));
		keyTable.put("CLEAR", new Integer(java.awt.event.KeyEvent.VK_CLEAR));
		keyTable.put("SHIFT", new Integer(java.awt.event.KeyEvent.VK_SHIFT));
		keyTable.put("CONTROL", new Integer(java.awt.event.KeyEvent.VK_CONTROL));
		keyTable.put("ALT", new Integer(java.awt.event.KeyEvent.VK_ALT));
		keyTable.put("PAUSE", new Integer(java.awt.event.KeyEvent.VK_PAUSE));
		keyTable
				.put("CAPS_LOCK", new Integer(java.awt.event.KeyEvent.VK_CAPS_LOCK));
		keyTable.put("ESCAPE", new Integer(java.awt.event.KeyEvent.VK_ESCAPE));
		keyTable.put("SPACE", new Integer(java.awt.event.KeyEvent.VK_SPACE));
		keyTable.put("PAGE_UP", new Integer(java.awt.event.KeyEvent.VK_PAGE_UP));
		keyTable
				.put("PAGE_DOWN", new Integer(java.awt.event.KeyEvent.VK_PAGE_DOWN));
		keyTable.put("END", new Integer(java.awt.event.KeyEvent.VK_END));
		keyTable.put("HOME", new Integer(java.awt.event.KeyEvent.VK_HOME));
		keyTable.put("LEFT", new Integer(java.awt.event.KeyEvent.VK_LEFT));
		keyTable.put("UP", new Integer(java.awt.event.KeyEvent.VK_UP));
		keyTable.put("RIGHT", new Integer(java.awt.event.KeyEvent.VK_RIGHT));
		keyTable.put("DOWN", new Integer(java.awt.event.KeyEvent.VK_DOWN));
		keyTable.put("COMMA", new Integer(java.awt.event.KeyEvent.VK_COMMA));
		keyTable.put("MINUS", new Integer(java.awt.event.KeyEvent.VK_MINUS));
		keyTable.put("PERIOD", new Integer(java.awt.event.KeyEvent.VK_PERIOD));
		keyTable.put("SLASH", new Integer(java.awt.event.KeyEvent.VK_SLASH));
		keyTable.put("0", new Integer(java.awt.event.KeyEvent.VK_0));
		keyTable.put("1", new Integer(java.awt.event.KeyEvent.VK_1));
		keyTable.put("2", new Integer(java.awt.event.KeyEvent.VK_2));
		keyTable.put("3", new Integer(java.awt.event.KeyEvent.VK_3));
		keyTable.put("4", new Integer(java.awt.event.KeyEvent.VK_4));
		keyTable.put("5", new Integer(java.awt.event.KeyEvent.VK_5));
		keyTable.put("6", new Integer(java.awt.event.KeyEvent.VK_6));
		keyTable.put("7", new Integer(java.awt.event.KeyEvent.VK_7));
		keyTable.put("8", new Integer(java.awt.event.KeyEvent.VK_8));
		keyTable.put("9", new Integer(java.awt.event.KeyEvent.VK_9));
		keyTable.put("SEMICOLON", new Integer(java.awt.event.KeyEvent.VK_SEMICOLON));
		keyTable.put("EQUALS", new Integer(java.awt.event.KeyEvent.VK_EQUALS));
		keyTable.put("A", new Integer(java.awt.event.KeyEvent.VK_A));
		keyTable.put("B", new Integer(java.awt.event.KeyEvent.VK_B));
		keyTable.put("C", new Integer(java.awt.event.KeyEvent.VK_C));
		keyTable.put("D", new Integer(java.awt.event.KeyEvent.VK_D));
		keyTable.put("E", new Integer(java.awt.event.KeyEvent.VK_E));
		keyTable.put("F", new Integer(java.awt.event.KeyEvent.VK_F));
		keyTable.put("G", new Integer(java.awt.event.KeyEvent.VK_G));
		keyTable.put("H", new Integer(java.awt.event.KeyEvent.VK_H));
		keyTable.put("I", new Integer(java.awt.event.KeyEvent.VK_I));
		keyTable.put("J", new Integer(java.awt.event.KeyEvent.VK_J));
		keyTable.put("K", new Integer(java.awt.event.KeyEvent.VK_K));
		keyTable.put("L", new Integer(java.awt.event.KeyEvent.VK_L));
		keyTable.put("M", new Integer(java.awt.event.KeyEvent.VK_M));
		keyTable.put("N", new Integer(java.awt.event.KeyEvent.VK_N));
		keyTable.put("O", new Integer(java.awt.event.KeyEvent.VK_O));
		keyTable.put("P", new Integer(java.awt.event.KeyEvent.VK_P));
		keyTable.put("Q", new Integer(java.awt.event.KeyEvent.VK_Q));
		keyTable.put("R", new Integer(java.awt.event.KeyEvent.VK_R));
		keyTable.put("S", new Integer(java.awt.event.KeyEvent.VK_S));
		keyTable.put("T", new Integer(java.awt.event.KeyEvent.VK_T));
		keyTable.put("U", new Integer(java.awt.event.KeyEvent.VK_U));
		keyTable.put("V", new Integer(java.awt.event.KeyEvent.VK_V));
		keyTable.put("W", new Integer(java.awt.event.KeyEvent.VK_W));
		keyTable.put("X", new Integer(java.awt.event.KeyEvent.VK_X));
		keyTable.put("Y", new Integer(java.awt.event.KeyEvent.VK_Y));
		keyTable.put("Z", new Integer(java.awt.event.KeyEvent.VK_Z));
		keyTable.put("OPEN_BRACKET", new Integer(
				java.awt.event.KeyEvent.VK_OPEN_BRACKET));
		keyTable.put("BACK_SLASH", new Integer(
				java.awt.event.KeyEvent.VK_BACK_SLASH));
		keyTable.put("CLOSE_BRACKET", new Integer(
				java.awt.event.KeyEvent.VK_CLOSE_BRACKET));
		keyTable.put("NUMPAD0", new Integer(java.awt.event.KeyEvent.VK_NUMPAD0));
		keyTable.put("NUMPAD1", new Integer(java.awt.event.KeyEvent.VK_NUMPAD1));
		keyTable.put("NUMPAD2", new Integer(java.awt.event.KeyEvent.VK_NUMPAD2));
		keyTable.put("NUMPAD3", new Integer(java.awt.event.KeyEvent.VK_NUMPAD3));
		keyTable.put("NUMPAD4", new Integer(java.awt.event.KeyEvent.VK_NUMPAD4));
		keyTable.put("NUMPAD5", new Integer(java.awt.event.KeyEvent.VK_NUMPAD5));
		keyTable.put("NUMPAD6", new Integer(java.awt.event.KeyEvent.VK_NUMPAD6));
		keyTable.put("NUMPAD7", new Integer(java.awt.event.KeyEvent.VK_NUMPAD7));
		keyTable.put("NUMPAD8", new Integer(java.awt.event.KeyEvent.VK_NUMPAD8));
		keyTable.put("NUMPAD9", new Integer(java.awt.event.KeyEvent.VK_NUMPAD9));
		keyTable.put("MULTIPLY", new Integer(java.awt.event.KeyEvent.VK_MULTIPLY));
		keyTable.put("ADD", new Integer(java.awt.event.KeyEvent.VK_ADD));
		// Both spellings are entries of their own, each bound to its own KeyEvent constant, so
		// either name works in a configuration.
		keyTable.put("SEPARATER", new Integer(java.awt.event.KeyEvent.VK_SEPARATER));
		keyTable
				.put("SEPARATOR", new Integer(java.awt.event.KeyEvent.VK_SEPARATOR));
		keyTable.put("SUBTRACT", new Integer(java.awt.event.KeyEvent.VK_SUBTRACT));
		keyTable.put("DECIMAL", new Integer(java.awt.event.KeyEvent.VK_DECIMAL));
		keyTable.put("DIVIDE", new Integer(java.awt.event.KeyEvent.VK_DIVIDE));
		keyTable.put("DELETE", new Integer(java.awt.event.KeyEvent.VK_DELETE));
		keyTable.put("NUM_LOCK", new Integer(java.awt.event.KeyEvent.VK_NUM_LOCK));
		keyTable.put("SCROLL_LOCK",
				new Integer(java.awt.event.KeyEvent.VK_SCROLL_LOCK));
		keyTable.put("F1", new Integer(java.awt.event.KeyEvent.VK_F1));
		keyTable.put("F2", new Integer(java.awt.event.KeyEvent.VK_F2));
		keyTable.put("F3", new Integer(java.awt.event.KeyEvent.VK_F3));
		keyTable.put("F4", new Integer(java.awt.event.KeyEvent.VK_F4));
		keyTable.put("F5", new Integer(java.awt.event.KeyEvent.VK_F5));
		keyTable.put("F6", new Integer(java.awt.event.KeyEvent.VK_F6));
		keyTable.put("F7", new Integer(java.awt.event.KeyEvent.VK_F7));
		keyTable.put("F8", new Integer(java.awt.event.KeyEvent.VK_F8));
		keyTable.put("F9", new Integer(java.awt.event.KeyEvent.VK_F9));
		keyTable.put("F10", new Integer(java.awt.event.KeyEvent.VK_F10));
		keyTable.put("F11", new Integer(java.awt.event.KeyEvent.VK_F11));
		keyTable.put("F12", new Integer(java.awt.event.KeyEvent.VK_F12));
		keyTable.put("F13", new Integer(java.awt.event.KeyEvent.VK_F13));
		keyTable.put("F14", new Integer(java.awt.event.KeyEvent.VK_F14));
		keyTable.put("F15", new Integer(java.awt.event.KeyEvent.VK_F15));
		keyTable.put("F16", new Integer(java.awt.event.KeyEvent.VK_F16));
		keyTable.put("F17", new Integer(java.awt.event.KeyEvent.VK_F17));
		keyTable.put("F18", new Integer(java.awt.event.KeyEvent.VK_F18));
		keyTable.put("F19", new Integer(java.awt.event.KeyEvent.VK_F19));
		keyTable.put("F20", new Integer(java.awt.event.KeyEvent.VK_F20));
		keyTable.put("F21", new Integer(java.awt.event.KeyEvent.VK_F21));
		keyTable.put("F22", new Integer(java.awt.event.KeyEvent.VK_F22));
		keyTable.put("F23", new Integer(java.awt.event.KeyEvent.VK_F23));
		keyTable.put("F24", new Integer(java.awt.event.KeyEvent.VK_F24));
		keyTable.put("PRINTSCREEN",
				new Integer(java.awt.event.KeyEvent.VK_PRINTSCREEN));
		keyTable.put("INSERT", new Integer(java.awt.event.KeyEvent.VK_INSERT));
		keyTable.put("HELP", new Integer(java.awt.event.KeyEvent.VK_HELP));
		keyTable.put("META", new Integer(java.awt.event.KeyEvent.VK_META));
		keyTable.put("BACK_QUOTE", new Integer(
				java.awt.event.KeyEvent.VK_BACK_QUOTE));
		keyTable.put("QUOTE", new Integer(java.awt.event.KeyEvent.VK_QUOTE));
		keyTable
				.put("KP_UP", new Integer(java.awt.event.KeyEvent.VK_KP_UP));
		keyTable.put("KP_DOWN", new Integer(java.awt.event.KeyEvent.VK_KP_DOWN));
		keyTable.put("KP_LEFT", new Integer(java.awt.event.KeyEvent.VK_KP_LEFT));
		keyTable.put("KP_RIGHT",
				new Integer(java.awt.event.KeyEvent.VK_KP_RIGHT));
		keyTable.put("DEAD_GRAVE",
				new Integer(java.awt.event.KeyEvent.VK_DEAD_GRAVE));
		keyTable.put("DEAD_ACUTE",
				new Integer(java.awt.event.KeyEvent.VK_DEAD_ACUTE));
		keyTable.put("DEAD_CIRCUMFLEX", new Integer(
				java.awt.event.KeyEvent.VK_DEAD_CIRCUMFLEX));
		keyTable.put("DEAD_TILDE", new Integer(
				java.awt.event.KeyEvent.VK_DEAD_TILDE));
		keyTable.put("DEAD_MACRON", new Integer(
				java.awt.event.KeyEvent.VK_DEAD_MACRON));
		keyTable.put("DEAD_BREVE", new Integer(
				java.awt.event.KeyEvent.VK_DEAD_BREVE));
		keyTable.put("DEAD_ABOVEDOT", new Integer(
				java.awt.event.KeyEvent.VK_DEAD_ABOVEDOT));
		keyTable.put("DEAD_DIAERESIS", new Integer(
				java.awt.event.KeyEvent.VK_DEAD_DIAERESIS));
		keyTable.put("DEAD_ABOVERING", new Integer(
				java.awt.event.KeyEvent.VK_DEAD_ABOVERING));
		keyTable.put("DEAD_DOUBLEACUTE", new Integer(
				java.awt.event.KeyEvent.VK_DEAD_DOUBLEACUTE));
		keyTable.put("DEAD_CARON", new Integer(
				java.awt.event.KeyEvent.VK_DEAD_CARON));
		keyTable.put("DEAD_CEDILLA", new Integer(
				java.awt.event.KeyEvent.VK_DEAD_CEDILLA));
		keyTable.put("DEAD_OGONEK", new Integer(
				java.awt.event.KeyEvent.VK_DEAD_OGONEK));
		keyTable.put("DEAD_IOTA", new Integer(
				java.awt.event.KeyEvent.VK_DEAD_IOTA));
		keyTable.put("DEAD_VOICED_SOUND", new Integer(
				java.awt.event.KeyEvent.VK_DEAD_VOICED_SOUND));
		keyTable.put("DEAD_SEMIVOICED_SOUND", new Integer(
				java.awt.event.KeyEvent.VK_DEAD_SEMIVOICED_SOUND));
		keyTable.put("AMPERSAND", new Integer(
				java.awt.event.KeyEvent.VK_AMPERSAND));
		keyTable.put("ASTERISK", new Integer(
				java.awt.event.KeyEvent.VK_ASTERISK));
		keyTable.put("QUOTEDBL", new Integer(
				java.awt.event.KeyEvent.VK_QUOTEDBL));
		keyTable.put("LESS", new Integer(java.awt.event.KeyEvent.VK_LESS));
		keyTable.put("GREATER", new Integer(java.awt.event.KeyEvent.VK_GREATER));
		keyTable.put("BRACELEFT",
				new Integer(java.awt.event.KeyEvent.VK_BRACELEFT));
		keyTable.put("BRACERIGHT", new Integer(
				java.awt.event.KeyEvent.VK_BRACERIGHT));
		keyTable.put("AT", new Integer(java.awt.event.KeyEvent.VK_AT));
		keyTable.put("COLON", new Integer(java.awt.event.KeyEvent.VK_COLON));
		keyTable.put("CIRCUMFLEX", new Integer(
				java.awt.event.KeyEvent.VK_CIRCUMFLEX));
		keyTable.put("DOLLAR", new Integer(java.awt.event.KeyEvent.VK_DOLLAR));
		keyTable.put("EURO_SIGN", new Integer(
				java.awt.event.KeyEvent.VK_EURO_SIGN));
		keyTable.put("EXCLAMATION_MARK", new Integer(
				java.awt.event.KeyEvent.VK_EXCLAMATION_MARK));
		keyTable.put("INVERTED_EXCLAMATION_MARK", new Integer(
				java.awt.event.KeyEvent.VK_INVERTED_EXCLAMATION_MARK));
		keyTable.put("LEFT_PARENTHESIS", new Integer(
				java.awt.event.KeyEvent.VK_LEFT_PARENTHESIS));
		keyTable.put("NUMBER_SIGN", new Integer(
				java.awt.event.KeyEvent.VK_NUMBER_SIGN));
		keyTable.put("PLUS", new Integer(java.awt.event.KeyEvent.VK_PLUS));
		keyTable.put("RIGHT_PARENTHESIS", new Integer(
				java.awt.event.KeyEvent.VK_RIGHT_PARENTHESIS));
		keyTable.put("UNDERSCORE", new Integer(
				java.awt.event.KeyEvent.VK_UNDERSCORE));
		keyTable.put("FINAL", new Integer(java.awt.event.KeyEvent.VK_FINAL));
		keyTable.put("CONVERT", new Integer(java.awt.event.KeyEvent.VK_CONVERT));
		keyTable.put("NONCONVERT", new Integer(
				java.awt.event.KeyEvent.VK_NONCONVERT));
		keyTable.put("ACCEPT", new Integer(java.awt.event.KeyEvent.VK_ACCEPT));
		keyTable.put("MODECHANGE", new Integer(
				java.awt.event.KeyEvent.VK_MODECHANGE));
		keyTable.put("KANA", new Integer(java.awt.event.KeyEvent.VK_KANA));
		keyTable.put("KANJI", new Integer(java.awt.event.KeyEvent.VK_KANJI));
		keyTable.put("ALPHANUMERIC", new Integer(
				java.awt.event.KeyEvent.VK_ALPHANUMERIC));
		keyTable.put("KATAKANA", new Integer(
				java.awt.event.KeyEvent.VK_KATAKANA));
		keyTable.put("HIRAGANA", new Integer(java.awt.event.KeyEvent.VK_HIRAGANA));
		keyTable.put("FULL_WIDTH", new Integer(
				java.awt.event.KeyEvent.VK_FULL_WIDTH));
		keyTable.put("HALF_WIDTH", new Integer(
				java.awt.event.KeyEvent.VK_HALF_WIDTH));
		keyTable.put("ROMAN_CHARACTERS", new Integer(
				java.awt.event.KeyEvent.VK_ROMAN_CHARACTERS));
		keyTable.put("ALL_CANDIDATES", new Integer(
				java.awt.event.KeyEvent.VK_ALL_CANDIDATES));
		keyTable.put("PREVIOUS_CANDIDATE", new Integer(
				java.awt.event.KeyEvent.VK_PREVIOUS_CANDIDATE));
		keyTable.put("CODE_INPUT", new Integer(
				java.awt.event.KeyEvent.VK_CODE_INPUT));
		keyTable.put("JAPANESE_KATAKANA", new Integer(
				java.awt.event.KeyEvent.VK_JAPANESE_KATAKANA));
		keyTable.put("JAPANESE_HIRAGANA", new Integer(
				java.awt.event.KeyEvent.VK_JAPANESE_HIRAGANA));
		keyTable.put("JAPANESE_ROMAN", new Integer(
				java.awt.event.KeyEvent.VK_JAPANESE_ROMAN));
		keyTable.put("KANA_LOCK",
				new Integer(java.awt.event.KeyEvent.VK_KANA_LOCK));
		keyTable.put("INPUT_METHOD_ON_OFF", new Integer(
				java.awt.event.KeyEvent.VK_INPUT_METHOD_ON_OFF));
		keyTable.put("CUT", new Integer(java.awt.event.KeyEvent.VK_CUT));
		keyTable.put("COPY", new Integer(java.awt.event.KeyEvent.VK_COPY));
		keyTable.put("PASTE", new Integer(java.awt.event.KeyEvent.VK_PASTE));
		keyTable.put("UNDO", new Integer(java.awt.event.KeyEvent.VK_UNDO));
		keyTable.put("AGAIN", new Integer(java.awt.event.KeyEvent.VK_AGAIN));
		keyTable.put("FIND", new Integer(java.awt.event.KeyEvent.VK_FIND));
		keyTable.put("PROPS", new Integer(java.awt.event.KeyEvent.VK_PROPS));
		keyTable.put("STOP", new Integer(java.awt.event.KeyEvent.VK_STOP));
		keyTable.put("COMPOSE", new Integer(java.awt.event.KeyEvent.VK_COMPOSE));
		keyTable.put("ALT_GRAPH", new Integer(
				java.awt.event.KeyEvent.VK_ALT_GRAPH));
		// Writing "UNDEFINED" explicitly gives the same code that any unknown name falls back to.
		keyTable
				.put("UNDEFINED", new Integer(java.awt.event.KeyEvent.VK_UNDEFINED));
	}

	/**
	 * ローダー・クラス.
	 */
	private class Loader {
		/**
		 * The toolbar opened most recently; button and togglebutton handlers add to whatever this
		 * holds, so their tags depend on a toolbar tag having come earlier in the document.
		 */
		private ToolBar toolBar;
		/**
		 * Kept so load() can start the parse only after every handler below is registered.
		 */
		private XMLParser parser;

		/**
		 * Registers the handlers only; nothing is built until load() runs the parse, which calls
		 * the handlers in document order. Each handler writes into the enclosing configuration's
		 * tables and action list through its create methods.
		 */
		public Loader(XMLParser parser) {
			parser.addTagEventListener("action", new TagEventAdapter() {
				public void action(Node node) throws ParserException {
					String id = node.getString("id");
					String text = node.getString("text");
					String tips = node.getString("tips");
					String mod = node.getString("mod");
					String key = node.getString("key");
					String mnemonic = node.getString("mnemonic");
					String icon = node.getString("icon");
					String action = node.getString("action");

					// For example mod "CTRL,SHIFT" gives CTRL_MASK | SHIFT_MASK, while the key is
					// matched case-sensitively, so "a" finds nothing and becomes VK_UNDEFINED.
					int modCode = parseModifier(mod);
					Integer keyValue = keyTable.get(key);
					if (keyValue == null) {
						keyValue = new Integer(java.awt.event.KeyEvent.VK_UNDEFINED);
					}
					// Unlike the key, the mnemonic is upper-cased first, so "s" yields VK_S.
					int mnemonicCode = parseMnemonic(mnemonic);

					ActionDef actionDef = new ActionDef(id);
					actionDef.setText(text);
					actionDef.setToolTips(tips);
					actionDef.setModifier(modCode);
					actionDef.setKey(keyValue.intValue());
					actionDef.setMnemonic(mnemonicCode);
					actionDef.setIcon(icon);

					// The class is resolved only for a non-empty action attribute; otherwise null
					// goes to the factory. A class loader set on the configuration takes priority
					// over Class.forName, and a missing class becomes a ParserException that stops
					// the whole parse.
					java.lang.Class actionClass = null;
					if (action != null && action.length() > 0) {
						try {
							ClassLoader cl = classLoader;
							if (cl == null) {
								actionClass = java.lang.Class.forName(action);
							} else {
								actionClass = cl.loadClass(action);
							}
						} catch (java.lang.ClassNotFoundException e) {
							throw new ParserException(e);
						}
					}
					actionDef.setActionFactory(new DefaultActionFactory(actionClass));

					actions.add(actionDef);
				}
			});

			// Shared by all menu handlers; the top is the innermost container still open. Menubar
			// and popupmenu tags push roots, menu tags push nested menus, and the closing handlers
			// pop them.
			final java.util.Stack<WidgetItem> menuStack = new java.util.Stack<WidgetItem>();
			parser.addTagEventListener("menubar", new TagEventAdapter() {
				public void action(Node node) throws ParserException {
					String id = node.getString("id");
					String targetId = node.getString("target");

					// createMenuBar registers the bar in the menu bar table at once and throws
					// WidgetRuntimeException if the id is already present.
					MenuBar menuBar = createMenuBar(id);
					if (targetId != null) {
						menuBar.setTargetId(targetId);
					}
					menuStack.push(menuBar);
				}
			});

			// A menu is not registered in any table; it is reachable only after its closing tag
			// adds it to its parent. Without a target it copies the target of the stack top at
			// opening time, and a menu tag outside any container finds an empty stack, where peek
			// throws EmptyStackException.
			parser.addTagEventListener("menu", new TagEventAdapter() {
				public void action(Node node) throws ParserException {
					String id = node.getString("id");
					String targetId = node.getString("target");

					Menu menu = createMenu(id);
					if (targetId != null) {
						menu.setTargetId(targetId);
					} else {
						// 親メニューからターゲットIDを継承し、セットする
						WidgetItem parentItem = menuStack.peek();
						menu.setTargetId(parentItem.getTargetId());
					}
					menuStack.push(menu);
				}
			});
			parser.addTagEventListener("_menu", new TagEventAdapter() {
				public void action(Node node) throws ParserException {
					// Pops the finished menu; the stack then must still hold its container,
					// otherwise the menu had nowhere to go and parsing fails.
					Menu menu = (Menu)menuStack.pop();
					if (menuStack.isEmpty()) {
						// メニューがないのにMenuItem指定されたのはNG
						throw new ParserException(
								"Invalid configuration: menuitem's parent not found");
					}
					WidgetItem parentItem = menuStack.peek();
					// A nested menu goes into its parent Menu, a top-level one into the MenuBar;
					// only these two parent kinds take the menu in this handler.
					if (parentItem instanceof Menu) {
						Menu parent = (Menu)menuStack.peek();
						// Closing a nested menu copies the parent's target onto it only when it
						// has none, keeping a target the menu's own tag set when it opened.
						if (menu.getTargetId() == null) {
							menu.setTargetId(parent.getTargetId());
						}
						parent.add(menu);
					} else if (parentItem instanceof MenuBar) {
						MenuBar menuBar = (MenuBar)menuStack.peek();
						menuBar.add(menu);
					}
				}
			});

			// An id of "-" adds a separator to the top container instead of creating an item. The
			// stack top is cast to Menu, so the cast fails when the top is some other container
			// type.
			parser.addTagEventListener("menuitem", new TagEventAdapter() {
				public void action(Node node) throws ParserException {
					String id = node.getString("id");
					Menu parent = (Menu)menuStack.peek();
					if ("-".equals(id)) {
						parent.addSeparator();
					} else {
						String targetId = node.getString("target");
						// createMenuItem only builds the item; it registers nothing, unlike
						// createMenuBar.
						MenuItem menuItem = createMenuItem(id);
						if (targetId != null) {
							menuItem.setTargetId(targetId);
						} else {
							// 親メニューからターゲットIDを継承し、セットする
							menuItem.setTargetId(parent.getTargetId());
						}
						parent.add(menuItem);
					}
				}
			});
			// Same inheritance rule as menuitem, but there is no "-" check here, so that id
			// produces an ordinary check box item.
			parser.addTagEventListener("checkboxitem", new TagEventAdapter() {
				public void action(Node node) throws ParserException {
					String id = node.getString("id");
					String targetId = node.getString("target");
					MenuItem menuItem = createCheckBoxButtonMenuItem(id);
					Menu parent = (Menu)menuStack.peek();
					if (targetId != null) {
						menuItem.setTargetId(targetId);
					} else {
						// 親メニューからターゲットIDを継承し、セットする
						menuItem.setTargetId(parent.getTargetId());
					}
					parent.add(menuItem);
				}
			});
			// Built like a check box item but of the radio button type; grouping of radio items is
			// not done in this handler.
			parser.addTagEventListener("radioitem", new TagEventAdapter() {
				public void action(Node node) throws ParserException {
					String id = node.getString("id");
					String targetId = node.getString("target");
					MenuItem menuItem = createRadioButtonMenuItem(id);
					Menu parent = (Menu)menuStack.peek();
					if (targetId != null) {
						menuItem.setTargetId(targetId);
					} else {
						// 親メニューからターゲットIDを継承し、セットする
						menuItem.setTargetId(parent.getTargetId());
					}
					parent.add(menuItem);
				}
			});

			// Toolbars do not use the menu stack; each toolbar tag replaces the current toolbar
			// field, so following buttons go to the newest one, and the toolbar is registered in
			// the toolbar table by createToolBar.
			parser.addTagEventListener("toolbar", new TagEventAdapter() {
				public void action(Node node) throws ParserException {
					String id = node.getString("id");
					toolBar = createToolBar(id);
					String targetId = node.getString("target");
					if (targetId != null) {
						toolBar.setTargetId(targetId);
					}
				}
			});
			parser.addTagEventListener("button", new TagEventAdapter() {
				public void action(Node node) throws ParserException {
					String id = node.getString("id");
					String targetId = node.getString("target");
					if (id.equals("-")) {
						// separator
						toolBar.addSeparator();
					} else {
						// The item is built with its constructor rather than createToolBarItem;
						// with no target it takes the toolbar's target, which may itself be unset.
						ToolBarItem item = new ToolBarItem(ToolBarItem.BUTTON, id);
						if (targetId != null) {
							item.setTargetId(targetId);
						} else {
							// 親メニューからターゲットIDを継承し、セットする
							item.setTargetId(toolBar.getTargetId());
						}
						toolBar.add(item);
					}
				}
			});

			parser.addTagEventListener("togglebutton", new TagEventAdapter() {
				public void action(Node node) throws ParserException {
					String id = node.getString("id");
					String targetId = node.getString("target");
					if (id.equals("-")) {
						// separator
						toolBar.addSeparator();
					} else {
						// Same as the button handler except for the TOGGLE_BUTTON type.
						ToolBarItem item = new ToolBarItem(ToolBarItem.TOGGLE_BUTTON, id);
						if (targetId != null) {
							item.setTargetId(targetId);
						} else {
							// 親からターゲットIDを継承し、セットする
							item.setTargetId(toolBar.getTargetId());
						}
						toolBar.add(item);
					}
				}
			});

			parser.addTagEventListener("popupmenu", new TagEventAdapter() {
				public void action(Node node) throws ParserException {
					String id = node.getString("id");
					// Registered in the popup table and pushed, so menu, menuitem and other item
					// tags inside it see it as their container.
					PopupMenu popupMenu = createPopupMenu(id);
					String targetId = node.getString("target");
					if (targetId != null) {
						popupMenu.setTargetId(targetId);
					}
					menuStack.push(popupMenu);
				}
			});
			parser.addTagEventListener("_popupmenu", new TagEventAdapter() {
				public void action(Node node) throws ParserException {
					// Pops only when a popup is on top, so an unbalanced document leaves a
					// still-open menu on the stack rather than removing it here.
					if (menuStack.peek() instanceof PopupMenu) {
						menuStack.pop();
					}
				}
			});
			this.parser = parser;
		};

		public void load() throws IOException, ParserException {
			// All handlers fire from inside this call; parser exceptions and ParserExceptions
			// thrown by handlers propagate to the caller.
			parser.parse();
		}
	}

	/**
	 * Splits on commas only, without trimming, so "CTRL, SHIFT" yields the token " SHIFT", which
	 * matches nothing and is ignored. Unknown labels are skipped and a null input gives 0; for
	 * example "CTRL,ALT" returns CTRL_MASK | ALT_MASK.
	 */
	public static int parseModifier(String mod) {
		int modCode = 0;
		if (mod != null) {
			java.util.StringTokenizer tokenizer = new java.util.StringTokenizer(
					mod, ",");
			while (tokenizer.hasMoreTokens()) {
				String modLabel = tokenizer.nextToken();
				Integer modValue = maskTable.get(modLabel);
				if (modValue != null) {
					modCode = modCode | modValue.intValue();
				}
			}
		}
		return modCode;
	}

	/**
	 * The name is upper-cased before lookup, so "x" gives VK_X and "f1" gives VK_F1. A null, empty
	 * or unknown name gives VK_UNDEFINED.
	 */
	public static int parseMnemonic(String mnemonic) {
		Integer mnemonicCode = null;
		if (mnemonic != null && mnemonic.length() > 0) {
			mnemonicCode = keyTable.get(mnemonic.toUpperCase());
		}
		if (mnemonicCode == null) {
			mnemonicCode = new Integer(java.awt.event.KeyEvent.VK_UNDEFINED);
		}
		return mnemonicCode.intValue();
	}

	/**
	 * Holds the action definitions; the table is given this configuration when it is constructed.
	 */
	private ActionDefTable actions = new ActionDefTable(this);
	/**
	 * Only top-level containers are kept in these three tables, each keyed by its id; menus and
	 * items live inside their containers.
	 */
	private Map<String, MenuBar> menuBarTable = new HashMap<String, MenuBar>();
	private Map<String, ToolBar> toolBarTable = new HashMap<String, ToolBar>();
	private Map<String, PopupMenu> popupMenuTable = new HashMap<String, PopupMenu>();

	// For maintaining this config source URL
	private java.net.URL sourceURL = null;

	/**
	 * Receives ApplicationConfigListener registrations for fireApplicationConfigEvent.
	 */
	private javax.swing.event.EventListenerList listenerList = new javax.swing.event.EventListenerList();
	/**
	 * Seeded from the current time; used only to generate action ids.
	 */
	private java.util.Random random = new java.util.Random(System
			.currentTimeMillis());

	/**
	 * Passes a null class loader, which replaces any loader set earlier, so action classes are
	 * then resolved with Class.forName.
	 */
	public void load(java.io.InputStream is, String encoding)
			throws IOException, ParserException {
		load(is, encoding, null);
	}

	public ApplicationConfig() {
	}

	/**
	 * Read by the action handler when resolving action classes; null means Class.forName is used.
	 */
	private ClassLoader classLoader;

	/**
	 * クラスローダーの指定.
	 */
	public void setClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	/**
	 * クラスローダーを返す.
	 * @return クラスローダー
	 */
	public ClassLoader getClassLoader() {
		return this.classLoader;
	}

	public void load(java.io.InputStream is, String encoding, ClassLoader classLoader)
			throws IOException, ParserException {
		// The loader is stored before parsing because the action handler reads it while tags are
		// processed.
		setClassLoader(classLoader);
		XMLParser parser = new XMLParser(is, encoding);

		// Clear items in ApplicationConfig
		releaseWidgetItems(getToolBars());
		releaseWidgetItems(getMenuBars());
		releaseWidgetItems(getPopupMenus());
		actions.clear();
		toolBarTable.clear();
		menuBarTable.clear();
		popupMenuTable.clear();

		// If parsing throws, the tables keep whatever was built before the failure and no event is
		// fired.
		new Loader(parser).load();

		// イベントのリスナーへの通知
		fireApplicationConfigEvent(new ApplicationConfigEvent(this, 0));
	}

	/**
	 * Only the given top-level containers are detached; their children are not visited here.
	 */
	private void releaseWidgetItems(WidgetItem[] items) {
		for (int i = 0; i < items.length; i++) {
			items[i].setApplicationConfig(null);
		}
	}

	public void addApplicationConfigListener(ApplicationConfigListener listener) {
		listenerList.add(ApplicationConfigListener.class, listener);
	}

	public void removeApplicationConfigListener(
			ApplicationConfigListener listener) {
		listenerList.remove(ApplicationConfigListener.class, listener);
	}

	/**
	 * Dispatches on the event type: 0 reload, 1 to 3 action appended, removed and changed, 4 to 6
	 * item appended, removed and changed. Any other type reaches no listener. getListeners returns
	 * a new array, so listeners added or removed during dispatch do not change the current round.
	 */
	protected void fireApplicationConfigEvent(ApplicationConfigEvent event) {
		ApplicationConfigListener[] listeners = listenerList
				.getListeners(ApplicationConfigListener.class);
		switch (event.getType()) {
		case 0:
			for (int i = 0; i < listeners.length; i++) {
				listeners[i].configReloaded(event);
			}
			break;
		case 1:
			for (int i = 0; i < listeners.length; i++) {
				listeners[i].actionApppended(event);
			}
			break;
		case 2:
			for (int i = 0; i < listeners.length; i++) {
				listeners[i].actionRemoved(event);
			}
			break;
		case 3:
			for (int i = 0; i < listeners.length; i++) {
				listeners[i].actionChanged(event);
			}
			break;
		case 4:
			for (int i = 0; i < listeners.length; i++) {
				listeners[i].itemApppended(event);
			}
			break;
		case 5:
			for (int i = 0; i < listeners.length; i++) {
				listeners[i].itemRemoved(event);
			}
			break;
		case 6:
			for (int i = 0; i < listeners.length; i++) {
				listeners[i].itemChanged(event);
			}
			break;
		}
	}

	/**
	 * Only stored; no load method in this class sets or reads it.
	 */
	public void setSourceURL(java.net.URL url) {
		sourceURL = url;
	}

	public java.net.URL getSourceURL() {
		return sourceURL;
	}

	/**
	 * Delegates to the action table; neither this nor setAction fires a listener event.
	 */
	public void addAction(ActionDef actionDef) {
		getActionDefTable().add(actionDef);
	}

	public void setAction(ActionDef actionDef) {
		getActionDefTable().set(actionDef);
	}

	/**
	 * Searches every toolbar, menu bar and popup tree; if any non-root item carries this id, the
	 * action stays and WidgetRuntimeException is thrown. For example a menu item with id "open"
	 * blocks removing action "open".
	 */
	public void removeAction(String id) {
		// remove条件チェック
		if (checkExistsActionID(getToolBars(), id) ||
				checkExistsActionID(getMenuBars(), id) ||
				checkExistsActionID(getPopupMenus(), id)) {
			throw new WidgetRuntimeException("Couldn't remove using action definition:" + id);
		}

		getActionDefTable().remove(id);
	}

	/**
	 * Root containers are skipped in the id comparison because their ids name the container, not
	 * an action, but their children are still searched. Recursion descends through every
	 * WidgetContainer, so nested menus are covered to any depth.
	 */
	protected boolean checkExistsActionID(WidgetItem[] items, String actionId) {
		for (int i = 0; i < items.length; i++) {
			if (! items[i].isRoot() && actionId.equals(items[i].getId())) {
				return true;
			}
			if (items[i] instanceof WidgetContainer<?>) {
				WidgetContainer<?> container = (WidgetContainer<?>) items[i];
				if (checkExistsActionID(container.getChildren(), actionId)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checks by the definition's id, with the same refusal rule as the string overload.
	 */
	public void removeAction(ActionDef actionDef) {
		removeAction(actionDef.getId());
	}

	public java.util.Set<String> getActionIDSet() {
		return getActionDefTable().getActionIDSet();
	}

	public ActionDef getAction(String id) {
		return getActionDefTable().get(id);
	}

	protected ActionDefTable getActionDefTable() {
		return actions;
	}

	/**
	 * Returns a new array built from the table's values, so changing the array does not change the
	 * table; the order follows the HashMap, not the order of creation.
	 */
	public ToolBar[] getToolBars() {
		java.util.Collection<ToolBar> toolBarSet = toolBarTable.values();
		return toolBarSet.toArray(new ToolBar[toolBarSet.size()]);
	}

	public MenuBar[] getMenuBars() {
		java.util.Collection<MenuBar> menuBarSet = menuBarTable.values();
		return menuBarSet.toArray(new MenuBar[menuBarSet.size()]);
	}

	public PopupMenu[] getPopupMenus() {
		java.util.Collection<PopupMenu> popupMenuSet = popupMenuTable.values();
		return popupMenuSet.toArray(new PopupMenu[popupMenuSet
				.size()]);
	}

	public ToolBar getToolBar(String id) {
		return toolBarTable.get(id);
	}

	/**
	 * Registers the new toolbar immediately, so a duplicate id throws before the caller receives
	 * an object.
	 */
	public ToolBar createToolBar(String id) {
		ToolBar toolBar = new ToolBar(id);
		addToolBar(toolBar);
		return toolBar;
	}

	/**
	 * The id is checked before anything is stored, so a failed add leaves the table and the
	 * toolbar's configuration unchanged.
	 */
	public void addToolBar(ToolBar toolBar) {
		String id = toolBar.getId();
		if (toolBarTable.containsKey(id)) {
			throw new WidgetRuntimeException("conflicted id: " + id);
		}
		toolBarTable.put(id, toolBar);
		toolBar.setApplicationConfig(this);
	}

	/**
	 * Builds an item only; the caller must add it to a toolbar.
	 */
	public ToolBarItem createToolBarItem(String type, String id) {
		return new ToolBarItem(type, id);
	}

	/**
	 * Separators carry a null id, so they never match an action id during removal checks.
	 */
	public ToolBarItem createToolBarSeparator() {
		return new ToolBarItem(ToolBarItem.SEPARATOR, null);
	}

	public MenuBar getMenuBar(String id) {
		return menuBarTable.get(id);
	}

	public MenuBar createMenuBar(String id) {
		MenuBar menuBar = new MenuBar(id);
		addMenuBar(menuBar);
		return menuBar;
	}

	public void addMenuBar(MenuBar menuBar) {
		String id = menuBar.getId();
		if (menuBarTable.containsKey(id)) {
			throw new WidgetRuntimeException("conflicted id: " + id);
		}
		menuBarTable.put(id, menuBar);
		menuBar.setApplicationConfig(this);
	}

	/**
	 * Builds an item only; the caller must add it to a menu.
	 */
	public MenuItem createMenuItem(String type, String id) {
		return new MenuItem(type, id);
	}

	public MenuItem createMenuItem(String id) {
		return new MenuItem(MenuItem.MENUITEM, id);
	}

	public MenuItem createMenuSeparator() {
		return new MenuItem(MenuItem.SEPARATOR, null);
	}

	public MenuItem createCheckBoxButtonMenuItem(String id) {
		return new MenuItem(MenuItem.CHECKBOX_BUTTON_MENUITEM, id);
	}

	public MenuItem createRadioButtonMenuItem(String id) {
		return new MenuItem(MenuItem.RADIO_BUTTON_MENUITEM, id);
	}

	/**
	 * Unlike the creators of menu bars, toolbars and popups, this registers nothing in a table.
	 */
	public Menu createMenu(String id) {
		return new Menu(id);
	}

	public PopupMenu getPopupMenu(String id) {
		return popupMenuTable.get(id);
	}

	/**
	 * Registers the popup immediately, with the same duplicate-id rule as addPopupMenu.
	 */
	public PopupMenu createPopupMenu(String id) {
		PopupMenu popupMenu = new PopupMenu(id);
		addPopupMenu(popupMenu);
		return popupMenu;
	}

	/**
	 * Same check-then-store order as addToolBar, so a conflicting id leaves the table unchanged.
	 */
	public void addPopupMenu(PopupMenu popupMenu) {
		String id = popupMenu.getId();
		if (popupMenuTable.containsKey(id)) {
			throw new WidgetRuntimeException("conflicted id: " + id);
		}
		popupMenuTable.put(id, popupMenu);
		popupMenu.setApplicationConfig(this);
	}

	/**
	 * New Random Action ID Generator.
	 *
	 * @param prefixStr prefix String
	 * @return New Action ID String what not exist in action definitions
	 */
	public String getNewRandomActionID(String prefixStr) {
		// Appends eight hex digits from four random bytes and retries until the action table has
		// no such id; for example prefix "act" may give "act0A3FFE12".
		String id = prefixStr + genRandomHexString(4);
		while (actions.containsId(id)) {
			id = prefixStr + genRandomHexString(4);
		}
		return id;
	}

	/**
	 * For generating hex String on random.
	 * @param length Number of random bytes; the result has two hex digits per byte
	 * @return Generated Hex String
	 */
	private String genRandomHexString(int length) {
		byte[] numbers = new byte[length];
		random.nextBytes(numbers);
		StringBuffer buffer = new StringBuffer(numbers.length * 2);
		for (int i = 0; i < numbers.length; i++) {
			// Masking turns the signed byte into 0 to 255; byte -1 becomes 255, which is written
			// as "FF".
			int num = numbers[i] & 0xFF;
			// Values below 16 get a leading zero so every byte gives exactly two digits; 10
			// becomes "0A", not "A".
			if (num < 0x10) {
				buffer.append('0');
			}
			buffer.append(Integer.toHexString(num).toUpperCase());
		}
		return buffer.toString();
	}
}

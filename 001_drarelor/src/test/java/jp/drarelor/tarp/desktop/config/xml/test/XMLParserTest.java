/*
 * Checks that XMLParser builds a node tree with decoded attribute and text entities, keeps
 * whitespace-only text out of the tree while still reporting it to listeners, and names the line
 * of a mismatched closing tag.
 */
package jp.drarelor.tarp.desktop.config.xml.test;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import jp.drarelor.tarp.desktop.config.xml.Node;
import jp.drarelor.tarp.desktop.config.xml.ParserException;
import jp.drarelor.tarp.desktop.config.xml.TagEventAdapter;
import jp.drarelor.tarp.desktop.config.xml.TextNode;
import jp.drarelor.tarp.desktop.config.xml.XMLParser;

import junit.framework.TestCase;

public class XMLParserTest extends TestCase {

	private static XMLParser parser(String xml) throws Exception {
		return new XMLParser(new ByteArrayInputStream(xml.getBytes("UTF-8")), "UTF-8");
	}

	public void testTreeAndEvents() throws Exception {
		XMLParser parser = parser("<?xml version=\"1.0\"?>\n<!-- コメント -->\n"
				+ "<a x=\"1 &amp; 2\" y='&quot;q&quot;'>\n  <b/>\n  テキスト &lt;ok&gt;\n</a>\n");
		final List<String> events = new ArrayList<String>();
		parser.addTagEventListener("*", new TagEventAdapter() {
			public void action(Node node) {
				events.add(node.getName() + "@" + node.getLineNumber());
			}
		});
		Node root = parser.parse();

		assertEquals(1, root.getChildren().size());
		Node a = root.getChildren().get(0);
		assertEquals("a", a.getName());
		assertEquals("1 & 2", a.getString("x"));
		assertEquals("\"q\"", a.getString("y"));
		assertNull(a.getString("z"));
		// 空白だけのテキストは木に加わらない
		assertEquals(2, a.getChildren().size());
		assertEquals("b", a.getChildren().get(0).getName());
		assertEquals("テキスト <ok>", ((TextNode)a.getChildren().get(1)).getText());
		// 閉じタグのリスナーには開きタグのノードが渡される
		assertEquals("[__TEXT__@2, __TEXT__@3, a@3, __TEXT__@4, b@4, b@4, __TEXT__@6, a@3, __TEXT__@7]", events.toString());
	}

	public void testMismatchedTagGivesLine() throws Exception {
		try {
			parser("<a>\n<b>\n</a>\n").parse();
			fail();
		}
		catch (ParserException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("3:"));
		}
	}
}

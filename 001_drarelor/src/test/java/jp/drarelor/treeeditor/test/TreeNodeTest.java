/*
 * Tests TreeNode child numbering, listener notifications and cell removal, and provides a static
 * HandleColor comparison for other tests. Listener events are collected by TreeNodeObserver. As
 * the assertions read them, an event's parameters are the source node, the property name and the
 * old value.
 */
package jp.drarelor.treeeditor.test;

import jp.drarelor.treeeditor.Metadata;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeListener;
import jp.drarelor.treeeditor.config.HandleColor;

import junit.framework.TestCase;

/**
 * {@link TreeNode}のテスト。
 */
public class TreeNodeTest extends TestCase {

	/**
	 * 5色すべてが等しいかを返す。
	 */
	public static boolean equals(HandleColor c1, HandleColor c2) {
		// Uses equals on each color, so a null color from c1 throws NullPointerException instead
		// of returning false.
		return c1.getBackground1().equals(c2.getBackground1())
				&& c1.getBackground2().equals(c2.getBackground2())
				&& c1.getBorder().equals(c2.getBorder())
				&& c1.getFaceHighlight().equals(c2.getFaceHighlight())
				&& c1.getFaceShadow().equals(c2.getFaceShadow());
	}

	public void testChildrenNumbers() {
		TreeNode parent = new TreeNode("parent");
		TreeNode a = new TreeNode("a");
		TreeNode b = new TreeNode("b");
		TreeNode c = new TreeNode("c");
		parent.add(a);
		parent.add(b);
		// Inserting c at index 0 renumbers a and b to 1 and 2.
		parent.add(0, c);
		assertSame(c, parent.getChild(0));
		assertEquals(0, c.getNumber());
		assertEquals(1, a.getNumber());
		assertEquals(2, b.getNumber());
		assertSame(parent, a.getParent());

		TreeNodeObserver observer = new TreeNodeObserver();
		b.addTreeNodeListener(observer);
		// Removing a moves b from 2 to 1, and b's listener gets a single PROP_NUMBER event whose
		// old value is 2.
		parent.remove(a);
		assertNull(a.getParent());
		assertEquals(1, parent.indexOf(b));
		assertEquals(1, b.getNumber());
		assertEquals(1, observer.getEventCount());
		assertEquals(TreeNodeListener.PROP_NUMBER, observer.getEventParams(0)[1]);
		assertEquals(2, observer.getEventParams(0)[2]);
	}

	public void testListenerCodes() {
		TreeNode node = new TreeNode("old");
		final int[] childEvents = new int[2];
		TreeNodeObserver observer = new TreeNodeObserver() {
			@Override
			public void childChanged(TreeNode source, int action, TreeNode child) {
				// action - 1 indexes a two-slot array, so CHILD_ADDED and CHILD_REMOVED must be 1
				// and 2.
				childEvents[action - 1]++;
			}
		};
		node.addTreeNodeListener(observer);

		node.setText("new");
		// The repeated setText makes ten setter calls produce nine events.
		node.setText("new");
		node.setExpand(false);
		node.setSelected(true);
		node.setNodeType("type");
		node.setCreate_time(10);
		node.setUpdate_time(20);
		node.setForeground(0xff0000);
		node.setBackground(0x00ff00);
		node.setTextEditable(false);

		// Each row pairs a property name with the value it had before the change.
		Object[][] expected = {
			{TreeNodeListener.PROP_TEXT, "old"},
			{TreeNodeListener.PROP_EXPAND, true},
			{TreeNodeListener.PROP_SELECTED, false},
			{TreeNodeListener.PROP_NODE_TYPE, null},
			{TreeNodeListener.PROP_CREATE_TIME, 0L},
			{TreeNodeListener.PROP_UPDATE_TIME, 0L},
			{TreeNodeListener.PROP_FOREGROUND, -1},
			{TreeNodeListener.PROP_BACKGROUND, -1},
			{TreeNodeListener.PROP_TEXT_EDITABLE, true},
		};
		// 値が変わらない設定は通知されない。
		assertEquals(expected.length, observer.getEventCount());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(TreeNodeObserver.PROPERTY_CHANGED, observer.getEventCode(i));
			assertSame(node, observer.getEventParams(i)[0]);
			assertEquals(expected[i][0], observer.getEventParams(i)[1]);
			assertEquals(expected[i][1], observer.getEventParams(i)[2]);
		}

		TreeNode child = new TreeNode();
		node.add(child);
		node.remove(child);
		assertEquals(1, childEvents[TreeNodeListener.CHILD_ADDED - 1]);
		assertEquals(1, childEvents[TreeNodeListener.CHILD_REMOVED - 1]);
	}

	public void testMetadata() {
		TreeNode node = new TreeNode();
		Metadata m0 = new Metadata("0");
		Metadata m2 = new Metadata("2");
		// Setting index 2 leaves index 1 null, and reading past the end also returns null.
		// removeMetadata(1) shifts m2 down to 1 and leaves 2 empty.
		node.setMetadata(0, m0);
		node.setMetadata(2, m2);
		assertNull(node.getMetadata(1));
		assertNull(node.getMetadata(3));
		node.removeMetadata(1);
		assertSame(m0, node.getMetadata(0));
		assertSame(m2, node.getMetadata(1));
		assertNull(node.getMetadata(2));
	}
}

/*
 * Checks that TreeLayoutManager gives each node's panel a full line, a visible line and a text
 * size that follows the context scale. Every test follows the same path: build a TreeEditorContext
 * and a TreeEditorPanel, build a TreeNode tree, and hand the panel a TreeEditorModel backed by a
 * DefaultDataStore from the system model context. It then creates the layout manager, gives it the
 * root and runs layoutContainer on the panel. Results are read back per node through the editor
 * panel's getPanel lookup. Tests that change expand state or scale run layoutContainer again
 * before reading the new values.
 */
package jp.drarelor.treeeditor.test;

import jp.drarelor.treeeditor.DefaultDataStore;
import jp.drarelor.treeeditor.LevelMarker;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeEditorModelContext;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeLayoutManager;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;

import junit.framework.TestCase;

/**
 * Each test builds its own context, panel and model, so scale and collapse state never carry
 * between tests. Line is a node's 1-based position in pre-order over the whole tree. Visible line
 * counts only the nodes that are shown.
 */
public class TreeLayoutManagerTest extends TestCase {

	public void test01() throws InterruptedException {
		// 単一ノード
		TreeEditorContext context = new TreeEditorContext();
		// The same context is passed to the layout manager below, and its system model context
		// supplies the model's file manager.
		TreeEditorPanel editorPanel = new TreeEditorPanel(
			context, new LevelMarker());

		// One timestamp is shared, so the root and its child get identical create and update
		// times; none of the asserts read them.
		long now = System.currentTimeMillis();
		TreeNode rootNode = new TreeNode("タイトル");
		rootNode.setCreate_time(now);
		rootNode.setUpdate_time(now);
		TreeNode n1 = new TreeNode("");
		n1.setCreate_time(now);
		n1.setUpdate_time(now);
		rootNode.add(n1);

		// The system model context is used twice: its file manager backs the DefaultDataStore, and
		// it is passed as setModel's second argument.
		TreeEditorModelContext systemModel = context.getSystemModelContext();
		editorPanel.setModel(
			new TreeEditorModel(rootNode,
			new DefaultDataStore(systemModel.getFileManager())),
			systemModel);
		// Built after setModel in every test, with the same editor panel and context;
		// layoutContainer is later called on that same panel.
		TreeLayoutManager layoutManager = new TreeLayoutManager(
			editorPanel, context);
		// In every test setRootNode comes before the first layoutContainer call.
		layoutManager.setRootNode(rootNode);
		// layoutContainer is called directly, so panels and line numbers are assigned before the
		// asserts below read them.
		layoutManager.layoutContainer(editorPanel);
		// One variable is reused for each lookup, so each assert reads the panel fetched just
		// above it.
		TreeNodePanel nodePanel = null;

		// ルートノードの確認
		nodePanel = getPanel(editorPanel, rootNode);
		// The root takes line 1. While nothing is collapsed, line and visible line are equal for
		// every node.
		assertEquals(nodePanel.getLine(), 1);
		assertEquals(nodePanel.getVisibleLine(), 1);
		// getChild(0) is n1, the first node added to the root.
		nodePanel = getPanel(editorPanel, rootNode.getChild(0));
		assertEquals(nodePanel.getLine(), 2);
		assertEquals(nodePanel.getVisibleLine(), 2);
	}

	public void test02() throws InterruptedException {
		// 複数ノード
		TreeEditorContext context = new TreeEditorContext();
		TreeEditorPanel editorPanel = new TreeEditorPanel(
			context, new LevelMarker());

		long now = System.currentTimeMillis();
		TreeNode rootNode = new TreeNode("タイトル");
		rootNode.setCreate_time(now);
		rootNode.setUpdate_time(now);
		TreeNode n1 = new TreeNode("");
		n1.setCreate_time(now);
		n1.setUpdate_time(now);
		rootNode.add(n1);
		// Only the root and n1 get timestamps; the other nodes are numbered all the same.
		TreeNode subNode1 = new TreeNode("subNode1");
		rootNode.add(subNode1);
		TreeNode subNode1_1 = new TreeNode("subNode1_1");
		subNode1.add(subNode1_1);
		TreeNode subNode1_2 = new TreeNode("subNode1_2");
		subNode1.add(subNode1_2);
		TreeNode subNode2 = new TreeNode("subNode2");
		rootNode.add(subNode2);
		TreeNode subNode3 = new TreeNode("subNode3");
		rootNode.add(subNode3);

		TreeEditorModelContext systemModel = context.getSystemModelContext();
		editorPanel.setModel(
			new TreeEditorModel(rootNode,
			new DefaultDataStore(systemModel.getFileManager())),
			systemModel);
		TreeLayoutManager layoutManager = new TreeLayoutManager(
			editorPanel, context);
		layoutManager.setRootNode(rootNode);
		layoutManager.layoutContainer(editorPanel);
		TreeNodePanel nodePanel = null;

		nodePanel = getPanel(editorPanel, rootNode);
		assertEquals(nodePanel.getLine(), 1);
		assertEquals(nodePanel.getVisibleLine(), 1);
		nodePanel = getPanel(editorPanel, rootNode.getChild(0));
		assertEquals(nodePanel.getLine(), 2);
		assertEquals(nodePanel.getVisibleLine(), 2);
		nodePanel = getPanel(editorPanel, subNode1);
		assertEquals(nodePanel.getLine(), 3);
		assertEquals(nodePanel.getVisibleLine(), 3);
		nodePanel = getPanel(editorPanel, subNode1_1);
		assertEquals(nodePanel.getLine(), 4);
		assertEquals(nodePanel.getVisibleLine(), 4);
		nodePanel = getPanel(editorPanel, subNode1_2);
		assertEquals(nodePanel.getLine(), 5);
		assertEquals(nodePanel.getVisibleLine(), 5);
		nodePanel = getPanel(editorPanel, subNode2);
		assertEquals(nodePanel.getLine(), 6);
		assertEquals(nodePanel.getVisibleLine(), 6);
		nodePanel = getPanel(editorPanel, subNode3);
		assertEquals(nodePanel.getLine(), 7);
		assertEquals(nodePanel.getVisibleLine(), 7);

		// 折りたたみ状態のテスト
		subNode1.setExpand(false);
		// Changing expand state has no effect until layout runs again; the asserts below read this
		// second pass.
		layoutManager.layoutContainer(editorPanel);
		nodePanel = getPanel(editorPanel, rootNode);
		assertEquals(nodePanel.getLine(), 1);
		assertEquals(nodePanel.getVisibleLine(), 1);
		nodePanel = getPanel(editorPanel, rootNode.getChild(0));
		assertEquals(nodePanel.getLine(), 2);
		assertEquals(nodePanel.getVisibleLine(), 2);
		// The collapsed node itself stays shown at 3; only what is under it is hidden.
		nodePanel = getPanel(editorPanel, subNode1);
		assertEquals(nodePanel.getLine(), 3);
		assertEquals(nodePanel.getVisibleLine(), 3);
		// Hidden descendants keep their full line but report the collapsed parent's visible line,
		// 3.
		nodePanel = getPanel(editorPanel, subNode1_1);
		assertEquals(nodePanel.getLine(), 4);
		assertEquals(nodePanel.getVisibleLine(), 3);
		nodePanel = getPanel(editorPanel, subNode1_2);
		assertEquals(nodePanel.getLine(), 5);
		assertEquals(nodePanel.getVisibleLine(), 3);
		nodePanel = getPanel(editorPanel, subNode2);
		assertEquals(nodePanel.getLine(), 6);
		// Later siblings move up by the number of hidden nodes: 6 - 2 = 4 and 7 - 2 = 5.
		assertEquals(nodePanel.getVisibleLine(), 4);
		nodePanel = getPanel(editorPanel, subNode3);
		assertEquals(nodePanel.getLine(), 7);
		assertEquals(nodePanel.getVisibleLine(), 5);
	}

	/**
	 * Same tree as test02 plus subNode1_1_1 under subNode1_1, so every line from subNode1_2 on is
	 * one higher. It then checks font size through a collapse, a scale of 2.0, and an expand made
	 * together with a scale of 0.5.
	 */
	public void test03() throws InterruptedException {
		// フォントサイズの確認
		TreeEditorContext context = new TreeEditorContext();
		TreeEditorPanel editorPanel = new TreeEditorPanel(
			context, new LevelMarker());

		long now = System.currentTimeMillis();
		TreeNode rootNode = new TreeNode("タイトル");
		rootNode.setCreate_time(now);
		rootNode.setUpdate_time(now);
		TreeNode n1 = new TreeNode("");
		n1.setCreate_time(now);
		n1.setUpdate_time(now);
		rootNode.add(n1);
		TreeNode subNode1 = new TreeNode("subNode1");
		rootNode.add(subNode1);
		TreeNode subNode1_1 = new TreeNode("subNode1_1");
		subNode1.add(subNode1_1);
		TreeNode subNode1_1_1 = new TreeNode("subNode1_1_1");
		subNode1_1.add(subNode1_1_1);
		TreeNode subNode1_2 = new TreeNode("subNode1_2");
		subNode1.add(subNode1_2);
		TreeNode subNode2 = new TreeNode("subNode2");
		rootNode.add(subNode2);
		TreeNode subNode3 = new TreeNode("subNode3");
		rootNode.add(subNode3);

		TreeEditorModelContext systemModel = context.getSystemModelContext();
		editorPanel.setModel(
			new TreeEditorModel(rootNode,
			new DefaultDataStore(systemModel.getFileManager())),
			systemModel);
		TreeLayoutManager layoutManager = new TreeLayoutManager(
			editorPanel, context);
		layoutManager.setRootNode(rootNode);
		layoutManager.layoutContainer(editorPanel);
		TreeNodePanel nodePanel = null;

		nodePanel = getPanel(editorPanel, rootNode);
		assertEquals(nodePanel.getLine(), 1);
		assertEquals(nodePanel.getVisibleLine(), 1);
		// At scale 1.0 the root is 18 and every other node is 12.
		assertEquals(nodePanel.getTextArea().getFont().getSize(), 18);
		nodePanel = getPanel(editorPanel, rootNode.getChild(0));
		assertEquals(nodePanel.getLine(), 2);
		assertEquals(nodePanel.getVisibleLine(), 2);
		// The empty-text child is 12 like any other non-root node.
		assertEquals(nodePanel.getTextArea().getFont().getSize(), 12);
		nodePanel = getPanel(editorPanel, subNode1);
		assertEquals(nodePanel.getLine(), 3);
		assertEquals(nodePanel.getVisibleLine(), 3);
		assertEquals(nodePanel.getTextArea().getFont().getSize(), 12);
		nodePanel = getPanel(editorPanel, subNode1_1);
		assertEquals(nodePanel.getLine(), 4);
		assertEquals(nodePanel.getVisibleLine(), 4);
		assertEquals(nodePanel.getTextArea().getFont().getSize(), 12);
		nodePanel = getPanel(editorPanel, subNode1_1_1);
		assertEquals(nodePanel.getLine(), 5);
		assertEquals(nodePanel.getVisibleLine(), 5);
		assertEquals(nodePanel.getTextArea().getFont().getSize(), 12);
		nodePanel = getPanel(editorPanel, subNode1_2);
		assertEquals(nodePanel.getLine(), 6);
		assertEquals(nodePanel.getVisibleLine(), 6);
		assertEquals(nodePanel.getTextArea().getFont().getSize(), 12);
		nodePanel = getPanel(editorPanel, subNode2);
		assertEquals(nodePanel.getLine(), 7);
		assertEquals(nodePanel.getVisibleLine(), 7);
		assertEquals(nodePanel.getTextArea().getFont().getSize(), 12);
		nodePanel = getPanel(editorPanel, subNode3);
		assertEquals(nodePanel.getLine(), 8);
		assertEquals(nodePanel.getVisibleLine(), 8);
		assertEquals(nodePanel.getTextArea().getFont().getSize(), 12);

		// 折りたたみ状態のテスト
		subNode1.setExpand(false);
		layoutManager.layoutContainer(editorPanel);
		// Collapsing changes visible lines only; font sizes stay 18 and 12.
		nodePanel = getPanel(editorPanel, rootNode);
		assertEquals(nodePanel.getLine(), 1);
		assertEquals(nodePanel.getVisibleLine(), 1);
		assertEquals(nodePanel.getTextArea().getFont().getSize(), 18);
		nodePanel = getPanel(editorPanel, rootNode.getChild(0));
		assertEquals(nodePanel.getLine(), 2);
		assertEquals(nodePanel.getVisibleLine(), 2);
		assertEquals(nodePanel.getTextArea().getFont().getSize(), 12);
		nodePanel = getPanel(editorPanel, subNode1);
		assertEquals(nodePanel.getLine(), 3);
		assertEquals(nodePanel.getVisibleLine(), 3);
		assertEquals(nodePanel.getTextArea().getFont().getSize(), 12);
		nodePanel = getPanel(editorPanel, subNode1_1);
		assertEquals(nodePanel.getLine(), 4);
		assertEquals(nodePanel.getVisibleLine(), 3);
		assertEquals(nodePanel.getTextArea().getFont().getSize(), 12);
		nodePanel = getPanel(editorPanel, subNode1_1_1);
		assertEquals(nodePanel.getLine(), 5);
		assertEquals(nodePanel.getVisibleLine(), 3);
		assertEquals(nodePanel.getTextArea().getFont().getSize(), 12);
		nodePanel = getPanel(editorPanel, subNode1_2);
		assertEquals(nodePanel.getLine(), 6);
		assertEquals(nodePanel.getVisibleLine(), 3);
		assertEquals(nodePanel.getTextArea().getFont().getSize(), 12);
		nodePanel = getPanel(editorPanel, subNode2);
		assertEquals(nodePanel.getLine(), 7);
		// Three nodes are hidden under subNode1 here, so 7 - 3 = 4 and 8 - 3 = 5.
		assertEquals(nodePanel.getVisibleLine(), 4);
		assertEquals(nodePanel.getTextArea().getFont().getSize(), 12);
		nodePanel = getPanel(editorPanel, subNode3);
		assertEquals(nodePanel.getLine(), 8);
		assertEquals(nodePanel.getVisibleLine(), 5);
		assertEquals(nodePanel.getTextArea().getFont().getSize(), 12);

		// 拡大縮小のテスト
		context.setScale(2.0);
		// At scale 2.0 the shown nodes double: the root is 18 * 2 = 36 and the others 12 * 2 = 24.
		layoutManager.layoutContainer(editorPanel);
		nodePanel = getPanel(editorPanel, rootNode);
		assertEquals(nodePanel.getLine(), 1);
		assertEquals(nodePanel.getVisibleLine(), 1);
		assertEquals(nodePanel.getTextArea().getFont().getSize(), 36);
		nodePanel = getPanel(editorPanel, rootNode.getChild(0));
		assertEquals(nodePanel.getLine(), 2);
		assertEquals(nodePanel.getVisibleLine(), 2);
		assertEquals(nodePanel.getTextArea().getFont().getSize(), 24);
		nodePanel = getPanel(editorPanel, subNode1);
		assertEquals(nodePanel.getLine(), 3);
		assertEquals(nodePanel.getVisibleLine(), 3);
		assertEquals(nodePanel.getTextArea().getFont().getSize(), 24);
		nodePanel = getPanel(editorPanel, subNode1_1);
		assertEquals(nodePanel.getLine(), 4);
		assertEquals(nodePanel.getVisibleLine(), 3);
		// Nodes hidden under the collapsed subNode1 keep their earlier size of 12. Only shown
		// nodes are rescaled.
		assertEquals(nodePanel.getTextArea().getFont().getSize(), 12);
		nodePanel = getPanel(editorPanel, subNode1_1_1);
		assertEquals(nodePanel.getLine(), 5);
		assertEquals(nodePanel.getVisibleLine(), 3);
		assertEquals(nodePanel.getTextArea().getFont().getSize(), 12);
		nodePanel = getPanel(editorPanel, subNode1_2);
		assertEquals(nodePanel.getLine(), 6);
		assertEquals(nodePanel.getVisibleLine(), 3);
		assertEquals(nodePanel.getTextArea().getFont().getSize(), 12);
		nodePanel = getPanel(editorPanel, subNode2);
		assertEquals(nodePanel.getLine(), 7);
		assertEquals(nodePanel.getVisibleLine(), 4);
		assertEquals(nodePanel.getTextArea().getFont().getSize(), 24);
		nodePanel = getPanel(editorPanel, subNode3);
		assertEquals(nodePanel.getLine(), 8);
		assertEquals(nodePanel.getVisibleLine(), 5);
		assertEquals(nodePanel.getTextArea().getFont().getSize(), 24);

		// 折りたたみ状態の復元のテスト
		subNode1.setExpand(true);
		// Expand and a new scale are set together before one layout pass. Sizes come from the base
		// size times the current scale, not from the last size: subNode2 goes from 24 to 12 * 0.5
		// = 6, not 24 * 0.5 = 12, and the nodes left at 12 while hidden also land on 6. The root
		// is 18 * 0.5 = 9.
		context.setScale(0.5);
		layoutManager.layoutContainer(editorPanel);
		nodePanel = getPanel(editorPanel, rootNode);
		assertEquals(nodePanel.getLine(), 1);
		assertEquals(nodePanel.getVisibleLine(), 1);
		assertEquals(nodePanel.getTextArea().getFont().getSize(), 9);
		nodePanel = getPanel(editorPanel, rootNode.getChild(0));
		assertEquals(nodePanel.getLine(), 2);
		assertEquals(nodePanel.getVisibleLine(), 2);
		assertEquals(nodePanel.getTextArea().getFont().getSize(), 6);
		nodePanel = getPanel(editorPanel, subNode1);
		assertEquals(nodePanel.getLine(), 3);
		assertEquals(nodePanel.getVisibleLine(), 3);
		assertEquals(nodePanel.getTextArea().getFont().getSize(), 6);
		nodePanel = getPanel(editorPanel, subNode1_1);
		assertEquals(nodePanel.getLine(), 4);
		// With subNode1 expanded again, line and visible line match for every node.
		assertEquals(nodePanel.getVisibleLine(), 4);
		assertEquals(nodePanel.getTextArea().getFont().getSize(), 6);
		nodePanel = getPanel(editorPanel, subNode1_1_1);
		assertEquals(nodePanel.getLine(), 5);
		assertEquals(nodePanel.getVisibleLine(), 5);
		assertEquals(nodePanel.getTextArea().getFont().getSize(), 6);
		nodePanel = getPanel(editorPanel, subNode1_2);
		assertEquals(nodePanel.getLine(), 6);
		assertEquals(nodePanel.getVisibleLine(), 6);
		assertEquals(nodePanel.getTextArea().getFont().getSize(), 6);
		nodePanel = getPanel(editorPanel, subNode2);
		assertEquals(nodePanel.getLine(), 7);
		assertEquals(nodePanel.getVisibleLine(), 7);
		assertEquals(nodePanel.getTextArea().getFont().getSize(), 6);
		nodePanel = getPanel(editorPanel, subNode3);
		assertEquals(nodePanel.getLine(), 8);
		assertEquals(nodePanel.getVisibleLine(), 8);
		assertEquals(nodePanel.getTextArea().getFont().getSize(), 6);
	}

	/**
	 * A chain of 1000 nested nodes checks that layout copes with deep nesting. Each node gets its
	 * own line, so the deepest is at line 1001.
	 */
	public void testDeepNodes() throws InterruptedException {
		// No timestamps are set in this test.
		TreeEditorContext context = new TreeEditorContext();
		TreeEditorPanel editorPanel = new TreeEditorPanel(
			context, new LevelMarker());

		TreeNode rootNode = new TreeNode("タイトル");
		// targetNode tracks the current deepest node while the chain is built, and is reused later
		// to walk it.
		TreeNode targetNode = rootNode;
		// Each new node becomes the parent of the next, giving one path of depth 1000 under the
		// root.
		for (int i = 0; i < 1000; i++) {
			TreeNode n1 = new TreeNode("");
			targetNode.add(n1);
			targetNode = n1;
		}

		TreeEditorModelContext systemModel = context.getSystemModelContext();
		editorPanel.setModel(
			new TreeEditorModel(rootNode,
			new DefaultDataStore(systemModel.getFileManager())),
			systemModel);
		TreeLayoutManager layoutManager = new TreeLayoutManager(
			editorPanel, context);
		layoutManager.setRootNode(rootNode);
		// A single pass lays out all 1001 nodes.
		layoutManager.layoutContainer(editorPanel);
		TreeNodePanel nodePanel = null;

		// ルートノードの確認
		nodePanel = getPanel(editorPanel, rootNode);
		assertEquals(nodePanel.getLine(), 1);
		assertEquals(nodePanel.getVisibleLine(), 1);
		// A fresh context gives the root 18, as in test03.
		assertEquals(nodePanel.getTextArea().getFont().getSize(), 18);
		targetNode = rootNode.getChild(0);
		int count = 2;
		while (targetNode != null) {
			nodePanel = getPanel(editorPanel, targetNode);
			assertEquals(nodePanel.getLine(), count);
			assertEquals(nodePanel.getVisibleLine(), count);
			// Depth does not change font size: every non-root node is 12 at scale 1.0.
			assertEquals(nodePanel.getTextArea().getFont().getSize(), 12);
			// Every node in the chain has at most one child, so following child 0 visits all of
			// them. The loop ends after the leaf.
			if (targetNode.getChildrenCount() > 0) {
				targetNode = targetNode.getChild(0);
			} else {
				targetNode = null;
			}
			// count rises once per node visited, matching the line of the next node down the
			// chain; the leaf is checked with count 1001.
			count++;
		}
	}

	/**
	 * Asserting non-null here turns a missing panel into a test failure instead of a
	 * NullPointerException in the caller.
	 */
	private TreeNodePanel getPanel(TreeEditorPanel panel, TreeNode node) {
		// The lookup goes through the editor panel, not the layout manager, and returns the panel
		// it holds for that node after layout.
		TreeNodePanel nodePanel = panel.getPanel(node);
		assertNotNull(nodePanel);
		return nodePanel;
	}
}

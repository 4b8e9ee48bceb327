/*
 * Runs the undoable operations from op and js.model through an OperationList and checks the
 * document after execute, undo and redo. Each test builds its nodes, styles or model directly, so
 * the only shared state is the list and the file manager behind the data stores. The helpers
 * compare every node field at once, compare children with their numbers, and compare image content
 * byte for byte.
 */
package jp.drarelor.treeeditor.test;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.tarp.desktop.op.OperationList;
import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.DefaultDataStore;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.Metadata;
import jp.drarelor.treeeditor.MetadataDef;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.config.NodeColorStyle;
import jp.drarelor.treeeditor.image.ImageContent;
import jp.drarelor.treeeditor.js.model.AppendNodeOp;
import jp.drarelor.treeeditor.js.model.RemoveNodeOp;
import jp.drarelor.treeeditor.js.model.SetBackgroundOp;
import jp.drarelor.treeeditor.js.model.SetCreateTimeOp;
import jp.drarelor.treeeditor.js.model.SetExpandOp;
import jp.drarelor.treeeditor.js.model.SetForegroundOp;
import jp.drarelor.treeeditor.js.model.SetImageOp;
import jp.drarelor.treeeditor.js.model.SetMetadataOp;
import jp.drarelor.treeeditor.js.model.SetNodeTypeOp;
import jp.drarelor.treeeditor.js.model.SetSelectedOp;
import jp.drarelor.treeeditor.js.model.SetTextEditableOp;
import jp.drarelor.treeeditor.js.model.SetTextOp;
import jp.drarelor.treeeditor.js.model.SetUpdateTimeOp;
import jp.drarelor.treeeditor.op.ChangeMetadataDefOp;
import jp.drarelor.treeeditor.op.ChangeStyleOp;
import jp.drarelor.treeeditor.op.CompositeOp;
import jp.drarelor.treeeditor.op.RemoveMetadataDefOp;

import junit.framework.TestCase;

/**
 * op と js.model の操作を{@link OperationList}で実行、アンドゥ、リドゥするテスト。
 */
public class OperationTest extends TestCase {

	private OperationList list = new OperationList();

	private FileManager fileManager = new FileManager();

	public void testSetValueOps() {
		TreeNode node = new TreeNode("old");
		Metadata cell = new Metadata("cell");
		// Ten operations each change a different field of one node; the metadata op writes column
		// 1 of a node that has no cells yet.
		Operation[] ops = {
			new SetTextOp(node, "new"),
			new SetExpandOp(node, false),
			new SetSelectedOp(node, true),
			new SetNodeTypeOp(node, "type"),
			new SetCreateTimeOp(node, 10L),
			new SetUpdateTimeOp(node, 20L),
			new SetForegroundOp(node, 0xff0000),
			new SetBackgroundOp(node, 0x00ff00),
			new SetTextEditableOp(node, false),
			new SetMetadataOp(node, 1, cell),
		};
		for (int i = 0; i < ops.length; i++) {
			list.execute(ops[i]);
		}
		assertValues(node, "new", false, true, "type", 10, 20, 0xff0000, 0x00ff00, false, cell);
		for (int i = 0; i < ops.length; i++) {
			// OperationList undoes the latest first, so after ten undos each field holds the value
			// read before its operation ran.
			list.undo();
		}
		// These are the fields of a freshly built TreeNode: expanded, not selected, no type, zero
		// times, -1 for both colors, text editable and no cell at column 1.
		assertValues(node, "old", true, false, null, 0, 0, -1, -1, true, null);
		for (int i = 0; i < ops.length; i++) {
			list.redo();
		}
		assertValues(node, "new", false, true, "type", 10, 20, 0xff0000, 0x00ff00, false, cell);
	}

	public void testAppendAndRemoveNode() {
		TreeNode parent = new TreeNode();
		TreeNode a = new TreeNode("a");
		TreeNode b = new TreeNode("b");
		TreeNode c = new TreeNode("c");
		parent.add(a);
		parent.add(b);
		// Inserting c at index 1 gives a, c, b; removing a then leaves c, b.
		list.execute(new AppendNodeOp(parent, 1, c));
		list.execute(new RemoveNodeOp(parent, a));
		assertChildren(parent, c, b);
		list.undo();
		assertChildren(parent, a, c, b);
		// b moves from 1 to 2 when a comes back, so undo must renumber siblings after the
		// reinserted node.
		assertEquals(2, b.getNumber());
		list.undo();
		assertChildren(parent, a, b);
		list.redo();
		list.redo();
		assertChildren(parent, c, b);
	}

	public void testSetImageOp() throws IOException {
		DataStore store = new DefaultDataStore(fileManager);
		TreeNode node = new TreeNode("image");
		File red = TreeNodeDataManagerTest.createPng(fileManager, Color.red);
		node.setContent(TreeNodeDataManager.loadImage(node, red, store, new NullTaskStatus()));
		File blue = TreeNodeDataManagerTest.createPng(fileManager, Color.blue);
		InputStream in = new FileInputStream(blue);
		try {
			// The stream is closed right after execute, yet redo later restores blue.png, so the
			// op takes what it needs from the stream before then.
			list.execute(new SetImageOp(node, fileManager, store, "blue.png", in));
		} finally {
			in.close();
		}
		assertImage(node, store, "blue.png", blue);
		// Without a stream the op clears the node's content.
		list.execute(new SetImageOp(node, fileManager, store));
		assertNull(node.getContent());
		list.undo();
		assertImage(node, store, "blue.png", blue);
		list.undo();
		// Only two undos: the red image was set on the node directly, not through the list, so it
		// is the bottom of the history.
		assertImage(node, store, red.getName(), red);
		list.redo();
		assertImage(node, store, "blue.png", blue);
	}

	public void testChangeStyleOp() {
		TreeEditorModel model = new TreeEditorModel(new TreeNode(),
				new DefaultDataStore(fileManager));
		DocumentStyle live = model.getStyle();
		DocumentStyleObserver observer = new DocumentStyleObserver();
		live.addDocumentStyleListener(observer);
		DocumentStyle newStyle = live.copy();
		NodeColorStyle nodeStyle = new NodeColorStyle();
		nodeStyle.setName("red");
		newStyle.getNodeColorStyles().add(nodeStyle);
		list.execute(new ChangeStyleOp(model, newStyle));
		// 現在のスタイルに上書きされ、リスナに通知される。
		assertSame(live, model.getStyle());
		assertEquals("red", live.getNodeColorStyles().get(0).getName());
		assertTrue(observer.getEventCount() > 0);
		list.undo();
		// Undo also leaves the live object in place, putting back its earlier empty list.
		assertEquals(0, live.getNodeColorStyles().size());
		list.redo();
		assertEquals(1, live.getNodeColorStyles().size());
	}

	public void testMetadataDefOps() {
		DocumentStyle style = new DocumentStyle();
		MetadataDef[] defs = {new MetadataDef(), new MetadataDef(), new MetadataDef()};
		style.setMetadataDefs(defs);
		TreeNode root = new TreeNode();
		TreeNode full = new TreeNode();
		TreeNode shortRow = new TreeNode();
		root.add(full);
		full.add(shortRow);
		Metadata[] fullCells = {new Metadata("0"), new Metadata("1"), new Metadata("2")};
		full.setMetadatas(fullCells);
		Metadata[] shortCells = {new Metadata("a")};
		shortRow.setMetadatas(shortCells);

		list.execute(new RemoveMetadataDefOp(style, 1, root));
		assertTrue(Arrays.equals(new MetadataDef[] {defs[0], defs[2]}, style.getMetadataDefs()));
		assertTrue(Arrays.equals(new Metadata[] {fullCells[0], fullCells[2]}, full.getMetadatas()));
		// shortRow has only column 0, so removing column 1 leaves its cells as they were.
		assertTrue(Arrays.equals(shortCells, shortRow.getMetadatas()));
		list.undo();
		// 各ノードのセルは元のとおりに戻る。
		assertTrue(Arrays.equals(defs, style.getMetadataDefs()));
		assertTrue(Arrays.equals(fullCells, full.getMetadatas()));
		assertTrue(Arrays.equals(shortCells, shortRow.getMetadatas()));
		// Undo restores only what each node had; root had no cells and is not padded to the column
		// count.
		assertEquals(0, root.getMetadatas().length);
		list.redo();
		assertTrue(Arrays.equals(new Metadata[] {fullCells[0], fullCells[2]}, full.getMetadatas()));

		MetadataDef newDef = defs[0].clone();
		newDef.setName("renamed");
		// A null root makes this a style-only change; the style then holds the very def object
		// passed in.
		list.execute(new ChangeMetadataDefOp(style, newDef, 0, null));
		assertSame(newDef, style.getMetadataDefs()[0]);
		list.undo();
		assertSame(defs[0], style.getMetadataDefs()[0]);
	}

	/**
	 * スタイルの変更と列の削除を元に戻してからやり直すと、最初と同じ列とセルになる。
	 */
	public void testRemoveMetadataDefOpRedoneAfterChangeStyleOp() {
		TreeNode root = new TreeNode();
		TreeNode node = new TreeNode();
		root.add(node);
		node.setMetadatas(new Metadata[] {new Metadata("0"), new Metadata("1"), new Metadata("2")});
		TreeEditorModel model = new TreeEditorModel(root, new DefaultDataStore(fileManager));
		DocumentStyle loaded = new DocumentStyle();
		MetadataDef[] defs = {new MetadataDef(), new MetadataDef(), new MetadataDef()};
		defs[1].setName("second");
		loaded.setMetadataDefs(defs);
		list.execute(new ChangeStyleOp(model, loaded));
		// Given the live style object that ChangeStyleOp writes into, so redoing the style change
		// refills the same object this removal then edits.
		list.execute(new RemoveMetadataDefOp(model.getStyle(), 0, root));
		list.undo();
		list.undo();
		// Two undos return to the model's starting style, which has no definitions.
		assertEquals(0, model.getStyle().getMetadataDefs().length);
		list.redo();
		list.redo();
		assertEquals(2, model.getStyle().getMetadataDefs().length);
		// After column 0 is gone, the former column 1, named "second" with cell "1", comes first.
		assertEquals("second", model.getStyle().getMetadataDefs()[0].getName());
		assertEquals("1", node.getMetadata(0).getText());
	}

	public void testCompositeOpUndoesInReverse() {
		TreeNode node = new TreeNode("a");
		CompositeOp op = new CompositeOp("composite");
		assertTrue(op.isEmpty());
		op.executeAndAddOperation(new SetTextOp(node, "b"));
		op.executeAndAddOperation(new SetTextOp(node, "c"));
		assertFalse(op.isEmpty());
		assertEquals("c", node.getText());
		// addExecuted records the composite without running it again; its ops already ran as they
		// were added.
		list.addExecuted(op);
		list.undo();
		assertEquals("a", node.getText());
		list.redo();
		assertEquals("c", node.getText());
	}

	private void assertValues(TreeNode node, String text, boolean expand, boolean selected,
			String nodeType, long createTime, long updateTime, int foreground, int background,
			boolean textEditable, Metadata cell) {
		assertEquals(text, node.getText());
		assertEquals(expand, node.isExpand());
		assertEquals(selected, node.isSelected());
		assertEquals(nodeType, node.getNodeType());
		assertEquals(createTime, node.getCreate_time());
		assertEquals(updateTime, node.getUpdate_time());
		assertEquals(foreground, node.getForeground());
		assertEquals(background, node.getBackground());
		assertEquals(textEditable, node.isTextEditable());
		// assertSame: the cell must be the very Metadata object set, not merely an equal one.
		assertSame(cell, node.getMetadata(1));
	}

	private void assertChildren(TreeNode parent, TreeNode... children) {
		assertEquals(children.length, parent.getChildrenCount());
		for (int i = 0; i < children.length; i++) {
			assertSame(children[i], parent.getChild(i));
			// Each child's number must equal its index, so operations keep numbering in step with
			// position.
			assertEquals(i, children[i].getNumber());
		}
	}

	private void assertImage(TreeNode node, DataStore store, String filename, File expected)
			throws IOException {
		ImageContent content = (ImageContent)node.getContent();
		assertEquals(filename, content.getFilename());
		assertTrue(Arrays.equals(TreeNodeDataManagerTest.readAll(expected), content.getData(store)));
	}
}

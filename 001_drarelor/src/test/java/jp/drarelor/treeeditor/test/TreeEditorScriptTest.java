/*
 * Runs the tree editor's script command from start to finish and checks what it leaves behind.
 * Each test writes JavaScript to script.js in a temporary directory, triggers the command through
 * TreeEditorFileTest.click, and picks that file in the chooser. It then checks the model, the
 * frame title and the undo list. setUp builds and shows a new untitled frame on the event thread,
 * so every test starts with a root holding one child with empty text. Scripts that fail open an
 * error dialog, so those tests call start, answer the dialog, and only then await the latch.
 */
package jp.drarelor.treeeditor.test;

import java.awt.Color;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import javax.swing.JTextArea;

import jp.drarelor.tarp.desktop.op.OperationList;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.MetadataDef;
import jp.drarelor.treeeditor.TreeEditor;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.image.ImageContent;

import junit.framework.TestCase;

/**
 * 「ファイル」メニューの「スクリプトを実行...」のテスト。スクリプトファイルはユーザのように選ぶ。
 */
public class TreeEditorScriptTest extends TestCase {

	/**
	 * Handed by start to TreeEditorFileTest.click along with the frame; what the value selects is
	 * decided inside that helper.
	 */
	private static final int RUN_SCRIPT = 7;

	/**
	 * A new temporary directory for each test; start rewrites script.js in it on every call, and
	 * tearDown passes it to closeAll.
	 */
	private File dir;
	private TreeEditorFrame frame;
	private TreeEditorModel model;
	private OperationList operations;

	@Override
	protected void setUp() throws Exception {
		dir = Files.createTempDirectory("treeeditor").toFile();
		// The lines after this read frame, so they rely on onEventThread returning only after the
		// Runnable has run.
		TreeEditorFileTest.onEventThread(new Runnable() {
			@Override
			public void run() {
				frame = TreeEditor.createNewFrame(null, null);
				frame.setVisible(true);
			}
		});
		// Taken once; every later check after run, undo and redo goes through these same model and
		// operation list objects.
		model = frame.getTreeEditorPanel().getModel();
		operations = frame.getContext().getOperationList();
	}

	@Override
	protected void tearDown() throws Exception {
		TreeEditorFileTest.closeAll(dir);
	}

	/**
	 * スクリプトはノードの追加・挿入・削除、for each での列挙、ハンドルの色とノードのスタイルの変更ができ、
	 * そのすべてが一回で元に戻り、やり直せる。スクリプトはUTF-8で読む。
	 */
	public void testScriptEditsDocumentAsOneStep() throws Exception {
		// The style object and its node style count are captured first. The style the script adds
		// is then expected at index styleCount, and after undo this very object must be back.
		DocumentStyle style = model.getStyle();
		int styleCount = style.getNodeColorStyles().size();
		// Trace: insertBefore puts zero ahead of first and appendChild adds last, so the for each
		// loop sees zero, 最初, last and joins them into "zero,最初,last" as last's text. Removing
		// zero leaves two children: first at 0 and last at 1.
		run("var root = getRootNode();\n"
				+ "var first = root.childNodes.item(0);\n"
				+ "first.text = '最初';\n"
				+ "first.foreground = new java.awt.Color(0x112233);\n"
				+ "var last = root.appendChild(createNode('last'));\n"
				+ "var zero = root.insertBefore(createNode('zero'), first);\n"
				+ "var texts = [];\n"
				+ "for each (var node in root.childNodes) texts.push(node.text);\n"
				+ "last.text = texts.join(',');\n"
				+ "root.removeChild(zero);\n"
				+ "getTopicHandleColor().border = new java.awt.Color(0x445566);\n"
				+ "getNodeStyles().add('赤', java.awt.Color.RED, null);\n");
		TreeNode root = model.getRootNode();
		TreeNode first = root.getChild(0);
		assertEquals(2, root.getChildrenCount());
		assertEquals("最初", first.getText());
		// The Color set from the script is read back as the int RGB value the node keeps; -1,
		// checked after undo, is the node's starting value.
		assertEquals(0x112233, first.getForeground());
		assertEquals("zero,最初,last", root.getChild(1).getText());
		assertEquals(new Color(0x445566), model.getStyle().getTopicHandleColor().getBorder());
		assertEquals("赤", model.getStyle().getNodeColorStyles().get(styleCount).getName());
		// The leading asterisk marks the document as changed, unlike the read-only script test
		// below.
		assertEquals("*無題 - TreeEditor", frame.getTitle());

		// One undo reverts every change the script made, and canUndo is false afterwards, so the
		// whole script was recorded as exactly one step.
		operations.undo();
		assertEquals(1, root.getChildrenCount());
		assertSame(first, root.getChild(0));
		assertEquals("", first.getText());
		assertEquals(-1, first.getForeground());
		// After undo the model holds the same DocumentStyle object it had before the run.
		assertSame(style, model.getStyle());
		assertFalse(operations.canUndo());

		operations.redo();
		assertEquals("zero,最初,last", root.getChild(1).getText());
		assertEquals(styleCount + 1, model.getStyle().getNodeColorStyles().size());
	}

	/**
	 * 読むだけのスクリプトは操作を記録しない。
	 */
	public void testScriptWithoutChangesAddsNoStep() throws Exception {
		// Selecting the root's first child makes both lookups in the script reach the same node,
		// so the script throws only if they disagree.
		model.getRootNode().getChild(0).setSelected(true);
		run("if (getSelectedNodes().item(0).text != getRootNode().childNodes.item(0).text) throw 'x';\n");
		assertFalse(operations.canUndo());
		assertEquals("無題 - TreeEditor", frame.getTitle());
	}

	/**
	 * スクリプトのエラーはダイアログに出る。エラーまでの変更は一回の操作として残り、元に戻せる。
	 */
	public void testScriptErrorShowsDialog() throws Exception {
		// The dialog's text area must name the missing function. Execution stopped there, but the
		// earlier text change was still recorded.
		CountDownLatch done = start("getRootNode().childNodes.item(0).text = 'done';\nnoSuchFunction();\n");
		assertTrue(TreeEditorFileTest.waitFor(JTextArea.class, null).getText().contains("noSuchFunction"));
		TreeEditorFileTest.answer(null);
		TreeEditorFileTest.await(done);
		TreeNode first = model.getRootNode().getChild(0);
		assertEquals("done", first.getText());
		operations.undo();
		assertEquals("", first.getText());
	}

	/**
	 * パネルの編集の可否は、ノードがテキストの編集を許すときだけ変えられ、ノードの設定は変えない。
	 * 選択したノードはスクリプトに選択の順で渡る。
	 */
	public void testPanelEditableOnlyWhileNodeIsEditable() throws Exception {
		TreeNode root = model.getRootNode();
		// A second child is added and selected, so getSelectedNodes().item(0) in the script is
		// this node, not the original first child.
		TreeNode second = new TreeNode("second");
		root.add(second);
		second.setSelected(true);
		// Setting panelEditable to false on second must leave its textEditable true, or the script
		// throws. Setting textEditable to false on the first child makes that child's panel
		// uneditable too.
		run("var node = getSelectedNodes().item(0);\n"
				+ "node.panelEditable = false;\n"
				+ "if (node.panelEditable || !node.textEditable) throw 'x';\n"
				+ "getRootNode().childNodes.item(0).textEditable = false;\n");
		assertFalse(frame.getTreeEditorPanel().getPanel(second).isTextEditable());
		assertTrue(second.isTextEditable());
		assertFalse(frame.getTreeEditorPanel().getPanel(root.getChild(0)).isTextEditable());

		// Turning panelEditable on for a node whose textEditable is false fails with
		// IllegalStateException, which shows up in the dialog, and the panel stays uneditable.
		CountDownLatch done = start("getRootNode().childNodes.item(0).panelEditable = true;\n");
		assertTrue(TreeEditorFileTest.waitFor(JTextArea.class, null).getText()
				.contains("IllegalStateException"));
		TreeEditorFileTest.answer(null);
		TreeEditorFileTest.await(done);
		assertFalse(frame.getTreeEditorPanel().getPanel(root.getChild(0)).isTextEditable());

		// The failed script changed nothing, so this undo reverts the first script, restoring both
		// second's panel and the first child's flag.
		operations.undo();
		assertTrue(frame.getTreeEditorPanel().getPanel(second).isTextEditable());
		assertTrue(root.getChild(0).isTextEditable());
	}

	/**
	 * セルの値と列見出しの変更、列の削除。列を削除すると後ろの列のセルが前に詰まり、元に戻すと戻る。
	 */
	public void testColumnsAndCells() throws Exception {
		MetadataDef a = new MetadataDef();
		a.setName("A");
		MetadataDef b = new MetadataDef();
		b.setName("B");
		model.getStyle().setMetadataDefs(new MetadataDef[] {a, b});
		// With two columns, getColumnCount() - 1 is 1, so header B becomes B2. removeColumn(0)
		// then drops A together with cell a1, and b1 moves to index 0.
		run("var node = getRootNode().childNodes.item(0);\n"
				+ "node.getColumn(0).text = 'a1';\n"
				+ "node.getColumn(1).text = 'b1';\n"
				+ "getColumnHeader(getColumnCount() - 1).text = 'B2';\n"
				+ "getTopicHandleColor().border = java.awt.Color.RED;\n"
				+ "removeColumn(0);\n");
		TreeNode node = model.getRootNode().getChild(0);
		assertEquals(1, model.getStyle().getMetadataDefs().length);
		assertEquals("B2", model.getStyle().getMetadataDefs()[0].getName());
		assertEquals("b1", node.getMetadata(0).getText());

		operations.undo();
		assertEquals(2, model.getStyle().getMetadataDefs().length);
		assertEquals("B", model.getStyle().getMetadataDefs()[1].getName());
		// Null at index 0 shows that undo also removed the cells the script set, not only the
		// column removal.
		assertNull(node.getMetadata(0));
		// スタイルの変更のあとでも、やり直すと同じ列が削除される。
		operations.redo();
		assertEquals(1, model.getStyle().getMetadataDefs().length);
		assertEquals("b1", node.getMetadata(0).getText());
	}

	/**
	 * スクリプトはファイルから画像を設定し、その名前とデータを読める。元に戻すと画像は外れる。
	 */
	public void testImageFromScript() throws Exception {
		File png = TreeNodeDataManagerTest.createPng(new FileManager(), Color.RED);
		// The path goes into a JavaScript string literal, so Windows backslashes are doubled.
		// data.read() returns the first stored byte, and a PNG file begins with 137, which gives
		// "red.png:137".
		run("var node = getRootNode().childNodes.item(0);\n"
				+ "var stream = new java.io.FileInputStream('" + png.getAbsolutePath().replace("\\", "\\\\") + "');\n"
				+ "try { node.setImage('red.png', stream); } finally { stream.close(); }\n"
				+ "var data = node.getImageData();\n"
				+ "node.text = node.imageFilename + ':' + data.read();\n"
				+ "data.close();\n");
		TreeNode node = model.getRootNode().getChild(0);
		assertEquals("red.png:137", node.getText());
		assertTrue(node.getContent() instanceof ImageContent);
		operations.undo();
		assertNull(node.getContent());
		png.delete();
	}

	/**
	 * スクリプトを実行し、タイトルの更新まで待つ。
	 */
	private void run(String script) throws Exception {
		// The empty Runnable is queued behind the work the command left on the event thread, so
		// the assertions see the updated title.
		TreeEditorFileTest.await(start(script));
		TreeEditorFileTest.onEventThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	/**
	 * Writes UTF-8 so text like 最初 and 赤 reaches the script intact, clicks the command and answers
	 * the chooser. The latch is returned unawaited so callers can handle an error dialog first.
	 */
	private CountDownLatch start(String script) throws Exception {
		File file = new File(dir, "script.js");
		Files.write(file.toPath(), script.getBytes(StandardCharsets.UTF_8));
		CountDownLatch done = TreeEditorFileTest.click(frame, RUN_SCRIPT);
		TreeEditorFileTest.answerChooser(file);
		return done;
	}
}

/*
 * Drives the File menu and the colour boxes of a TreeEditorFrame the way a user would, from the
 * test thread. click queues a menu item's doClick on the event thread and returns a latch. The
 * test then answers file choosers and dialogs as they appear, using waitFor to poll the showing
 * dialogs, and awaits the latch last. Documents are prepared with saveDocument and read back with
 * loadFirstChild through TreeNodeDataManager. closeAll and the dialog helpers are shared with the
 * drag-and-drop test.
 */
package jp.drarelor.treeeditor.test;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import jp.drarelor.tarp.desktop.ui.ColorComboBox;
import jp.drarelor.tarp.desktop.ui.ColorComboBoxModel;
import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.treeeditor.DefaultDataStore;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.TreeEditor;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.action.BackgroundColorBox;
import jp.drarelor.treeeditor.action.ForegroundColorBox;
import jp.drarelor.treeeditor.config.NodeColorStyle;
import jp.drarelor.treeeditor.js.model.SetTextOp;

import junit.framework.TestCase;

/**
 * ファイルメニュー（開く、新しいウィンドウで開く、保存、書き出し、スタイルの読み込み）と色選択ボックスのテスト。
 * ダイアログにはユーザのように答える。
 */
public class TreeEditorFileTest extends TestCase {

	/**
	 * Item indices in menu 0 as used by click; index 2 is not used by these tests.
	 */
	private static final int OPEN = 0;
	private static final int OPEN_NEW = 1;
	private static final int SAVE = 3;
	private static final int SAVE_AS = 4;
	private static final int EXPORT_TEXT = 5;
	private static final int LOAD_STYLE = 6;

	private File dir;
	private TreeEditorFrame frame;

	@Override
	protected void setUp() throws Exception {
		dir = Files.createTempDirectory("treeeditor").toFile();
		onEventThread(new Runnable() {
			@Override
			public void run() {
				frame = TreeEditor.createNewFrame(null, null);
				frame.setVisible(true);
			}
		});
	}

	@Override
	protected void tearDown() throws Exception {
		closeAll(dir);
	}

	/**
	 * すべてのウィンドウを閉じ、一時ディレクトリを消す。
	 */
	static void closeAll(File dir) throws Exception {
		onEventThread(new Runnable() {
			@Override
			public void run() {
				for (Window window : Window.getWindows()) {
					window.dispose();
				}
			}
		});
		// Files are deleted before the directory because File.delete removes only empty
		// directories.
		for (File file : dir.listFiles()) {
			file.delete();
		}
		dir.delete();
	}

	/**
	 * 開くと文書が読み込まれ、タイトルにファイル名が出る。同じファイルは開かずに知らせる。
	 * 変更があればまず尋ね、キャンセルすればやめる。読めないファイルは知らせ、今の文書をそのファイルに保存させない。
	 */
	public void testOpenDuplicateUnsavedAndBrokenFile() throws Exception {
		File a = saveDocument("a", "a text", null);
		// The chooser is answered after click returns, while doClick is still running on the event
		// thread and waiting for the dialog.
		CountDownLatch done = click(frame, OPEN);
		answerChooser(a);
		await(done);
		assertEquals("a text", firstChild(frame).getText());
		assertEquals("a.zte - TreeEditor", frame.getTitle());

		// Opening the already open a.zte only shows a notice, closed with its last button.
		done = click(frame, OPEN);
		answerChooser(a);
		answer(null);
		await(done);

		final TreeNode node = firstChild(frame);
		// The change makes the document dirty, so OPEN first asks whether to save; answering
		// cancel must leave the same node object in place.
		frame.getContext().execute(new SetTextOp(node, "changed"));
		done = click(frame, OPEN);
		answer("キャンセル");
		await(done);
		assertSame(node, firstChild(frame));

		File broken = new File(dir, "broken.zte");
		// Three arbitrary bytes give a file that cannot be loaded.
		Files.write(broken.toPath(), new byte[] {1, 2, 3});
		done = click(frame, OPEN);
		// The save question is declined, the chooser picks the broken file, and the error notice
		// is closed; the old document and its dirty untitled title must remain.
		answer("保存しない");
		answerChooser(broken);
		answer(null);
		await(done);
		assertSame(node, firstChild(frame));
		assertEquals("*無題 - TreeEditor", frame.getTitle());
	}

	/**
	 * 新しいウィンドウで開くと、空のウィンドウにはそのまま読み込み、そうでなければ横に開いた新しいウィンドウに読み込む。
	 * どのウィンドウで開いているファイルも、もう一度は開かない。
	 */
	public void testOpenInNewWindow() throws Exception {
		File a = saveDocument("a", "a text", null);
		File b = saveDocument("b", "b text", null);
		CountDownLatch done = click(frame, OPEN_NEW);
		answerChooser(a);
		await(done);
		// The initial frame is untouched, so the first OPEN_NEW loads into it without opening
		// another window.
		assertEquals("a text", firstChild(frame).getText());
		assertEquals(1, showingFrames().size());

		done = click(frame, OPEN_NEW);
		answerChooser(b);
		await(done);
		List<TreeEditorFrame> frames = showingFrames();
		assertEquals(2, frames.size());
		frames.remove(frame);
		TreeEditorFrame other = frames.get(0);
		assertEquals("b text", firstChild(other).getText());
		// The new window takes the bounds that the original frame proposes through getNewBounds.
		assertEquals(frame.getNewBounds(), other.getBounds());

		// a.zte is already open in the original frame, so opening it from the other window is
		// refused with a notice and no third window appears.
		done = click(other, OPEN_NEW);
		answerChooser(a);
		answer(null);
		await(done);
		assertEquals(2, showingFrames().size());
		assertEquals("b text", firstChild(other).getText());
	}

	/**
	 * .xteから読み込んだ文書は.zteに保存される。名前を付けて保存すると.zteが付く。
	 * テキストとして書き出せ、別の文書のスタイルを一回の操作として読み込める。
	 */
	public void testSaveSaveAsExportAndLoadStyle() throws Exception {
		TreeNode root = new TreeNode("root");
		TreeNode first = new TreeNode("x text");
		root.add(first);
		first.add(new TreeNode("grandchild"));
		root.add(new TreeNode("second"));
		File xte = new File(dir, "x" + TreeNodeDataManager.EXT_XML);
		// Writes the tree with XMLEncoder into a file with EXT_XML, a form that OPEN also accepts.
		XMLEncoder encoder = new XMLEncoder(new FileOutputStream(xte));
		encoder.writeObject(root);
		encoder.close();
		CountDownLatch done = click(frame, OPEN);
		answerChooser(xte);
		await(done);
		TreeNode loadedRoot = frame.getTreeEditorPanel().getModel().getRootNode();
		// After loading, the second child must point back to the loaded root and carry number 1.
		assertSame(loadedRoot, loadedRoot.getChild(1).getParent());
		assertEquals(1, loadedRoot.getChild(1).getNumber());
		frame.getContext().execute(new SetTextOp(firstChild(frame), "changed"));

		// SAVE on a document loaded from the XML form writes x.zte beside it, including the
		// change.
		await(click(frame, SAVE));
		assertEquals("x.zte - TreeEditor", frame.getTitle());
		assertEquals("changed", loadFirstChild(new File(dir, "x.zte")).getText());

		done = click(frame, SAVE_AS);
		// The chooser is given "y" with no extension, and the saved file gets .zte appended.
		answerChooser(new File(dir, "y"));
		await(done);
		assertEquals("y.zte - TreeEditor", frame.getTitle());
		assertEquals("changed", loadFirstChild(new File(dir, "y.zte")).getText());

		File text = new File(dir, "y.txt");
		done = click(frame, EXPORT_TEXT);
		answerChooser(text);
		await(done);
		String nl = System.getProperty("line.separator");
		// The export writes one line per node with one tab per level of depth, using the platform
		// line separator.
		assertEquals("root" + nl + "\tchanged" + nl + "\t\tgrandchild" + nl + "\tsecond" + nl,
				new String(Files.readAllBytes(text.toPath())));

		NodeColorStyle colorStyle = new NodeColorStyle();
		colorStyle.setName("style");
		// A document whose style contains one extra node colour style named "style".
		File style = saveDocument("style", "", colorStyle);
		List<NodeColorStyle> styles = frame.getTreeEditorPanel().getModel().getStyle().getNodeColorStyles();
		int count = styles.size();
		done = click(frame, LOAD_STYLE);
		answerChooser(style);
		await(done);
		styles = frame.getTreeEditorPanel().getModel().getStyle().getNodeColorStyles();
		// The loaded style is appended after the existing ones, and one undo removes it again.
		assertEquals(count + 1, styles.size());
		assertEquals("style", styles.get(count).getName());
		frame.getContext().getOperationList().undo();
		assertEquals(count, frame.getTreeEditorPanel().getModel().getStyle().getNodeColorStyles().size());
	}

	/**
	 * 色選択ボックスで選んだ色は、選択したすべてのノードに一回の操作として付く。「デフォルト」は色を外す。
	 */
	public void testColorBoxesColorSelectedNodes() throws Exception {
		TreeEditorModel model = frame.getTreeEditorPanel().getModel();
		final TreeNode first = model.getRootNode().getChild(0);
		final TreeNode second = model.createNewNode();
		model.getRootNode().add(second);
		first.setSelected(true);
		second.setSelected(true);
		final ColorComboBox foreground = TreeEditorFrameTest.find(
				TreeEditorFrameTest.find(frame.getContentPane(), ForegroundColorBox.class), ColorComboBox.class);
		final ColorComboBox background = TreeEditorFrameTest.find(
				TreeEditorFrameTest.find(frame.getContentPane(), BackgroundColorBox.class), ColorComboBox.class);

		onEventThread(new Runnable() {
			@Override
			public void run() {
				// Palette picks on both boxes: red becomes 0xff0000 and blue 0x0000ff on every
				// selected node.
				foreground.selectItem(ColorComboBoxModel.PALETTE_LIST_INDEX, Color.red);
				background.selectItem(ColorComboBoxModel.PALETTE_LIST_INDEX, Color.blue);
			}
		});
		assertEquals(0xff0000, first.getForeground());
		assertEquals(0xff0000, second.getForeground());
		assertEquals(0x0000ff, first.getBackground());
		assertEquals(0x0000ff, second.getBackground());

		// Undo reverts only the latest pick (background) on both nodes at once, giving -1 for no
		// colour, while the foreground stays red.
		frame.getContext().getOperationList().undo();
		assertEquals(-1, first.getBackground());
		assertEquals(-1, second.getBackground());
		assertEquals(0xff0000, second.getForeground());

		onEventThread(new Runnable() {
			@Override
			public void run() {
				// The default item removes the foreground colour, again giving -1.
				foreground.selectItem(ColorComboBoxModel.DEFAULT_LIST_INDEX, ColorComboBoxModel.DEFAULT_ITEM);
			}
		});
		assertEquals(-1, first.getForeground());
		assertEquals(-1, second.getForeground());
	}

	/**
	 * Builds a document with one child in its own model and data store and saves it in dir as name
	 * + EXT_ZIP; colorStyle is added only when non-null.
	 */
	private File saveDocument(String name, String text, NodeColorStyle colorStyle) throws IOException {
		FileManager fileManager = new FileManager();
		TreeNode root = new TreeNode("root");
		root.add(new TreeNode(text));
		TreeEditorModel model = new TreeEditorModel(root, new DefaultDataStore(fileManager));
		if (colorStyle != null) {
			model.getStyle().getNodeColorStyles().add(colorStyle);
		}
		File file = new File(dir, name + TreeNodeDataManager.EXT_ZIP);
		TreeNodeDataManager.save(model, file.getPath(), new NullTaskStatus());
		return file;
	}

	private TreeNode loadFirstChild(File file) throws IOException {
		FileManager fileManager = new FileManager();
		return TreeNodeDataManager.load(fileManager, file.getPath(), new DefaultDataStore(fileManager),
				new NullTaskStatus()).getRootNode().getChild(0);
	}

	private static TreeNode firstChild(TreeEditorFrame target) {
		return target.getTreeEditorPanel().getModel().getRootNode().getChild(0);
	}

	/**
	 * Keeps only TreeEditorFrames that are showing, because disposed frames can still be listed by
	 * Frame.getFrames.
	 */
	private static List<TreeEditorFrame> showingFrames() {
		List<TreeEditorFrame> frames = new ArrayList<TreeEditorFrame>();
		for (Frame f : Frame.getFrames()) {
			if (f instanceof TreeEditorFrame && f.isShowing()) {
				frames.add((TreeEditorFrame) f);
			}
		}
		return frames;
	}

	/**
	 * ファイルメニューの項目を選ぶ。項目の処理が終わるとカウントダウンする。
	 */
	static CountDownLatch click(final TreeEditorFrame target, final int item) {
		// countDown runs only after doClick returns, so if the item opens modal dialogs the latch
		// waits until they are answered.
		final CountDownLatch done = new CountDownLatch(1);
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				target.getJMenuBar().getMenu(0).getItem(item).doClick();
				done.countDown();
			}
		});
		return done;
	}

	static void await(CountDownLatch done) throws InterruptedException {
		// Fails the test if the menu item has not finished within 10 seconds.
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	static void answerChooser(final File file) throws Exception {
		// Waits for a chooser in a showing dialog, then selects and approves the file on the event
		// thread.
		final JFileChooser chooser = waitFor(JFileChooser.class, null);
		onEventThread(new Runnable() {
			@Override
			public void run() {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
		});
	}

	/**
	 * 表示されたダイアログのボタンを押す。
	 *
	 * @param text ボタンの文字。nullの場合は最後のボタン（OK）。
	 */
	static void answer(String text) throws Exception {
		// With text null any button matches, and waitFor returns the last one found.
		final AbstractButton button = waitFor(AbstractButton.class, text);
		onEventThread(new Runnable() {
			@Override
			public void run() {
				button.doClick();
			}
		});
	}

	/**
	 * 表示されたダイアログから部品を探し、最後に見つかったものを返す。見つかるまで待つ。
	 */
	static <T> T waitFor(final Class<T> type, final String text) throws Exception {
		final List<T> found = new ArrayList<T>();
		// Polls up to 200 times at 50 ms intervals (about 10 seconds); the search walks Swing
		// component trees, so it runs on the event thread.
		for (int i = 0; i < 200 && found.isEmpty(); i++) {
			Thread.sleep(50);
			onEventThread(new Runnable() {
				@Override
				public void run() {
					for (Window window : Window.getWindows()) {
						if (window instanceof JDialog && window.isShowing()) {
							collect(window, type, text, found);
						}
					}
				}
			});
		}
		assertFalse(found.isEmpty());
		// Returns the last match in traversal order across all showing dialogs.
		return found.get(found.size() - 1);
	}

	private static <T> void collect(Container container, Class<T> type, String text, List<T> found) {
		for (Component component : container.getComponents()) {
			// When text is given, the component is cast to AbstractButton, so type must then be a
			// button type.
			if (type.isInstance(component)
					&& (text == null || text.equals(((AbstractButton) component).getText()))) {
				found.add(type.cast(component));
			}
			if (component instanceof Container) {
				collect((Container) component, type, text, found);
			}
		}
	}

	static void onEventThread(Runnable runnable) throws Exception {
		SwingUtilities.invokeAndWait(runnable);
	}
}

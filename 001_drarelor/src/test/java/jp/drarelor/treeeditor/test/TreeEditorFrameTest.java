/*
 * Checks the editor window itself: start-up, typing with undo and redo through the menus, folding
 * with the handle, reactions to model changes, task execution and image nodes. Each test gets a
 * frame and acts on it mostly on the event thread through onEventThread. It calls validate so that
 * queued updates take effect before asserting. tearDown disposes every TreeEditorFrame. find is a
 * depth-first component search that the other UI tests use as well.
 */
package jp.drarelor.treeeditor.test;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.tarp.desktop.ui.Task;
import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.ControlLabel;
import jp.drarelor.treeeditor.DefaultDataStore;
import jp.drarelor.treeeditor.LevelMarker;
import jp.drarelor.treeeditor.TreeEditor;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.image.ImageLabel;

import junit.framework.TestCase;

/**
 * エディタのウィンドウとアウトラインの表示のテスト。
 */
public class TreeEditorFrameTest extends TestCase {

	private TreeEditorFrame frame;

	@Override
	protected void tearDown() throws Exception {
		onEventThread(new Runnable() {
			@Override
			public void run() {
				for (Frame f : Frame.getFrames()) {
					if (f instanceof TreeEditorFrame) {
						f.dispose();
					}
				}
			}
		});
	}

	/**
	 * 起動すると新しい文書のウィンドウが開く。ノードへの入力はメニューから一回の操作として元に戻せ、やり直せる。
	 * タイトルの「*」は保存していない変更があるあいだだけ付く。
	 */
	public void testStartTypeUndoRedo() throws Exception {
		// main is expected to show a frame; the loop keeps the last showing TreeEditorFrame it
		// meets.
		TreeEditor.main(new String[0]);
		onEventThread(new Runnable() {
			@Override
			public void run() {
				for (Frame f : Frame.getFrames()) {
					if (f instanceof TreeEditorFrame && f.isShowing()) {
						frame = (TreeEditorFrame) f;
					}
				}
			}
		});
		assertNotNull(frame);
		assertFalse(frame.getTitle().startsWith("*"));
		final TreeNode node = frame.getTreeEditorPanel().getModel().getRootNode().getChild(0);
		final TreeNodePanel panel = frame.getTreeEditorPanel().getPanel(node);

		onEventThread(new Runnable() {
			@Override
			public void run() {
				// The text is only put into the area; after menu 1 item 0 (undo) both node and
				// area are empty and the title has no "*", so the typing was recorded first and
				// then undone.
				frame.getTreeEditorPanel().setFocusedNode(node, false);
				panel.getTextArea().setText("abc");
				frame.getJMenuBar().getMenu(1).getItem(0).doClick();
			}
		});
		validate();
		assertEquals("", node.getText());
		assertEquals("", panel.getTextArea().getText());
		assertFalse(frame.getTitle().startsWith("*"));

		onEventThread(new Runnable() {
			@Override
			public void run() {
				// Menu 1 item 1 (redo) reapplies the typed text, and the title gains "*" because a
				// change is unsaved.
				frame.getJMenuBar().getMenu(1).getItem(1).doClick();
			}
		});
		validate();
		assertEquals("abc", node.getText());
		assertEquals("abc", panel.getTextArea().getText());
		assertTrue(frame.getTitle().startsWith("*"));
	}

	/**
	 * ハンドルのクリックで子が隠れ、元に戻すと現れる。入力中の文字はクリックの前に記録される。
	 * モデルでのノードの追加・削除と色の変更が表示に反映される。
	 */
	public void testHandleAndModelChanges() throws Exception {
		onEventThread(new Runnable() {
			@Override
			public void run() {
				frame = TreeEditor.createNewFrame(null, null);
				frame.setVisible(true);
			}
		});
		final TreeEditorPanel editorPanel = frame.getTreeEditorPanel();
		final TreeNode node = editorPanel.getModel().getRootNode().getChild(0);
		final TreeNode child = new TreeNode("child");
		// Adding the child directly on the model is expected to create its panel immediately.
		node.add(child);
		assertNotNull(editorPanel.getPanel(child));

		onEventThread(new Runnable() {
			@Override
			public void run() {
				editorPanel.setFocusedNode(child, false);
				editorPanel.getPanel(child).getTextArea().setText("abc");
				ControlLabel handle = find(editorPanel.getPanel(node), ControlLabel.class);
				// A single click (click count 1) at (5,5) on the node's handle folds the node.
				handle.dispatchEvent(new MouseEvent(handle, MouseEvent.MOUSE_CLICKED,
						System.currentTimeMillis(), 0, 5, 5, 1, false));
			}
		});
		validate();
		assertFalse(node.isExpand());
		assertFalse(editorPanel.getPanel(child).isVisible());

		onEventThread(new Runnable() {
			@Override
			public void run() {
				// The first undo reverses only the folding.
				frame.getJMenuBar().getMenu(1).getItem(0).doClick();
			}
		});
		validate();
		assertTrue(node.isExpand());
		assertTrue(editorPanel.getPanel(child).isVisible());
		// 入力中の文字はハンドルのクリックの前に記録され、折りたたみのあとで元に戻る。
		assertEquals("abc", child.getText());
		onEventThread(new Runnable() {
			@Override
			public void run() {
				// The second undo reverses the text that was recorded before the click, restoring
				// "child".
				frame.getJMenuBar().getMenu(1).getItem(0).doClick();
			}
		});
		assertEquals("child", child.getText());

		// A colour set on the model node must appear in the text area; removing the node must drop
		// its panel.
		child.setForeground(0xff0000);
		assertEquals(Color.red, editorPanel.getPanel(child).getTextArea().getForeground());
		node.remove(child);
		assertNull(editorPanel.getPanel(child));
	}

	/**
	 * イベントディスパッチスレッドから呼んだstartTaskAndWaitは、タスクがイベントディスパッチスレッドを
	 * 待っても止まらず、タスクが終わってから戻る。startTaskはタスクをバックグラウンドで実行する。
	 */
	public void testStartTaskAndWaitOnEventThread() throws Exception {
		// Created off the event thread and never shown; only its task methods are used.
		frame = TreeEditor.createNewFrame(null, null);
		final boolean[] done = new boolean[2];
		final CountDownLatch returned = new CountDownLatch(1);
		final Task task = new Task() {
			@Override
			public String getName() {
				return "test";
			}

			@Override
			public void run(TaskStatus status) {
				try {
					// The task waits for the event thread, which is inside startTaskAndWait; the
					// test expects this not to deadlock.
					SwingUtilities.invokeAndWait(new Runnable() {
						@Override
						public void run() {
							done[0] = true;
						}
					});
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				frame.startTaskAndWait(task);
				// Copied after startTaskAndWait returns, so done[1] is true only if the task's
				// event-thread work ran before the return.
				done[1] = done[0];
				returned.countDown();
			}
		});
		assertTrue(returned.await(10, TimeUnit.SECONDS));
		assertTrue(done[1]);

		final CountDownLatch ran = new CountDownLatch(1);
		frame.startTask(new Task() {
			@Override
			public String getName() {
				return "background";
			}

			@Override
			public void run(TaskStatus status) {
				ran.countDown();
			}
		});
		assertTrue(ran.await(10, TimeUnit.SECONDS));
	}

	/**
	 * 画像ノードはサムネイルを表示し、ダブルクリックで画像をシステムのビューアで開く。
	 */
	public void testImageDoubleClickOpensViewer() throws IOException {
		final File[] opened = new File[1];
		// openSystemViewer only records the file, so no real viewer is launched.
		TreeEditorContext context = new TreeEditorContext() {
			@Override
			public void openSystemViewer(File file) {
				opened[0] = file;
			}
		};
		// The panel is built without a frame, so the image node can be tested with its own
		// context.
		TreeEditorPanel editorPanel = new TreeEditorPanel(context, new LevelMarker());
		DefaultDataStore store = new DefaultDataStore(context.getSystemFileManager());
		TreeNode root = new TreeNode("root");
		TreeNode node = new TreeNode();
		File png = TreeNodeDataManagerTest.createPng(context.getSystemFileManager(), Color.red);
		node.setContent(TreeNodeDataManager.loadImage(node, png, store, new NullTaskStatus()));
		root.add(node);
		editorPanel.setModel(new TreeEditorModel(root, store), context.getSystemModelContext());

		ImageLabel label = find(editorPanel.getPanel(node), ImageLabel.class);
		// Click count 2 makes this a double click.
		label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, 5, 5, 2, false));
		assertNotNull(opened[0]);
		// The viewer must receive a file with the same bytes as the source PNG, which need not be
		// the same file.
		assertTrue(Arrays.equals(TreeNodeDataManagerTest.readAll(png),
				TreeNodeDataManagerTest.readAll(opened[0])));
	}

	/**
	 * Depth-first search that returns the first match in component order, or null if there is
	 * none.
	 */
	static <T> T find(Container container, Class<T> type) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				return type.cast(component);
			}
			if (component instanceof Container) {
				T found = find((Container) component, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * イベントディスパッチスレッドに積まれた更新の後でウィンドウを配置し直す。
	 */
	private void validate() throws Exception {
		// invokeAndWait runs this after every event already queued, so updates posted by earlier
		// steps are laid out first.
		onEventThread(new Runnable() {
			@Override
			public void run() {
				frame.validate();
			}
		});
	}

	private static void onEventThread(Runnable runnable) throws Exception {
		SwingUtilities.invokeAndWait(runnable);
	}
}

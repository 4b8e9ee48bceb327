/*
 * Exercises drag and drop into TreeEditor windows. One test makes a real mouse drag between two
 * frames with Robot; the others send hand-made DropTarget events carrying file lists or text.
 * setUp opens two frames side by side on the event thread, and tearDown disposes all windows and
 * deletes the temp directory through TreeEditorFileTest.closeAll. dragOver and drop pass events
 * with a fixed Transferable straight to a panel's DropTarget. FileList can fail its first reads,
 * so a list can be made unreadable during drag-over but readable at drop.
 */
package jp.drarelor.treeeditor.test;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.InputEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.treeeditor.ControlLabel;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.TreeEditor;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.image.ImageContent;

import junit.framework.TestCase;

/**
 * ドラッグアンドドロップのテスト。
 */
public class TreeEditorDnDTest extends TestCase {

	/**
	 * Temporary directory for files the tests create; it is deleted together with its files in
	 * tearDown.
	 */
	private File dir;
	private TreeEditorFrame[] frames = new TreeEditorFrame[2];

	@Override
	protected void setUp() throws Exception {
		dir = Files.createTempDirectory("treeeditor").toFile();
		onEventThread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < frames.length; i++) {
					frames[i] = TreeEditor.createNewFrame(null, null);
					// Frames 400 wide placed 420 apart do not overlap, so the Robot drag can reach
					// the second window on screen.
					frames[i].setBounds(i * 420, 0, 400, 400);
					frames[i].setVisible(true);
				}
			}
		});
	}

	@Override
	protected void tearDown() throws Exception {
		TreeEditorFileTest.closeAll(dir);
	}

	/**
	 * 選択したノードをハンドルで別のウィンドウへドラッグすると、印の位置に画像ごとコピーされ、一回で元に戻せる。
	 */
	public void testDragSelectedNodesToAnotherWindow() throws Exception {
		FileManager fileManager = new FileManager();
		File png = TreeNodeDataManagerTest.createPng(fileManager, Color.RED);
		final TreeNode root = frames[0].getTreeEditorPanel().getModel().getRootNode();
		final TreeNode a = new TreeNode("a");
		a.setContent(TreeNodeDataManager.loadImage(a, png,
				frames[0].getTreeEditorPanel().getModel().getDataStore(), new NullTaskStatus()));
		final TreeNode b = new TreeNode("b");
		final TreeNode x = new TreeNode("x");
		onEventThread(new Runnable() {
			@Override
			public void run() {
				root.add(a);
				root.add(b);
				a.setSelected(true);
				b.setSelected(true);
				frames[1].getTreeEditorPanel().getModel().getRootNode().add(x);
				frames[0].validate();
				frames[1].validate();
			}
		});
		// Gives the windows time to be laid out and shown before their screen coordinates are
		// read.
		Thread.sleep(500);
		TreeNodePanel from = frames[0].getTreeEditorPanel().getPanel(a);
		TreeNodePanel to = frames[1].getTreeEditorPanel().getPanel(x);
		ControlLabel handle = TreeEditorFrameTest.find(from, ControlLabel.class);
		Point start = handle.getLocationOnScreen();
		// The drag starts at the centre of the handle of a's panel and ends 2 pixels above the
		// bottom edge of x's panel, the zone the test expects to mean insert after.
		start.translate(handle.getWidth() / 2, handle.getHeight() / 2);
		Point end = to.getLocationOnScreen();
		end.translate(to.getWidth() / 2, to.getHeight() - 2);

		Robot robot = new Robot();
		robot.setAutoDelay(20);
		robot.mouseMove(start.x, start.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		// Twenty intermediate moves, each delayed 20 ms, let the drag gesture be recognised and
		// drag-over events reach the target; step 10 lands on the midpoint.
		for (int i = 1; i <= 20; i++) {
			robot.mouseMove(start.x + (end.x - start.x) * i / 20, start.y + (end.y - start.y) * i / 20);
		}
		Thread.sleep(300);
		// Checked while the button is still held, so the marker reflects the drag-over state
		// rather than the drop.
		assertEquals(ControlLabel.INSERT_AFTER, to.getInsertPosition());
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		final TreeNode target = x.getParent();
		// The drop is handled asynchronously, so this polls up to 100 times every 50 ms (about 5
		// seconds) until the target has its two copies (four children) and the marker is cleared.
		for (int i = 0; i < 100 && (target.getChildrenCount() < 4 || to.getInsertPosition() != ControlLabel.NONE); i++) {
			Thread.sleep(50);
		}
		int at = target.indexOf(x);
		assertEquals(4, target.getChildrenCount());
		assertEquals("a", target.getChild(at + 1).getText());
		assertEquals("b", target.getChild(at + 2).getText());
		ImageContent image = (ImageContent) target.getChild(at + 1).getContent();
		// The copy's image bytes, read through the second frame's data store, must equal the
		// original PNG.
		assertTrue(Arrays.equals(TreeNodeDataManagerTest.readAll(png),
				image.getData(frames[1].getTreeEditorPanel().getModel().getDataStore())));
		assertEquals(ControlLabel.NONE, to.getInsertPosition());
		// The nodes are copied, not moved: the source root still holds its first child plus a and
		// b.
		assertEquals(3, root.getChildrenCount());
		assertEquals("*無題 - TreeEditor", frames[1].getTitle());

		onEventThread(new Runnable() {
			@Override
			public void run() {
				frames[1].getContext().getOperationList().undo();
			}
		});
		// One undo removes both copies, so the whole drop was recorded as a single operation.
		assertEquals(2, target.getChildrenCount());
	}

	/**
	 * 画像ファイルは画像のノードに、テキストは一行ずつノードになり、印の位置に一回の操作として入る。
	 * ほかのファイルを含むリストは受け付けず、離れると印を消す。ドロップまで読めなかったリストが画像でなければ、
	 * 知らせて何も入れない。
	 */
	public void testDropImageFilesAndText() throws Exception {
		final TreeNode root = frames[0].getTreeEditorPanel().getModel().getRootNode();
		final TreeNode first = root.getChild(0);
		final TreeNodePanel panel = frames[0].getTreeEditorPanel().getPanel(first);
		File png = TreeNodeDataManagerTest.createPng(new FileManager(), Color.BLUE);
		File txt = new File(dir, "notes.txt");
		txt.createNewFile();

		// y = 1 lies at the top of the panel, which the test expects to mean insert before;
		// panel.getHeight() - 1 at the bottom means insert after.
		dragOver(panel, 1, new FileList(0, png));
		assertEquals(ControlLabel.INSERT_BEFORE, panel.getInsertPosition());
		assertTrue(drop(panel, new FileList(0, png)));
		assertEquals(ControlLabel.NONE, panel.getInsertPosition());
		assertEquals(2, root.getChildrenCount());
		assertTrue(root.getChild(0).getContent() instanceof ImageContent);

		StringSelection text = new StringSelection("line 1\n\nline 2");
		dragOver(panel, panel.getHeight() - 1, text);
		assertEquals(ControlLabel.INSERT_AFTER, panel.getInsertPosition());
		assertTrue(drop(panel, text));
		assertEquals(4, root.getChildrenCount());
		assertEquals("line 1", root.getChild(2).getText());
		assertEquals("line 2", root.getChild(3).getText());
		onEventThread(new Runnable() {
			@Override
			public void run() {
				frames[0].getContext().getOperationList().undo();
			}
		});
		assertEquals(2, root.getChildrenCount());

		// A list mixing a PNG with a .txt is refused: no marker is shown and the drop reports
		// failure.
		dragOver(panel, 1, new FileList(0, png, txt));
		assertEquals(ControlLabel.NONE, panel.getInsertPosition());
		assertFalse(drop(panel, new FileList(0, png, txt)));
		dragOver(panel, 1, text);
		// dragExit must clear the marker that the preceding text drag-over set.
		panel.getDropTarget().dragExit(new DropTargetEvent(panel.getDropTarget().getDropTargetContext()));
		assertEquals(ControlLabel.NONE, panel.getInsertPosition());

		// With unreadable 1, the read during drag-over fails, so the panel still shows insert
		// before; the read at drop succeeds and finds a text file.
		FileList external = new FileList(1, txt);
		dragOver(panel, 1, external);
		assertEquals(ControlLabel.INSERT_BEFORE, panel.getInsertPosition());
		// dropLater is used because the drop shows a notice that must be answered before
		// target.drop returns and the latch counts down.
		CountDownLatch dropped = dropLater(panel, external, new boolean[1]);
		TreeEditorFileTest.answer(null);
		assertTrue(dropped.await(10, TimeUnit.SECONDS));
		assertEquals(ControlLabel.NONE, panel.getInsertPosition());
		assertEquals(2, root.getChildrenCount());
	}

	/**
	 * .zteだけのリストを落とすと、空のウィンドウではそこで、そうでなければ新しいウィンドウで開く。
	 */
	public void testDropZteFilesOpens() throws Exception {
		File a = new File(dir, "a.zte");
		File b = new File(dir, "b.zte");
		// Both files are saved from the still-empty second frame, so each holds a fresh document.
		TreeNodeDataManager.save(frames[1].getTreeEditorPanel().getModel(), a.getPath(), new NullTaskStatus());
		TreeNodeDataManager.save(frames[1].getTreeEditorPanel().getModel(), b.getPath(), new NullTaskStatus());
		TreeNodePanel panel = frames[0].getTreeEditorPanel().getPanel(
				frames[0].getTreeEditorPanel().getModel().getRootNode().getChild(0));

		dragOver(panel, 1, new FileList(0, a));
		// A list of .zte files shows no insertion marker; dropping it opens the file instead of
		// inserting nodes.
		assertEquals(ControlLabel.NONE, panel.getInsertPosition());
		// Frame 0 is still an untouched new document, so a.zte opens in it.
		assertTrue(drop(panel, new FileList(0, a)));
		assertEquals("a.zte - TreeEditor", frames[0].getTitle());

		// Looked up again because the first node now belongs to the document loaded from a.zte.
		panel = frames[0].getTreeEditorPanel().getPanel(
				frames[0].getTreeEditorPanel().getModel().getRootNode().getChild(0));
		dragOver(panel, 1, new FileList(0, b));
		assertTrue(drop(panel, new FileList(0, b)));
		// Frame 0 already holds a.zte, so b.zte must show up in some other showing frame; the loop
		// checks every frame's title.
		assertEquals("a.zte - TreeEditor", frames[0].getTitle());
		boolean opened = false;
		for (Frame f : Frame.getFrames()) {
			opened |= f.isShowing() && "b.zte - TreeEditor".equals(f.getTitle());
		}
		assertTrue(opened);
	}

	/**
	 * Calls the DropTarget directly on the event thread with a copy action at x = 10 and the given
	 * y; the anonymous event overrides getTransferable, so no real drag source is needed.
	 */
	private static void dragOver(final TreeNodePanel panel, final int y, final Transferable trans) throws Exception {
		onEventThread(new Runnable() {
			@Override
			public void run() {
				DropTarget target = panel.getDropTarget();
				target.dragOver(new DropTargetDragEvent(target.getDropTargetContext(), new Point(10, y),
						DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
					private static final long serialVersionUID = 1L;

					@Override
					public Transferable getTransferable() {
						return trans;
					}
				});
			}
		});
	}

	/**
	 * ドロップし、成功したかどうかを返す。
	 */
	private static boolean drop(TreeNodePanel panel, Transferable trans) throws Exception {
		// completed receives the flag passed to dropComplete and stays false if the handler never
		// calls it.
		boolean[] completed = new boolean[1];
		assertTrue(dropLater(panel, trans, completed).await(10, TimeUnit.SECONDS));
		return completed[0];
	}

	/**
	 * Queues the drop on the event thread and returns at once; the latch counts down only after
	 * target.drop returns, so the caller can first answer dialogs the drop opens.
	 */
	private static CountDownLatch dropLater(final TreeNodePanel panel, final Transferable trans,
			final boolean[] completed) {
		final CountDownLatch done = new CountDownLatch(1);
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				DropTarget target = panel.getDropTarget();
				target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(10, 1),
						DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
					private static final long serialVersionUID = 1L;

					@Override
					public Transferable getTransferable() {
						return trans;
					}

					@Override
					public void dropComplete(boolean success) {
						// Keeps the success flag that the drop handler reports so that drop can
						// return it.
						completed[0] = success;
					}
				});
				done.countDown();
			}
		});
		return done;
	}

	/**
	 * ファイルのリスト。他のアプリケーションからのドラッグのように、初めの何回かは中身を読めないようにもできる。
	 */
	private static class FileList implements Transferable {

		/**
		 * Number of getTransferData calls still to fail; each call decrements it.
		 */
		private int unreadable;
		private List<File> files;

		FileList(int unreadable, File... files) {
			this.unreadable = unreadable;
			this.files = Arrays.asList(files);
		}

		@Override
		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] {DataFlavor.javaFileListFlavor};
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return DataFlavor.javaFileListFlavor.equals(flavor);
		}

		@Override
		public Object getTransferData(DataFlavor flavor) {
			// Post-decrement: with unreadable 1 the first call sees 1 and throws, and the second
			// sees 0 and returns the list.
			if (unreadable-- > 0) {
				throw new InvalidDnDOperationException();
			}
			return files;
		}
	}

	/**
	 * invokeAndWait runs the task on the event thread and blocks the test thread until it
	 * finishes; it throws if called from the event thread itself.
	 */
	private static void onEventThread(Runnable runnable) throws Exception {
		SwingUtilities.invokeAndWait(runnable);
	}
}

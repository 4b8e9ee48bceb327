/*
 * Background task that loads a document file through TreeNodeDataManager into a new
 * DefaultDataStore and then switches the frame to it on the event dispatch thread. On success the
 * old model's data store is disposed, the operation list is reset and the frame takes the path as
 * its filename; in mode 2 the frame is also given bounds and shown. On failure the frame is
 * disposed in mode 2, or has its filename cleared otherwise, and the error is shown in an
 * ExceptionDialog.
 */
package jp.drarelor.treeeditor.action;

import java.awt.Rectangle;

import javax.swing.SwingUtilities;

import jp.drarelor.tarp.desktop.ui.Task;
import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.DefaultDataStore;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.widget.ExceptionDialog;

/**
 * ファイル（.zte または .xte）を読み込み、ウィンドウに表示するタスクです。
 * 読み込んだ文書はアンドゥの履歴のない、保存済みの状態になります。
 */
public class LoadTask implements Task {

	private int mode;
	private TreeEditorFrame frame;
	private String path;
	private Rectangle bounds;

	/**
	 * @param mode 1: 表示中のウィンドウに読み込む。2: まだ表示していない新しいウィンドウに読み込み、
	 * boundsの位置に表示する。
	 * @param frame 読み込み先のウィンドウ
	 * @param path ファイル名
	 * @param bounds モード2で新しいウィンドウを表示する位置と大きさ
	 */
	public LoadTask(int mode, TreeEditorFrame frame, String path, Rectangle bounds) {
		this.mode = mode;
		this.frame = frame;
		this.path = path;
		this.bounds = bounds;
	}

	@Override
	public String getName() {
		return "読み込み中";
	}

	@Override
	public void run(TaskStatus status) {
		final TreeEditorContext context = frame.getContext();
		FileManager fileManager = context.getSystemFileManager();
		try {
			final TreeEditorModel model = TreeNodeDataManager.load(fileManager, path,
					new DefaultDataStore(fileManager), status);
			// invokeAndWait keeps the task running until the swap is done; the old model is read
			// before setModel so that its data store can still be disposed afterwards.
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					TreeEditorModel oldModel = frame.getTreeEditorPanel().getModel();
					frame.getTreeEditorPanel().setModel(model, context.getSystemModelContext());
					context.getOperationList().reset(true);
					oldModel.getDataStore().dispose();
					frame.setCurrentFilename(path, 0);
					if (mode == 2) {
						frame.setBounds(bounds);
						frame.setVisible(true);
					}
				}
			});
		} catch (final Exception e) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// 読めなかったファイルに今の文書を上書き保存しないよう、ファイル名を外す
					if (mode == 2) {
						frame.dispose();
					} else {
						frame.setCurrentFilename(null, 0);
					}
					new ExceptionDialog(e).showMessage();
				}
			});
		}
	}
}

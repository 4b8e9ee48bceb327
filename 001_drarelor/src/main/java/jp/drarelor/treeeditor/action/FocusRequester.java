/*
 * Runnable that, when run, raises the given frame to the front and then requests focus for it.
 */
package jp.drarelor.treeeditor.action;

import jp.drarelor.treeeditor.TreeEditorFrame;

/**
 * ウィンドウを前面に出し、フォーカスを移します。イベントディスパッチスレッドで実行してください。
 */
public class FocusRequester implements Runnable {

	private TreeEditorFrame frame;

	public FocusRequester(TreeEditorFrame frame) {
		this.frame = frame;
	}

	@Override
	public void run() {
		frame.toFront();
		frame.requestFocus();
	}
}

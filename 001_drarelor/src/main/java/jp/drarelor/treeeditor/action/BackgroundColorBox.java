/*
 * Toolbar colour box for node backgrounds: it plugs SetBackgroundOp and TreeNode.getBackground
 * into AbstractColorBox, and passes a LetterIcon with no letter and the text area's default
 * background colour to init.
 */
package jp.drarelor.treeeditor.action;

import javax.swing.UIManager;

import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.js.model.SetBackgroundOp;

/**
 * 選択したノードの背景の色を設定するツールバーの色選択ボックスです。
 */
public class BackgroundColorBox extends AbstractColorBox {
	private static final long serialVersionUID = 1L;

	public BackgroundColorBox(TreeEditorContext context, TreeEditorFrame frame) {
		super(context, frame);
		init(new LetterIcon(""), UIManager.getColor("TextArea.background"));
	}

	@Override
	protected Operation createOperation(TreeNode node, int color) {
		return new SetBackgroundOp(node, color);
	}

	@Override
	protected int getCurrentColor(TreeNode node) {
		return node.getBackground();
	}
}

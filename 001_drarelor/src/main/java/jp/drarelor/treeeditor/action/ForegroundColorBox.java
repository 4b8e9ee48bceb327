/*
 * Toolbar colour box for node text: it plugs SetForegroundOp and TreeNode.getForeground into
 * AbstractColorBox, and passes a LetterIcon showing "A" and the text area's default foreground
 * colour to init.
 */
package jp.drarelor.treeeditor.action;

import javax.swing.UIManager;

import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.js.model.SetForegroundOp;

/**
 * 選択したノードの文字の色を設定するツールバーの色選択ボックスです。
 */
public class ForegroundColorBox extends AbstractColorBox {
	private static final long serialVersionUID = 1L;

	public ForegroundColorBox(TreeEditorContext context, TreeEditorFrame frame) {
		super(context, frame);
		init(new LetterIcon("A"), UIManager.getColor("TextArea.foreground"));
	}

	@Override
	protected Operation createOperation(TreeNode node, int color) {
		return new SetForegroundOp(node, color);
	}

	@Override
	protected int getCurrentColor(TreeNode node) {
		return node.getForeground();
	}
}

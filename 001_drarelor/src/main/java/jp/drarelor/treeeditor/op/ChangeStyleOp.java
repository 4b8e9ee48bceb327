/*
 * Undoable switch of the model's document style: do records the current style and sets the new
 * one, and undo sets the recorded one back.
 */
package jp.drarelor.treeeditor.op;

import jp.drarelor.tarp.desktop.op.AbstractOperation;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.config.DocumentStyle;

/**
 * 
 * 文書のスタイルを変更。
 * 
 *
 */
public class ChangeStyleOp extends AbstractOperation {

	private static final String NAME = "スタイルの変更";
	
	private TreeEditorModel model;
	
	private DocumentStyle newStyle;
	
	private DocumentStyle oldStyle;
	
	public ChangeStyleOp(TreeEditorModel model, DocumentStyle newStyle) {
		super(NAME);
		
		if ((model == null) || (newStyle == null)) {
			throw new IllegalArgumentException();
		}
		
		this.model = model;
		this.newStyle = newStyle;
		oldStyle = null;
	}

	public void executeDo() {
		// Recorded on each do, so a redo saves whatever style is current at that time.
		oldStyle = model.getStyle().copy();
		model.setStyle(newStyle);
	}

	public void executeUndo() {
		model.setStyle(oldStyle);
	}
}

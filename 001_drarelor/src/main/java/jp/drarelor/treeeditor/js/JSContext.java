/*
 * Tracks the script run in progress through one static slot, set when a JSContext is created and
 * cleared by exit. Operations done by the script are collected in a CompositeOp that getOperation
 * creates on first use. exit registers that composite as a single executed operation in the editor
 * context, unless none was created or it stayed empty, and then drops it.
 */
package jp.drarelor.treeeditor.js;

import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModelContext;
import jp.drarelor.treeeditor.op.CompositeOp;

public class JSContext {
	private static final String OP_COMPOSITE = "スクリプト操作";
	
	/**
	 * Static, so only one context exists at a time, and creating another replaces the current one.
	 */
	private static JSContext currentContext = null;
	
	/** ツリーエディタのフレーム */
	private TreeEditorFrame frame;
	
	/** コンテキスト中に行なわれた操作のリスト */
	private CompositeOp scriptOp;
	
	/**
	 * 現在のJavaScriptコンテキストを取得する
	 * 
	 * @return JavaScriptコンテキスト
	 */
	public static JSContext getCurrentContext() {
		// Throws between a context's exit and the creation of the next one.
		if (currentContext == null) throw new IllegalStateException();
		
		return currentContext;
	}
	
	private static void setCurrentContext(JSContext context) {
		currentContext = context;
	}
	
	public JSContext(TreeEditorFrame frame) {
		if (frame == null) throw new IllegalArgumentException();
		
		this.frame = frame;
		scriptOp = null;
		
		setCurrentContext(this);
	}
	
	/**
	 * 現時点で組み立てられている複合操作を取得する
	 * 
	 * @return 複合操作
	 */
	public CompositeOp getOperation() {
		if (scriptOp == null) scriptOp = new CompositeOp(OP_COMPOSITE);
		
		return scriptOp;
	}
	
	/**
	 * ツリーエディタで使用する一時ファイル管理オブジェクトを取得する
	 * 
	 * @return ファイルマネージャ
	 */
	public FileManager getFileManager() {
		TreeEditorModelContext ctx = frame.getTreeEditorPanel().getModelContext();
		// Thrown when the editor panel has no model context.
		if (ctx == null) throw new IllegalStateException();
		
		return ctx.getFileManager();
	}
	
	/**
	 * 操作を終了し、蓄積された複合操作を実行済み操作として登録する
	 */
	public void exit() {
		// Cleared before the operation is registered, so the slot is empty even if addExecuted
		// throws; the finally makes a second exit a no-op.
		setCurrentContext(null);
		
		if (scriptOp == null) return;
		
		try {
			if (scriptOp.isEmpty()) return;
			
			TreeEditorContext context = frame.getContext();
			context.addExecuted(scriptOp);
		} finally {
			scriptOp = null;
		}
	}
}

/*
 * Serves as the global scope for scripts run against one tree editor window. The constructor
 * installs the standard JavaScript objects on itself and publishes each name in FUNCTIONS as a
 * global function backed by the public method of that name. Those methods read the model through
 * the frame and return wrappers that hold this instance, and every change they make runs through
 * the JSContext's composite operation, so one script run can be undone as a unit.
 */
package jp.drarelor.treeeditor.js;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.js.model.JSColumnHeader;
import jp.drarelor.treeeditor.js.model.JSHandleColor;
import jp.drarelor.treeeditor.js.model.JSNodeStyles;
import jp.drarelor.treeeditor.js.model.JSTextHandleColor;
import jp.drarelor.treeeditor.js.model.JSTopicHandleColor;
import jp.drarelor.treeeditor.js.model.JSTreeNode;
import jp.drarelor.treeeditor.js.model.JSTreeNodeList;
import jp.drarelor.treeeditor.op.CompositeOp;
import jp.drarelor.treeeditor.op.RemoveMetadataDefOp;

/**
 * スクリプトのトップレベルオブジェクト
 * <p>
 * 標準オブジェクトのほかに、ウィンドウの文書を扱う関数をグローバル関数として与える。
 * 変更はすべてJavaScriptコンテキストの複合操作に積み上げる。
 */
public class ToplevelObject extends ScriptableObject {
	private static final long serialVersionUID = 1L;
	
	/** グローバル関数として与えるメソッド */
	private static final String[] FUNCTIONS = {"getRootNode", "getSelectedNodes", "createNode",
			"getTopicHandleColor", "getTextHandleColor", "getNodeStyles", "getColumnCount",
			"getColumnHeader", "removeColumn"};
	
	/** JavaScriptコンテキスト */
	private JSContext context;
	
	/** ツリーエディタのフレーム */
	private TreeEditorFrame frame;
	
	/**
	 * 現在のRhinoのコンテキストで標準オブジェクトを初期化し、グローバル関数を定義する
	 * 
	 * @param context JavaScriptコンテキスト
	 * @param frame ツリーエディタのフレーム
	 */
	public ToplevelObject(JSContext context, TreeEditorFrame frame) {
		if (context == null || frame == null) throw new IllegalArgumentException();
		
		this.context = context;
		this.frame = frame;
		
		// Context.getCurrentContext returns null when no context has been entered on this thread,
		// so construction has to happen inside an entered Rhino context.
		Context.getCurrentContext().initStandardObjects(this);
		// Every name in FUNCTIONS must match a public method of this class; DONTENUM keeps the
		// functions out of for-in enumeration of the global object.
		defineFunctionProperties(FUNCTIONS, ToplevelObject.class, DONTENUM);
	}
	
	/**
	 * スクリプトを実行するスコープを取得する
	 * 
	 * @return スコープ
	 */
	public Scriptable getScope() {
		return this;
	}
	
	/**
	 * 操作を積み上げる複合操作を取得する
	 * 
	 * @return 複合操作
	 */
	public CompositeOp getOwnerOp() {
		// Wrappers call this to record their edits, so all changes made during one script run
		// collect in the same composite.
		return context.getOperation();
	}
	
	public FileManager getFileManager() {
		return context.getFileManager();
	}
	
	/**
	 * ノードを表示しているパネルを取得する
	 * 
	 * @param node ノード
	 * @return パネル。なければnull
	 */
	public TreeNodePanel getPanelByNode(TreeNode node) {
		return frame.getTreeEditorPanel().getPanel(node);
	}
	
	public JSTreeNode getRootNode() {
		return new JSTreeNode(this, getModel(), getModel().getRootNode());
	}
	
	/**
	 * 選択されたノードを文書の順に取得する。選択がなければフォーカスのあるノードを返す
	 * 
	 * @return ノードのリスト
	 */
	public JSTreeNodeList getSelectedNodes() {
		TreeNode[] nodes = frame.getTreeEditorPanel().getSelectedNodes(0);
		// A null result becomes an empty array so scripts always receive a list.
		if (nodes == null) nodes = new TreeNode[0];
		
		return new JSTreeNodeList(this, getModel(), nodes);
	}
	
	/**
	 * 親のない新しいノードを作成する
	 * 
	 * @param text テキスト
	 * @return ノード
	 */
	public JSTreeNode createNode(String text) {
		return new JSTreeNode(this, getModel(), text);
	}
	
	public JSHandleColor getTopicHandleColor() {
		return new JSTopicHandleColor(this, getModel());
	}
	
	public JSHandleColor getTextHandleColor() {
		return new JSTextHandleColor(this, getModel());
	}
	
	public JSNodeStyles getNodeStyles() {
		return new JSNodeStyles(this, getModel());
	}
	
	public int getColumnCount() {
		// The column count is simply the number of metadata definitions in the current style.
		return getModel().getStyle().getMetadataDefs().length;
	}
	
	public JSColumnHeader getColumnHeader(int index) {
		return new JSColumnHeader(this, getModel().getStyle(), index);
	}
	
	/**
	 * カラムを削除する。各ノードのそのカラムの値も削除する
	 * 
	 * @param index カラムのインデックス
	 */
	public void removeColumn(int index) {
		TreeEditorModel model = getModel();
		// Runs at once and is kept in the owner composite, so undoing the script restores both the
		// definition and every removed cell.
		getOwnerOp().executeAndAddOperation(
				new RemoveMetadataDefOp(model.getStyle(), index, model.getRootNode()));
	}
	
	@Override
	public String getClassName() {
		return "global";
	}
	
	/**
	 * Looked up on each call instead of stored, so functions see whatever model the panel holds
	 * now.
	 */
	private TreeEditorModel getModel() {
		return frame.getTreeEditorPanel().getModel();
	}
}

package jp.drarelor.treeeditor.js.model;

import jp.drarelor.tarp.desktop.op.AbstractOperation;
import jp.drarelor.treeeditor.TreeNode;

/**
 * 指定されたツリーノードに値をセットするオペレーションの抽象スーパークラス.
 *
 * @param <T> 値のオブジェクトの型
 */
public abstract class SetValueOp<T> extends AbstractOperation {

	/** ツリーノード */
	private TreeNode treeNode;
	/** セットしていた Old Value */
	private T oldValue;
	/** セットする New Value */
	private T newValue;
	
	
	/**
	 * <P>コンストラクタ.
	 * <P>名前は「値の設定」で固定。
	 */
	public SetValueOp(TreeNode treeNode, T newValue) {
		// Every subclass shares this fixed name, so all value changes carry the same label.
		super("値の設定");
		// A null node is rejected here, so the subclasses' own null checks only matter for direct
		// calls.
		if ( treeNode == null )
			throw new IllegalArgumentException();
		this.treeNode = treeNode;
		this.newValue = newValue;
		// Stays null until executeDo reads the current value from the node just before writing the
		// new one.
		oldValue = null;
	}

	/**
	 * Disposes the content.
	 */
	public final void dispose() {
		// Runs the base disposal, then passes both held values to the subclass hook, which does
		// nothing unless overridden.
		super.dispose();
		// -> Disposes the old and new value.
		dispose(oldValue);
		dispose(newValue);
	}

	/**
	 * Executes.
	 */
	public final void executeDo() {
		// Gets
		oldValue = getValue(treeNode);
		// Sets
		setValue(treeNode, newValue);
	}

	/**
	 * Undoes.
	 */
	public final void executeUndo() {
		// Sets
		setValue(treeNode, oldValue);
		// Disposes
		dispose(oldValue);
	}

	/**
	 * 指定されたツリーノードから値を取得する.
	 * @param treeNode ツリーノード
	 * @return 値
	 */
	protected abstract T getValue(TreeNode treeNode);

	/**
	 * 指定されたツリーノードに値をセットする.
	 * @param treeNode ツリーノード
	 * @param value 値
	 */
	protected abstract void setValue(TreeNode treeNode, T value);

	/**
	 * 一時格納した値を破棄処理する.
	 * Disposables implemented by the subclass should override this method.
	 * @param value 値
	 */
	protected void dispose(T value) { }
}

package jp.drarelor.tarp.desktop.op;

/**
 * {@link OperationList} のリスナーインターフェイス．
 * @see OperationList
 */
public interface OperationListListener
{
	/**
	 * Values passed as prop. A listener gets one call per changed property and reads the new value
	 * back from the list.
	 */
	public static final int PROP_DIRTY = 0;
	public static final int PROP_CAN_UNDO = 1;
	public static final int PROP_CAN_REDO = 2;
	public static final int PROP_CAN_REPEAT = 3;
	public static final int PROP_UNDO_NAME = 4;
	public static final int PROP_REDO_NAME = 5;
	public static final int PROP_REPEAT_NAME = 6;
	
	/**
	 * {@link OperationList} の状態が変わるたびに呼び出される．
	 * <p>
	 * たとえば保存タイトルバーの "*" の表示の有無や，メニューのundo項目の変化などに対応する．
	 * @param list 対象の {@link OperationList}
	 * @param prop 変化したプロパティの種類
	 */
	public void propertyChanged(OperationList list, int prop);
}

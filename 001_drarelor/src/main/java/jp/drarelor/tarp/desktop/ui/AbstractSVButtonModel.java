/*
 * Holds the selection state (a list index plus an item) and the listener list shared by
 * SVButtonModel implementations, leaving get, size and getName to subclasses. setSelectedItem
 * stores both values and then notifies every registered SVButtonModelListener through
 * selectionChanged.
 */
package jp.drarelor.tarp.desktop.ui;

import javax.swing.event.EventListenerList;

/**
 * SVButtonModelの抽象実装クラス
 * 選択値（リストインデックスとアイテム）とリスナーを管理する。
 * リストの内容（get, size, getName）はサブクラスで実装する
 * 
 */
public abstract class AbstractSVButtonModel implements SVButtonModel {
	/**
	 * リスナーのリスト
	 */
	private EventListenerList listenerList;

	/**
	 * 選択中のアイテムが属するリストのインデックス番号
	 */
	private int selectedListIndex;

	/**
	 * 選択中のアイテム
	 */
	private Object selectedItem;

	/**
	 * コンストラクタ
	 * 選択なしの状態で初期化する
	 */
	public AbstractSVButtonModel() {
		listenerList = new EventListenerList();
		// An index of -1 with a null item is the no-selection state that the getters report.
		selectedListIndex = -1;
		selectedItem = null;
	}

	/**
	 * @see jp.drarelor.tarp.desktop.ui.SVButtonModel#getSelectedItem()
	 */
	public Object getSelectedItem() {
		return selectedItem;
	}

	/**
	 * @see jp.drarelor.tarp.desktop.ui.SVButtonModel#getSelectedListIndex()
	 */
	public int getSelectedListIndex() {
		return selectedListIndex;
	}

	/**
	 * 選択値を設定し、リスナーに選択値の変化を通知する
	 * 
	 * @see jp.drarelor.tarp.desktop.ui.SVButtonModel#setSelectedItem(int, java.lang.Object)
	 */
	public void setSelectedItem(int listIndex, Object item) {
		selectedListIndex = listIndex;
		selectedItem = item;

		// Listeners are notified on every call, even when the same index and item are set again.
		// The fields are assigned first, so listeners read the new values.
		fireSelectionChanged();
	}

	/**
	 * モデルのリスナーを登録する
	 * 
	 * @param l リスナー
	 * @exception IllegalArgumentException 引数が不正の場合
	 */
	public void addSVButtonModelListener(SVButtonModelListener l) {
		if (l == null)
			throw new IllegalArgumentException();

		listenerList.add(SVButtonModelListener.class, l);
	}

	/**
	 * 選択値の変化をリスナーに通知する
	 */
	protected void fireSelectionChanged() {
		// getListeners returns a new array, so a listener added during notification is not called
		// in this round.
		SVButtonModelListener[] listeners = listenerList.getListeners(SVButtonModelListener.class);
		for (int i = 0; i < listeners.length; i++) {
			listeners[i].selectionChanged(this);
		}
	}
}

package jp.drarelor.tarp.desktop.ui;

import java.util.EventListener;

import javax.swing.ListModel;

/**
 * SVButtonModelの変化を受け取るリスナー
 * 
 */
public interface SVButtonModelListener extends EventListener {
	/**
	 * モデルにリストが追加された時に呼び出される
	 * 
	 * @param source 通知元のモデル
	 * @param newModel 追加されたリスト
	 */
	public void listAdded(SVButtonModel source, ListModel newModel);

	/**
	 * モデルの選択値が変化した時に呼び出される
	 * 
	 * @param source 通知元のモデル
	 */
	public void selectionChanged(SVButtonModel source);
}

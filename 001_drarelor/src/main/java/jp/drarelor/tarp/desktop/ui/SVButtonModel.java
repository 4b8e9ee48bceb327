package jp.drarelor.tarp.desktop.ui;

import javax.swing.ListModel;

/**
 * SelectedValueButton用のモデル
 * 複数のリスト（ヘッダ名つき）を保持し、選択値をリストインデックスとアイテムの組で管理する
 * 
 */
public interface SVButtonModel {
	/**
	 * 指定位置のリストを得る
	 * 
	 * @param index リストのインデックス番号
	 * @return 指定位置のリスト
	 * @exception ArrayIndexOutOfBoundsException インデックスが範囲外の場合
	 */
	public ListModel get(int index) throws ArrayIndexOutOfBoundsException;

	/**
	 * 保持するリストの数を得る
	 * 
	 * @return リストの数
	 */
	public int size();

	/**
	 * 指定位置のリストのヘッダ名を得る
	 * 
	 * @param index リストのインデックス番号
	 * @return ヘッダ名。ヘッダを表示しない場合はnull
	 * @exception ArrayIndexOutOfBoundsException インデックスが範囲外の場合
	 */
	public String getName(int index) throws ArrayIndexOutOfBoundsException;

	/**
	 * 現在選択中のアイテムを得る
	 * 
	 * @return 選択中のアイテム。選択なしの場合はnull
	 */
	public Object getSelectedItem();

	/**
	 * 現在選択中のアイテムが属するリストのインデックス番号を得る
	 * 
	 * @return リストのインデックス番号。選択なしの場合は-1
	 */
	public int getSelectedListIndex();

	/**
	 * 選択値を設定する
	 * 
	 * @param listIndex アイテムが属するリストのインデックス番号（選択なしは-1）
	 * @param item アイテム（選択なしはnull）
	 */
	public void setSelectedItem(int listIndex, Object item);

	/**
	 * モデルのリスナーを登録する
	 * 
	 * @param l リスナー
	 */
	public void addSVButtonModelListener(SVButtonModelListener l);
}

package jp.drarelor.tarp.desktop.ui;

import java.awt.Component;
import java.awt.Rectangle;

/**
 * SelectedValueButton用のレンダラ
 * 
 */
public interface SelectedValueButtonRenderer {
	/**
	 * 指定のパラメーターを表示する用のコンポーネントを得る
	 * 
	 * @param button ボタンのコンポーネント
	 * @param value 選択されたアイテム
	 * @param rect 描画領域矩形
	 * @return セルレンダラ用のコンポーネント
	 */
	public Component getButtonRendererComponent(SelectedValueButton button, Object value, Rectangle rect);
}

/*
 * Renders the selected value on a SelectedValueButton with one JLabel, which is reset on every
 * call. Font and foreground are copied from the button. An Icon value is then shown as an icon,
 * and any other value as its String.valueOf text.
 */
package jp.drarelor.tarp.desktop.ui;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * SelectedValueButtonのデフォルトのレンダラ
 * 選択値がIconの場合はアイコンとして、それ以外は文字列としてラベルに表示する
 * 
 */
public class DefaultSelectedValueButtonRenderer implements SelectedValueButtonRenderer {
	/**
	 * 描画に使うラベル
	 */
	private JLabel label;

	/**
	 * コンストラクタ
	 */
	public DefaultSelectedValueButtonRenderer() {
		label = new JLabel();
	}

	/**
	 * @see jp.drarelor.tarp.desktop.ui.SelectedValueButtonRenderer#getButtonRendererComponent(jp.drarelor.tarp.desktop.ui.SelectedValueButton, java.lang.Object, java.awt.Rectangle)
	 */
	public Component getButtonRendererComponent(SelectedValueButton button, Object value, Rectangle rect) {
		label.setFont(button.getFont());
		label.setForeground(button.getForeground());

		if (value instanceof Icon) {
			label.setIcon((Icon)value);
			label.setText(null);
		}
		else {
			label.setIcon(null);
			// For example, null gives "" and is then shown as " ", while the Integer 5 gives "5".
			String text = (value == null) ? "" : String.valueOf(value);
			// 選択なしや空文字列の場合も大きさを持つように空白を表示する
			label.setText(text.length() == 0 ? " " : text);
		}

		return label;
	}
}

/*
 * A SelectedValueButton in combo-box mode whose ColorComboBoxModel offers one default entry and a
 * palette of colors. getDisplayColor maps an item to the color it is drawn with, and both inner
 * renderers use it. The button renderer paints that color behind the optional icon, and the list
 * renderer adds a SwatchIcon to each entry. getSelectedColor reports only palette choices and
 * returns null for the default entry or when nothing is selected.
 */
package jp.drarelor.tarp.desktop.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * 色を選択するコンボボックス
 * ボタンには選択した色を背景にアイコンを表示し、リストには色見本を表示する
 * 
 */
public class ColorComboBox extends SelectedValueButton {
	private static final long serialVersionUID = 1L;

	/**
	 * 色見本の幅
	 */
	private static final int SWATCH_WIDTH = 24;

	/**
	 * 色見本の高さ
	 */
	private static final int SWATCH_HEIGHT = 12;

	/**
	 * モデル
	 */
	private ColorComboBoxModel colorModel;

	/**
	 * ボタンに表示するアイコン
	 */
	private Icon icon;

	/**
	 * コンストラクタ
	 * 
	 * @param model カラーコンボボックスモデル
	 * @exception IllegalArgumentException 引数が不正の場合
	 */
	public ColorComboBox(ColorComboBoxModel model) {
		super(MODE_COMBOBOX, model);

		// The model is kept with its concrete type so the default color can be read from it at
		// render time.
		this.colorModel = model;
		this.icon = null;

		setButtonRenderer(new ColorButtonRenderer());
		setListCellRenderer(new ColorListCellRenderer());
	}

	/**
	 * ボタンに表示するアイコンを設定する
	 * 
	 * @param icon アイコン（nullの場合は色のみを表示）
	 */
	public void setIcon(Icon icon) {
		this.icon = icon;

		// invalidate comes before repaint so that a change in icon size is taken into account at
		// the next layout.
		invalidate();
		repaint();
	}

	/**
	 * 選択中の色を得る
	 * 
	 * @return パレットから選択した色。「デフォルト」を選択した場合、選択なしの場合はnull
	 */
	public Color getSelectedColor() {
		Object item = colorModel.getSelectedItem();
		// Both checks are needed. Index 0 holding DEFAULT_ITEM returns null, and so does -1 with
		// null. A palette index holding a non-Color item also returns null instead of failing the
		// cast.
		if (colorModel.getSelectedListIndex() != ColorComboBoxModel.PALETTE_LIST_INDEX
				|| !(item instanceof Color)) {
			return null;
		}

		return (Color)item;
	}

	/**
	 * アイテムを表示する色を得る
	 * 
	 * @param value アイテム
	 * @return 表示する色。色を持たないアイテムの場合はnull
	 */
	private Color getDisplayColor(Object value) {
		if (value instanceof Color) {
			return (Color)value;
		}
		// This is an identity comparison with the shared DEFAULT_ITEM. The default color is read
		// at render time, so a later setDefaultColor shows at the next repaint.
		if (value == ColorComboBoxModel.DEFAULT_ITEM) {
			return colorModel.getDefaultColor();
		}

		return null;
	}

	////////////////////////////////////////////////////////////////////////////
	//
	//  内部クラス定義
	//
	////////////////////////////////////////////////////////////////////////////

	/**
	 * 選択した色を背景にアイコンを描くボタンレンダラ
	 * 
	 */
	private class ColorButtonRenderer implements SelectedValueButtonRenderer {
		/**
		 * 描画に使うラベル
		 */
		private JLabel label;

		public ColorButtonRenderer() {
			label = new JLabel();
			// One label is reused for every call, with a 2-pixel empty border around it.
			label.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		}

		/**
		 * @see jp.drarelor.tarp.desktop.ui.SelectedValueButtonRenderer#getButtonRendererComponent(jp.drarelor.tarp.desktop.ui.SelectedValueButton, java.lang.Object, java.awt.Rectangle)
		 */
		public Component getButtonRendererComponent(SelectedValueButton button, Object value, Rectangle rect) {
			Color color = getDisplayColor(value);

			label.setIcon(icon);
			// アイコンがない場合も大きさを持つように空白を表示する
			label.setText(icon == null ? " " : null);
			// 選択なしの場合は背景を描かない
			label.setOpaque(color != null);
			label.setBackground(color);

			return label;
		}
	}

	/**
	 * リストのセルに色見本を表示するレンダラ
	 * 
	 */
	private class ColorListCellRenderer extends DefaultListCellRenderer {
		private static final long serialVersionUID = 1L;

		/**
		 * @see javax.swing.DefaultListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			// This renderer instance is reused, so super is called first to reset the text, icon,
			// colors and selection highlight left by the previous cell. The swatch is added
			// afterwards. The default entry keeps its text and gets a swatch in the default color;
			// an entry with no display color gets no icon.
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			Color color = getDisplayColor(value);
			if (color != null) {
				setIcon(new SwatchIcon(color));
			}
			// 色のアイテムは色見本のみを表示する
			if (value instanceof Color) {
				setText(null);
			}

			return this;
		}
	}

	/**
	 * 色見本のアイコン
	 * 
	 */
	private static class SwatchIcon implements Icon {
		/**
		 * 色見本の色
		 */
		private Color color;

		public SwatchIcon(Color color) {
			this.color = color;
		}

		/**
		 * @see javax.swing.Icon#paintIcon(java.awt.Component, java.awt.Graphics, int, int)
		 */
		public void paintIcon(Component c, Graphics g, int x, int y) {
			// fillRect covers 24x12 pixels. drawRect draws one pixel wider and taller than its
			// arguments, so passing width and height minus 1 outlines the same 24x12 area.
			g.setColor(color);
			g.fillRect(x, y, SWATCH_WIDTH, SWATCH_HEIGHT);
			g.setColor(Color.gray);
			g.drawRect(x, y, SWATCH_WIDTH - 1, SWATCH_HEIGHT - 1);
		}

		/**
		 * @see javax.swing.Icon#getIconWidth()
		 */
		public int getIconWidth() {
			return SWATCH_WIDTH;
		}

		/**
		 * @see javax.swing.Icon#getIconHeight()
		 */
		public int getIconHeight() {
			return SWATCH_HEIGHT;
		}
	}
}

/*
 * Supplies ColorComboBox with two fixed lists, returned by get and named by getName. Index 0 holds
 * only DEFAULT_ITEM, and index 1 holds the 16 palette colors. Selection and listeners come from
 * AbstractSVButtonModel. This class adds the default color that the combo box uses to draw
 * DEFAULT_ITEM.
 */
package jp.drarelor.tarp.desktop.ui;

import java.awt.Color;

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

/**
 * ColorComboBox用のモデル
 * リスト0に「デフォルト」の項目（DEFAULT_ITEM）をひとつ、リスト1に色（Color）のパレットを保持する。
 * 「デフォルト」は色の指定なしを意味し、setDefaultColorで設定した色で表示される
 * 
 */
public class ColorComboBoxModel extends AbstractSVButtonModel {
	/**
	 * 「デフォルト」の項目を保持するリストのインデックス番号
	 */
	public static final int DEFAULT_LIST_INDEX = 0;

	/**
	 * パレットを保持するリストのインデックス番号
	 */
	public static final int PALETTE_LIST_INDEX = 1;

	/**
	 * 「デフォルト」を示すアイテム
	 */
	public static final Object DEFAULT_ITEM = new DefaultItem();

	/**
	 * パレットの色（基本16色）
	 */
	private static final Color[] PALETTE = {
		new Color(0x000000), new Color(0x808080), new Color(0xc0c0c0), new Color(0xffffff),
		new Color(0x800000), new Color(0xff0000), new Color(0x800080), new Color(0xff00ff),
		new Color(0x008000), new Color(0x00ff00), new Color(0x808000), new Color(0xffff00),
		new Color(0x000080), new Color(0x0000ff), new Color(0x008080), new Color(0x00ffff),
	};

	/**
	 * 「デフォルト」の項目のリスト
	 */
	private DefaultListModel<Object> defaultList;

	/**
	 * パレットのリスト
	 */
	private DefaultListModel<Color> paletteList;

	/**
	 * デフォルトの色
	 */
	private Color defaultColor;

	/**
	 * 「デフォルト」の項目を示すクラス
	 * 
	 */
	private static class DefaultItem {
		/**
		 * @see java.lang.Object#toString()
		 */
		public String toString() {
			// The list renderer keeps text for entries that are not Colors, so this string appears
			// beside the default entry's swatch.
			return "デフォルト";
		}
	}

	/**
	 * コンストラクタ
	 * 選択なし、デフォルトの色は黒で初期化する
	 */
	public ColorComboBoxModel() {
		super();

		defaultList = new DefaultListModel<Object>();
		// A single shared DEFAULT_ITEM instance is added, so ColorComboBox can recognise it by
		// identity.
		defaultList.addElement(DEFAULT_ITEM);

		paletteList = new DefaultListModel<Color>();
		for (int i = 0; i < PALETTE.length; i++) {
			// Each model gets its own list, filled with the same static Color instances from
			// PALETTE.
			paletteList.addElement(PALETTE[i]);
		}

		defaultColor = Color.black;
	}

	/**
	 * デフォルトの色を設定する
	 * 
	 * @param color 「デフォルト」の項目を表示する色
	 * @exception IllegalArgumentException 引数が不正の場合
	 */
	public void setDefaultColor(Color color) {
		if (color == null)
			throw new IllegalArgumentException();

		// The color is only stored; no listener is notified.
		defaultColor = color;
	}

	/**
	 * デフォルトの色を得る
	 * 
	 * @return 「デフォルト」の項目を表示する色
	 */
	public Color getDefaultColor() {
		return defaultColor;
	}

	/**
	 * @see jp.drarelor.tarp.desktop.ui.SVButtonModel#get(int)
	 */
	public ListModel get(int index) throws ArrayIndexOutOfBoundsException {
		// Any index other than 0 or 1 throws ArrayIndexOutOfBoundsException, in line with size()
		// returning 2.
		switch (index) {
		case DEFAULT_LIST_INDEX:
			return defaultList;
		case PALETTE_LIST_INDEX:
			return paletteList;
		default:
			throw new ArrayIndexOutOfBoundsException(index);
		}
	}

	/**
	 * @see jp.drarelor.tarp.desktop.ui.SVButtonModel#size()
	 */
	public int size() {
		return 2;
	}

	/**
	 * @see jp.drarelor.tarp.desktop.ui.SVButtonModel#getName(int)
	 */
	public String getName(int index) throws ArrayIndexOutOfBoundsException {
		// These are the header names of the two lists; the default list's header is the same text
		// as DEFAULT_ITEM's toString.
		switch (index) {
		case DEFAULT_LIST_INDEX:
			return "デフォルト";
		case PALETTE_LIST_INDEX:
			return "カラー";
		default:
			throw new ArrayIndexOutOfBoundsException(index);
		}
	}
}

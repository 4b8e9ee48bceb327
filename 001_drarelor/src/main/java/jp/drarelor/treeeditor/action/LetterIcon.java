/*
 * Icon of fixed 16 by 16 size that draws its string centred, using the component's font and
 * foreground colour.
 */
package jp.drarelor.treeeditor.action;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * 一文字を描くだけのアイコンです。空文字列の場合は何も描かず、大きさだけを持ちます。
 */
public class LetterIcon implements Icon {

	private static final int SIZE = 16;

	private String letter;

	public LetterIcon(String letter) {
		this.letter = letter;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		FontMetrics metrics = g.getFontMetrics(c.getFont());
		g.setFont(c.getFont());
		g.setColor(c.getForeground());
		// The baseline sits at (16 + ascent - descent) / 2; for example ascent 12 and descent 3
		// put it at y + 12, which centres the letter vertically.
		g.drawString(letter, x + (SIZE - metrics.stringWidth(letter)) / 2,
				y + (SIZE + metrics.getAscent() - metrics.getDescent()) / 2);
	}

	@Override
	public int getIconWidth() {
		return SIZE;
	}

	@Override
	public int getIconHeight() {
		return SIZE;
	}
}

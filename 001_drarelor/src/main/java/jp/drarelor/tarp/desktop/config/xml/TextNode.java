package jp.drarelor.tarp.desktop.config.xml;

/**
 * タグの間のテキストを表すノード．名前は "__TEXT__" となる．
 */
public class TextNode extends Node {

	// テキスト
	private String sText = "";

	/**
	 * コンストラクタ．
	 */
	public TextNode() {
		super("__TEXT__");
	}

	/**
	 * テキストを取得する．
	 * @return テキスト
	 */
	public String getText() {
		return sText;
	}

	/**
	 * テキストを設定する．
	 * @param text テキスト
	 */
	public void setText(final String text) {
		this.sText = text;
	}
}

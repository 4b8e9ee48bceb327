package jp.drarelor.tarp.desktop.config.xml;

import java.io.IOException;

/**
 * 字句解析器．
 * <p>
 * トークンの ID は次のとおり．130000 "&lt;"，131000 "&gt;"，132000 "="，133000 "/"，
 * 134000 タグの間のテキスト，9000 名前，9300 引用符で囲まれた属性値（引用符は除く），
 * 9100 解釈できない文字，9200 入力の終わり．
 */
public interface Lexer {

	/**
	 * 次のトークンを読む．
	 * @throws IOException 読み込みに失敗した場合
	 */
	public void nextToken() throws IOException;

	/**
	 * 現在のトークンの ID を取得する．
	 * @return トークンの ID
	 */
	public int getToken();

	/**
	 * 現在のトークンの文字列を取得する．
	 * @return トークンの文字列
	 */
	public String getString();

	/**
	 * 現在の行番号（1 から）を取得する．
	 * @return 行番号
	 */
	public int getCurrentLineNumber();
}

package jp.drarelor.tarp.desktop.config.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * 入力ストリームの内容を文字列として保持するバッファ．
 */
public class ProgramBuffer {

	// ソース
	private String sSource;

	/**
	 * 入力ストリームを読み込んでコンストラクタ．
	 * @param is 入力ストリーム
	 * @param encoding 文字エンコーディング
	 * @throws IOException 読み込みに失敗した場合
	 */
	public ProgramBuffer(final InputStream is, final String encoding) throws IOException {
		Reader reader = new InputStreamReader(is, encoding);
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[4096];
		int len;
		while ((len = reader.read(buf)) >= 0) {
			sb.append(buf, 0, len);
		}
		sSource = sb.toString();
	}

	/**
	 * 文字数を取得する．
	 * @return 文字数
	 */
	public int length() {
		return sSource.length();
	}

	/**
	 * 指定位置の文字を取得する．
	 * @param index 位置
	 * @return 文字
	 */
	public char charAt(final int index) {
		return sSource.charAt(index);
	}

	/**
	 * ソースを取得する．
	 * @return ソース文字列
	 */
	public String toString() {
		return sSource;
	}
}

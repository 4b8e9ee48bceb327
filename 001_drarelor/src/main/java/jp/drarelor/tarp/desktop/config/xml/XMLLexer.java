/*
 * Turns the text held by a ProgramBuffer into XML tokens, one per call. nextToken chooses the
 * text-mode or tag-mode scanner by the bInTag flag. Each scanner moves iPos forward only through
 * advance and records its result through setToken, which getToken and getString then read. The '<'
 * token switches into tag mode and the '>' token switches back, so the same character is read
 * differently depending on that flag. Line counting happens only in advance, so every change of
 * position must go through it.
 */
package jp.drarelor.tarp.desktop.config.xml;

import java.io.IOException;

/**
 * XML の字句解析器．
 * <p>
 * タグの外ではテキストを前後の空白を除いて一つのトークンとし，タグの中では記号，名前，
 * 属性値をトークンとする．"&lt;?...?&gt;"，"&lt;!--...--&gt;" と "&lt;!...&gt;" は読み飛ばす．
 * テキストと属性値の中の定義済み実体参照 5 種は文字に戻す．
 */
public class XMLLexer implements Lexer {

	// 入力
	private ProgramBuffer oBuffer;

	// 読み込み位置
	private int iPos = 0;

	// 現在の行番号
	private int iLine = 1;

	// タグの中を読んでいるか
	private boolean bInTag = false;

	// 現在のトークン
	private int iToken = 0;

	// 現在のトークンの文字列
	private String sString = "";

	/**
	 * バッファを与えてコンストラクタ．
	 * @param buffer 入力バッファ
	 */
	public XMLLexer(final ProgramBuffer buffer) {
		this.oBuffer = buffer;
	}

	/**
	 * @see Lexer#nextToken()
	 */
	public void nextToken() throws IOException {
		if (bInTag) {
			nextTagToken();
		}
		else {
			nextTextToken();
		}
	}

	/**
	 * タグの外のトークンを読む．
	 */
	private void nextTextToken() {
		// The loop repeats only after skipping a declaration or comment; every other branch
		// returns a token.
		while (true) {
			if (iPos >= oBuffer.length()) {
				setToken(9200, "");
				return;
			}
			// Order matters: '<!--' is tested before '<!', so a comment that contains '>' is
			// skipped up to '-->' and not just up to its first '>'.
			if (startsWith("<?")) {
				skipTo("?>");
			}
			else if (startsWith("<!--")) {
				skipTo("-->");
			}
			else if (startsWith("<!")) {
				skipTo(">");
			}
			else if (oBuffer.charAt(iPos) == '<') {
				advance();
				bInTag = true;
				setToken(130000, "<");
				return;
			}
			else {
				int start = iPos;
				while (iPos < oBuffer.length() && oBuffer.charAt(iPos) != '<') {
					advance();
				}
				// Text runs to the next '<' or to the end of input. It is trimmed before entities
				// are decoded, so whitespace between two tags yields a 134000 token with an empty
				// string, and ' &lt; ' becomes '<'.
				setToken(134000, decode(oBuffer.toString().substring(start, iPos).trim()));
				return;
			}
		}
	}

	/**
	 * タグの中のトークンを読む．
	 */
	private void nextTagToken() {
		// Whitespace between tag tokens is consumed here and is never reported as a token.
		while (iPos < oBuffer.length() && Character.isWhitespace(oBuffer.charAt(iPos))) {
			advance();
		}
		if (iPos >= oBuffer.length()) {
			setToken(9200, "");
			return;
		}

		char c = oBuffer.charAt(iPos);
		if (c == '>') {
			advance();
			bInTag = false;
			setToken(131000, ">");
		}
		else if (c == '=') {
			advance();
			setToken(132000, "=");
		}
		else if (c == '/') {
			advance();
			setToken(133000, "/");
		}
		else if (c == '"' || c == '\'') {
			// The closing quote must match the opening one, so 'a"b' yields a"b. With no closing
			// quote the value runs to the end of input and the final advance is skipped.
			advance();
			int start = iPos;
			while (iPos < oBuffer.length() && oBuffer.charAt(iPos) != c) {
				advance();
			}
			String value = oBuffer.toString().substring(start, iPos);
			if (iPos < oBuffer.length()) {
				advance();
			}
			setToken(9300, decode(value));
		}
		else if (isNameChar(c)) {
			int start = iPos;
			while (iPos < oBuffer.length() && isNameChar(oBuffer.charAt(iPos))) {
				advance();
			}
			setToken(9000, oBuffer.toString().substring(start, iPos));
		}
		else {
			// Any other character, such as '?' or '!', becomes a one-character 9100 token and is
			// consumed, so the scanner always makes progress.
			advance();
			setToken(9100, String.valueOf(c));
		}
	}

	/**
	 * 名前に使える文字か判定する．
	 */
	private static boolean isNameChar(final char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == ':' || c == '-' || c == '.';
	}

	/**
	 * 現在位置が指定文字列で始まるか判定する．
	 */
	private boolean startsWith(final String s) {
		return oBuffer.toString().startsWith(s, iPos);
	}

	/**
	 * 指定文字列の直後まで読み飛ばす．見つからない場合は終わりまで読み飛ばす．
	 */
	private void skipTo(final String end) {
		// With no terminator, stop becomes the buffer length: an unterminated '<!-- x' consumes
		// the rest of the input, and the next call returns 9200.
		int index = oBuffer.toString().indexOf(end, iPos);
		int stop = (index < 0) ? oBuffer.length() : index + end.length();
		while (iPos < stop) {
			advance();
		}
	}

	/**
	 * 一文字進める．改行で行番号を増やす．
	 */
	private void advance() {
		// Must be called only with iPos inside the buffer; each caller checks the bound first.
		if (oBuffer.charAt(iPos) == '\n') {
			iLine++;
		}
		iPos++;
	}

	/**
	 * 現在のトークンを設定する．
	 */
	private void setToken(final int token, final String s) {
		this.iToken = token;
		this.sString = s;
	}

	/**
	 * 定義済み実体参照を文字に戻す．
	 */
	private static String decode(final String s) {
		// Strings with no '&' are returned unchanged without building a new one.
		if (s.indexOf('&') < 0) {
			return s;
		}
		final String[][] entities = {
			{ "&lt;", "<" }, { "&gt;", ">" }, { "&amp;", "&" }, { "&quot;", "\"" }, { "&apos;", "'" },
		};
		StringBuilder sb = new StringBuilder();
		int i = 0;
		outer:
		while (i < s.length()) {
			// An '&' that does not start one of the five entities is copied literally. Output is
			// never rescanned, so '&amp;lt;' decodes to '&lt;' and not to '<'.
			if (s.charAt(i) == '&') {
				for (int j = 0; j < entities.length; j++) {
					if (s.startsWith(entities[j][0], i)) {
						sb.append(entities[j][1]);
						i += entities[j][0].length();
						continue outer;
					}
				}
			}
			sb.append(s.charAt(i));
			i++;
		}
		return sb.toString();
	}

	/**
	 * @see Lexer#getToken()
	 */
	public int getToken() {
		return iToken;
	}

	/**
	 * @see Lexer#getString()
	 */
	public String getString() {
		return sString;
	}

	/**
	 * @see Lexer#getCurrentLineNumber()
	 */
	public int getCurrentLineNumber() {
		// Reports the line at the read position, which is after the current token, not the line
		// where the token began.
		return iLine;
	}
}

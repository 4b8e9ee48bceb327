package jp.drarelor.tarp.desktop.config.xml;

/**
 * XML の構文解析中に生じた例外．
 */
public class ParserException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * メッセージを与えてコンストラクタ．
	 * @param message エラーメッセージ
	 */
	public ParserException(final String message) {
		super(message);
	}

	/**
	 * 原因となった例外を与えてコンストラクタ．
	 * @param cause 原因となった例外
	 */
	public ParserException(final Throwable cause) {
		super(cause);
	}
}

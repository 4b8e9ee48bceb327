/*
 * Parse-level error thrown by ApplicationConfigLoader when the named configuration resource is
 * missing, so catching ParserException also catches it.
 */
package jp.drarelor.widget;

import jp.drarelor.tarp.desktop.config.xml.ParserException;

/**
 * 設定ファイルを読み込めない場合の例外．
 *
 * @see ApplicationConfigLoader
 */
public class ApplicationConfigException extends ParserException {
    private static final long serialVersionUID = 1L;

    /**
     * コンストラクタ．
     * @param message メッセージ．
     */
    public ApplicationConfigException(String message) {
        super(message);
    }
}

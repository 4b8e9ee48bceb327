package jp.drarelor.widget;

/**
 * ウィジット定義の不整合などを表す非検査例外．
 */
public class WidgetRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * コンストラクタ．
     * @param message メッセージ．
     */
    public WidgetRuntimeException(String message) {
        super(message);
    }

    /**
     * コンストラクタ．
     * @param cause 原因となった例外．
     */
    public WidgetRuntimeException(Throwable cause) {
        super(cause);
    }
}

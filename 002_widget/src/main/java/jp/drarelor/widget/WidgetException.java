package jp.drarelor.widget;

/**
 * ウィジット生成時の検査例外．
 */
public class WidgetException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * コンストラクタ．
     * @param message メッセージ．
     */
    public WidgetException(String message) {
        super(message);
    }

    /**
     * コンストラクタ．
     * @param cause 原因となった例外．
     */
    public WidgetException(Throwable cause) {
        super(cause);
    }
}

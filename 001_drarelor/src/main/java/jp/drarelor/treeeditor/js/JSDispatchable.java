package jp.drarelor.treeeditor.js;

/**
 * イベント対象インターフェース
 * <p>
 * Java側でJavaScript用リスナー対象に対し実装する必要のあるメソッドの定義。
 */
public interface JSDispatchable {
	/**
	 * リスナー登録
	 * 
	 * @param type リスナー種別
	 * @param listener リスナ
	 */
	void addEventListener(String type, JSEventListener listener);
	
	/**
	 * リスナー登録解除
	 * 
	 * @param type リスナ種別
	 * @param listener リスナ
	 */
	void removeEventListener(String type, JSEventListener listener);
}

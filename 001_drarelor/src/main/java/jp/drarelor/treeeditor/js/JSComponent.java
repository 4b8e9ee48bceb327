package jp.drarelor.treeeditor.js;

/**
 * コンポーネントインターフェース
 * <p>
 * スクリプトに渡すJavaオブジェクトのラッパーのためのインターフェース
 */
public interface JSComponent<T> {
	/**
	 * ラップしているJavaオブジェクトを取得する
	 * 
	 * @return Javaオブジェクト
	 */
	T getCore();
	
	/**
	 * ラップしているオブジェクトの種別を取得する
	 * 
	 * @return 種別
	 */
	String getType();
	
	/**
	 * 親のコンポーネントを取得する
	 * 
	 * @return 親のコンポーネント。親がなければnull
	 */
	JSComponent<T> getParentNode();
}

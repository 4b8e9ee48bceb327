package jp.drarelor.tarp.desktop.config.xml;

/**
 * タグのイベントを受け取るリスナー．
 * @see XMLParser#addTagEventListener(String, TagEventListener)
 */
public interface TagEventListener {
	/**
	 * タグが生じたときに呼ばれる．
	 * @param node タグに相当するノード
	 * @throws ParserException 処理を続けられない場合
	 */
	public void action(Node node) throws ParserException;
}

package jp.drarelor.tarp.desktop.config.xml;

/**
 * 何もしない {@link TagEventListener}．必要なメソッドだけをオーバーライドして使う．
 */
public class TagEventAdapter implements TagEventListener {
	/**
	 * @see TagEventListener#action(Node)
	 */
	public void action(final Node node) throws ParserException {
	}
}

/*
 * Builds a tree of Node objects from the tokens that XMLLexer reads off a ProgramBuffer, and calls
 * registered TagEventListeners for each opening tag, closing tag and text run. parse loops over
 * tokens: tag tokens go to parseTag, which reads the name and attributes and turns self-closing or
 * closing forms into events for fireTagEvent(Node). A stack of open nodes decides each node's
 * parent and checks that closing tags match. The stack starts with a synthetic root.
 */
package jp.drarelor.tarp.desktop.config.xml;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Stack;

public class XMLParser {

	// 各タグ - イベントマッピングテーブル
	protected Hashtable<String, TableElem> oTagEventListenerTable = new Hashtable<String, TableElem>();	

	// 内部字句解析器
	private Lexer oLex;

	// スタック探索用
	private Stack<Node> oStack = new Stack<Node>();

	// プログラムバッファ
	private ProgramBuffer oBuffer;

	// ルートノード
	private Node oRoot = new Node("__root__");
	
	public class TableElem {

		private String			sName;
		private TagEventListener	oListener;

		public TableElem(final String name, final TagEventListener listener) {
			this.sName = name;
			this.oListener = listener;
		}

		public String getName() {
			return sName;
		}

		public TagEventListener getListener() {
			return oListener;
		}
		
	}

	/**
	 * 入力ストリームを与えてコンストラクタ．
	 * @param is 入力ストリーム
	 */
	public XMLParser (final InputStream is, final String encoding) throws IOException {
		// this() runs first so the root is on the stack before any event needs a parent.
		this();
		oBuffer = new ProgramBuffer(is, encoding);
		oLex = new XMLLexer(oBuffer);
	}

	/**
	 * デフォルトコンストラクタ．内部処理のみ．
	 */
	private XMLParser() {
		oStack.push(oRoot);
	}

	/**
	 * タグのイベントを定義する．
	 * @param tagname @param listener を定義するタグ．
	 * @param listener タグにイベントが生じたときの処理．
	 */
	public void addTagEventListener(final String tagname, final TagEventListener listener) {
		oTagEventListenerTable.put(tagname, new TableElem(tagname, listener));
	}

	/**
	 * タグが生じたときのイベント．というかタグに相当する部分のオブジェクトにして
	 * Document を作成する．
	 * @param node 突き合わせ可能な入力物．
	 */
	public void fireTagEvent(final Node node) throws ParserException {

		node.setLineNumber(oLex.getCurrentLineNumber());

		String name = node.getName();
		if (name.equals("__TEXT__") == true) {

			Node parent = oStack.peek();
			// Empty text is not attached to the tree, but listeners still fire for it.
			if (((TextNode)node).getText().length() > 0) {
				parent.addChild(node);
			}

			fireTagEvent("__TEXT__", parent, node);

		}
		else if (name.charAt(0) == '/') {

			// A name starting with '/' is a closing tag, which parseTag builds as "/" + name; an
			// XML name cannot start with '/'. It must match the innermost open node or a
			// ParserException is thrown.
			Node fnode = oStack.peek();

			name = name.substring(1);
			if (name.equals(fnode.getName()) != true) {
				parseError("タグ " + fnode.getName() + " の整合が取れていません．");
			}
			// Popping before peeking makes the parent the element that encloses the closed one.
			oStack.pop();

			Node parent = oStack.peek();
			fireTagEvent("_" + fnode.getName(), parent, fnode);
			
		}
		else {

			Node parent = oStack.peek();
			parent.addChild(node);

			// Pushed so that later nodes attach to it as children until its closing tag pops it.
			oStack.push(node);

			fireTagEvent(node.getName(), parent, node);
			
		}

	}

	/**
	 * タグが生じたときのイベント．というかタグに相当する部分のオブジェクトにして
	 * Document を作成する．
	 */
	public void fireTagEvent(final String tagname, final Node parent, final Node event) throws ParserException {

		try {

			// The wildcard listener runs before the tag's own listener; any exception from either
			// one becomes a ParserException that wraps it.
			TableElem all = oTagEventListenerTable.get("*");
			if (all != null) {
				all.getListener().action(event);
			}

			TableElem tagelem = oTagEventListenerTable.get(tagname);
			if (tagelem != null) {
				tagelem.getListener().action(event);
			}

		}
		catch (Exception e) {
			e.printStackTrace();
			System.out.println(tagname);
			parseError("イベント呼び出し時エラーです。:(" + tagname + ")", e);
		}

	}

	/**
	 * 現在のトークンを取得する．
	 * @return トークンのID．
	 */
	private int getToken() {
		return oLex.getToken();
	}

	/**
	 * 現在のトークンの文字列を取得する．
	 * @return トークンの文字列．
	 */
	private String getString() {
		return oLex.getString();
	}

	/**
	 * 次のトークンを取得する．
	 */
	private void getNextToken() throws IOException, EOFException {
		// When the current token is already 9200, another advance is refused with EOFException.
		if (getToken() != 9200) {
			oLex.nextToken();
		}
		else {
			throw new EOFException();
		}
	}

	/**
	 * 内部パーサ実行．
	 */
	public Node parse() throws IOException, EOFException, ParserException{

		// Primes the lexer so getToken returns the first token.
		getNextToken();

		while(getToken() != 9200) {

			if (getToken() == 130000) {
				parseTag();
			} else if (getToken() == 134000) {
				TextNode event = new TextNode();
				event.setText(getString());
				fireTagEvent(event);
			} else {
				parseError("構文エラー");
			}

			getNextToken();

		}

		// The top-level elements are the root's children; tags left open at the end are not
		// reported.
		return oRoot;

	}

	/**
	 * 閉じタグか否かなどの処理．
	 */
	private void parseTag() throws IOException, EOFException, ParserException {

		getNextToken();

		// The string of a 9000 token right after the tag start is taken as the tag name.
		if (getToken() == 9000) {

			String name = getString();
			Node event = new Node(name);

			getNextToken();

			if (getToken() == 131000) {

				fireTagEvent(event);
				return;

			} else if (getToken() == 9000) {

				// Reads attribute pairs until 131000 ends the tag, or until 133000 followed by
				// 131000 fires the open event and then a synthetic "/" + name close event. A pair
				// is added only when 132000 and 9300 follow the attribute name.
				while(true) {

					if (getToken() == 133000) {
						getNextToken();
						if (getToken() == 131000) {
							fireTagEvent(event);
							event = new Node("/" + name);
							fireTagEvent(event);
							return;
						}
					} else if (getToken() == 131000) {
						fireTagEvent(event);
						return;
					}

					if (getToken() == 9000) {

						String spname = getString();
						getNextToken();

						if (getToken() == 132000) {
							getNextToken();
							if (getToken() == 9300) {
								String sdata = getString();
								getNextToken();
								event.addAttr(spname, sdata);
							}
						}

					} else {
						parseError("構文エラー:" + getToken());
					}

				}

			} else if (getToken() == 133000) {

				getNextToken();
				if (getToken() == 131000) {

					fireTagEvent(event);
					event = new Node("/" + name);
					fireTagEvent(event);

					return;

				}
			}

		} else {
			// The other accepted form is 133000, a name, then 131000, which yields a "/" + name
			// closing event.
			if (getToken() == 133000) {
				getNextToken();
				if (getToken() == 9000) {
					String name = getString();
					Node event = new Node("/" + name);
					getNextToken();
					if (getToken() == 131000) {
						fireTagEvent(event);
						return;
					}
				}
			}
		}

		// Any token sequence not matched above ends here.
		parseError("構文エラー");

	}

	/**
	 * 構文解析エラー処理．
	 */
	protected void parseError(final String s) throws ParserException {

		final int line = oLex.getCurrentLineNumber();

		StringBuilder sb = new StringBuilder();
		sb.append(line);
		sb.append(":");
		sb.append(s);

		throw new ParserException(sb.toString());

	}

	/**
	 * 構文解析エラー処理．
	 */
	protected void parseError(final String s, final Exception e) throws ParserException {

		// Only the cause is kept; the message s is dropped.
		throw new ParserException(e);

	}

	/**
	 * ソースデータを取得する．
	 */
	public String getSource() {
		return oBuffer.toString();
	}

}

package jp.drarelor.tarp.desktop.config.xml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * XML の要素を表すノード．名前，属性，子ノードと，読み込んだ行番号を持つ．
 */
public class Node {

	// 要素名
	private String sName;

	// 属性テーブル
	private Map<String, String> oAttrs = new LinkedHashMap<String, String>();

	// 子ノード
	private List<Node> oChildren = new ArrayList<Node>();

	// 行番号
	private int iLineNumber;

	/**
	 * 要素名を与えてコンストラクタ．
	 * @param name 要素名
	 */
	public Node(final String name) {
		this.sName = name;
	}

	/**
	 * 要素名を取得する．
	 * @return 要素名
	 */
	public String getName() {
		return sName;
	}

	/**
	 * 子ノードを追加する．
	 * @param node 子ノード
	 */
	public void addChild(final Node node) {
		oChildren.add(node);
	}

	/**
	 * 子ノードの一覧を取得する．
	 * @return 子ノードのリスト
	 */
	public List<Node> getChildren() {
		return oChildren;
	}

	/**
	 * 属性を追加する．同じ名前の属性は置き換える．
	 * @param name 属性名
	 * @param value 属性値
	 */
	public void addAttr(final String name, final String value) {
		oAttrs.put(name, value);
	}

	/**
	 * 属性値を取得する．
	 * @param name 属性名
	 * @return 属性値．属性がない場合は null
	 */
	public String getString(final String name) {
		return oAttrs.get(name);
	}

	/**
	 * 行番号を設定する．
	 * @param line 行番号
	 */
	public void setLineNumber(final int line) {
		this.iLineNumber = line;
	}

	/**
	 * 行番号を取得する．
	 * @return 行番号
	 */
	public int getLineNumber() {
		return iLineNumber;
	}
}

/*
 * Declares the child operations of a script-visible container: append, insert before a reference
 * child, remove, and its child node list.
 */
package jp.drarelor.treeeditor.js;

/**
 * コンテナーインターフェース
 * <p>
 * 子要素を持つコンポーネントのためのインターフェース
 */
public interface JSContainer<T> extends JSComponent<T> {
	JSComponent<T> appendChild(JSComponent<T> child);
	
	JSComponent<T> insertBefore(JSComponent<T> newChild, JSComponent<T> refChild);
	
	JSComponent<T> removeChild(JSComponent<T> child);
	
	JSChildNodes<JSComponent<T>> getChildNodes();
}

package jp.drarelor.treeeditor.js;

/**
 * JavaScript用リスナーインターフェース
 * <p>
 * JSDispatchableに登録するリスナーの型。
 */
public interface JSEventListener {
}

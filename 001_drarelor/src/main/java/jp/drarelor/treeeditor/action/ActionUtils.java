/*
 * Adds a file chooser filter for the ZIP document extension and makes it the active filter; the
 * constant's first character is dropped because addExtension prepends its own dot.
 */
package jp.drarelor.treeeditor.action;

import javax.swing.JFileChooser;

import jp.drarelor.treeeditor.TreeNodeDataManager;

/**
 * アクションが共通に使う処理です。
 */
public class ActionUtils {

	/**
	 * ZIP形式の文書（.zte）を表示するフィルタをファイル選択ダイアログに加え、選択します。
	 * @param chooser ファイル選択ダイアログ
	 */
	public static void addZipExtension(JFileChooser chooser) {
		ExtensionFileFilter filter = new ExtensionFileFilter();
		filter.addExtension(TreeNodeDataManager.EXT_ZIP.substring(1));
		filter.setDescription("ZIP TreeEditor files");
		chooser.addChoosableFileFilter(filter);
		chooser.setFileFilter(filter);
	}
}

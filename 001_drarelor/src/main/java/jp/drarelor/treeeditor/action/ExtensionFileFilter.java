/*
 * File chooser filter that accepts every directory, and any file whose lowercased name ends with
 * one of the stored extensions.
 */
package jp.drarelor.treeeditor.action;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * 拡張子でファイルを選ぶファイル選択ダイアログのフィルタです。フォルダは常に表示します。
 */
public class ExtensionFileFilter extends FileFilter {

	private List<String> extensions = new ArrayList<String>();

	private String description = "";

	/**
	 * 表示するファイルの拡張子を加えます。
	 * @param extension ドットを含まない拡張子。大文字・小文字は区別しません。
	 */
	public void addExtension(String extension) {
		// Stored lowercased with a leading dot, so addExtension("ZTE") matches x.zte and X.ZTE but
		// not a file named just zte.
		extensions.add("." + extension.toLowerCase());
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public boolean accept(File file) {
		if (file.isDirectory()) {
			return true;
		}
		String name = file.getName().toLowerCase();
		// With no extensions added, no plain file passes and only directories are shown.
		for (int i = 0; i < extensions.size(); i++) {
			if (name.endsWith(extensions.get(i))) {
				return true;
			}
		}
		return false;
	}
}

/*
 * Supplies the folder that file dialogs start in, taken from the user.home system property.
 */
package jp.drarelor.treeeditor;

import java.io.File;

/**
 * ツリーエディタの設定です。
 */
public class TreeEditorConfig {
    
    /**
     * ファイル選択ダイアログが最初に開くフォルダを返します。
     *
     * @return ユーザのホームフォルダ。
     */
    public File getDefaultFile() {
        return new File(System.getProperty("user.home"));
    }
}

package jp.drarelor.treeeditor;

import java.io.File;
import java.io.IOException;

/**
 * エディタの一時ファイルを管理します。
 *
 */
public class FileManager {
    
    /**
     * ファイルマネージャを作成します。
     */
    public FileManager() {
    }
    
    /**
     * 空の一時ファイルを作成します。
     *
     * @return 一時ファイル。
     * @throws IOException 入出力エラー発生時。
     */
    public File createTempFile() throws IOException {
        return createTempFile("treeeditor", ".tmp");
    }
    
    /**
     * 指定された接頭辞と接尾辞で空の一時ファイルを作成します。
     *
     * @param prefix 接頭辞。3文字未満の場合は補われます。
     * @param suffix 接尾辞。nullの場合は".tmp"。
     * @return 一時ファイル。
     * @throws IOException 入出力エラー発生時。
     */
    public File createTempFile(String prefix, String suffix) throws IOException {
        if (prefix.length() < 3) {
            prefix = prefix + "___";
        }
        File file = File.createTempFile(prefix, suffix);
        file.deleteOnExit();
        return file;
    }
    
    /**
     * 指定された一時ファイルを削除します。
     *
     * @param file 一時ファイル。nullは無視されます。
     */
    public void releaseTempFile(File file) {
        if (file == null) {return;}
        file.delete();
    }
}

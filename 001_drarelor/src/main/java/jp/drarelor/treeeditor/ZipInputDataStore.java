/*
 * Unpacks a Zip stream into temporary files taken from the FileManager and serves them read-only,
 * keyed by entry name. The constructor copies every non-directory entry to its own temp file and
 * records it in files. load opens a new stream on that file, and dispose hands every temp file
 * back to the FileManager and empties the map. save and remove throw
 * UnsupportedOperationException.
 */
package jp.drarelor.treeeditor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Zipデータから読み込んだ読み取り専用のデータストアです。
 * キーはZipのエントリ名です。
 *
 */
public class ZipInputDataStore implements DataStore {
    
    private FileManager fileManager;
    
    /**
     * Maps entry name to temp file; exists and load look only here.
     */
    private Map<String, File> files = new HashMap<String, File>();
    
    /**
     * 指定された入力ストリームのZipデータを読み込みます。
     * 各エントリは一時ファイルにコピーされます。入力ストリームは閉じません。
     *
     * @param fileManager ファイルマネージャ。
     * @param in          入力ストリーム。
     * @throws IOException 入出力エラー発生時。
     */
    public ZipInputDataStore(FileManager fileManager, InputStream in) throws IOException {
        if (fileManager == null || in == null) {throw new IllegalArgumentException();}
        this.fileManager = fileManager;
        
        // loaded stays false if reading or copying any entry fails, so the finally block releases
        // the temp files created so far while the exception still propagates.
        boolean loaded = false;
        try {
            ZipInputStream zin = new ZipInputStream(in);
            ZipEntry entry = null;
            while ((entry = zin.getNextEntry()) != null) {
                if (entry.isDirectory()) {continue;}
                
                File file = fileManager.createTempFile();
                // The file is recorded before the copy, so a copy that fails still has its file
                // released by dispose.
                files.put(entry.getName(), file);
                
                OutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    // Copies only the current entry's bytes, because ZipInputStream reports end of
                    // stream at the end of each entry.
                    TreeNodeDataManager.copy(zin, out);
                } finally {
                    TreeNodeDataManager.close(out); out = null;
                }
            }
            loaded = true;
        } finally {
            if (!loaded) {
                dispose();
            }
        }
    }
    
    /**
     * 指定されたキーのデータが存在するかどうかを示します。
     *
     * @param key キー。
     * @return 存在する場合はtrue。
     */
    public boolean exists(String key) {
        return files.containsKey(key);
    }
    
    /**
     * 読み取り専用のためサポートしません。
     *
     * @see jp.drarelor.treeeditor.DataStore#save(java.lang.String, java.io.InputStream)
     */
    public String save(String name, InputStream in) throws IOException {
        throw new UnsupportedOperationException();
    }
    
    /**
     * @see jp.drarelor.treeeditor.DataStore#load(java.lang.String)
     */
    public InputStream load(String key) throws IOException {
        File file = files.get(key);
        if (file == null) {
            throw new FileNotFoundException(key);
        }
        // Each call opens a new stream on the temp file, which the caller must close.
        return new FileInputStream(file);
    }
    
    /**
     * 読み取り専用のためサポートしません。
     *
     * @see jp.drarelor.treeeditor.DataStore#remove(java.lang.String)
     */
    public void remove(String key) {
        throw new UnsupportedOperationException();
    }
    
    /**
     * @see jp.drarelor.treeeditor.DataStore#dispose()
     */
    public void dispose() {
        Iterator<File> it = files.values().iterator();
        while (it.hasNext()) {
            fileManager.releaseTempFile(it.next());
        }
        files.clear();
    }
}

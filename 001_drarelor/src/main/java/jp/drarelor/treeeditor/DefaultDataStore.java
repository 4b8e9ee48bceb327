/*
 * Stores each saved stream in its own temp file from FileManager and maps the file's name, used as
 * the key, to the file. load opens the mapped file. remove and dispose drop the mapping and
 * release the files through FileManager. Every public method is synchronized on the store.
 */
package jp.drarelor.treeeditor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * データを一時ファイルに保存するデータストアです。
 * キーは一時ファイルの名前です。
 *
 */
public class DefaultDataStore implements DataStore {
    
    private FileManager fileManager;
    
    /**
     * Holds only keys returned by a successful save; load and remove look them up here.
     */
    private Map<String, File> files = new HashMap<String, File>();
    
    /**
     * データストアを作成します。
     *
     * @param fileManager ファイルマネージャ。
     */
    public DefaultDataStore(FileManager fileManager) {
        if (fileManager == null) {throw new IllegalArgumentException();}
        this.fileManager = fileManager;
    }
    
    /**
     * @see jp.drarelor.treeeditor.DataStore#save(java.lang.String, java.io.InputStream)
     */
    public synchronized String save(String name, InputStream in) throws IOException {
        File file = fileManager.createTempFile();
        OutputStream out = null;
        boolean saved = false;
        try {
            out = new FileOutputStream(file);
            TreeNodeDataManager.copy(in, out);
            // Closing inside the try lets a failed close propagate and count as a failed save. out
            // is then set to null so the finally block does not close it a second time.
            out.close();
            out = null;
            saved = true;
        } finally {
            TreeNodeDataManager.close(out); out = null;
            // On any failure the partly written temp file is released and the exception
            // propagates, so no key is registered.
            if (!saved) {
                fileManager.releaseTempFile(file);
            }
        }
        String key = file.getName();
        files.put(key, file);
        return key;
    }
    
    /**
     * @see jp.drarelor.treeeditor.DataStore#load(java.lang.String)
     */
    public synchronized InputStream load(String key) throws IOException {
        File file = files.get(key);
        if (file == null) {
            // An unknown or removed key gives FileNotFoundException; the caller must close the
            // returned stream.
            throw new FileNotFoundException(key);
        }
        return new FileInputStream(file);
    }
    
    /**
     * @see jp.drarelor.treeeditor.DataStore#remove(java.lang.String)
     */
    public synchronized void remove(String key) {
        // An unknown key is ignored.
        File file = files.remove(key);
        if (file != null) {
            fileManager.releaseTempFile(file);
        }
    }
    
    /**
     * @see jp.drarelor.treeeditor.DataStore#dispose()
     */
    public synchronized void dispose() {
        // The keys are copied first because remove changes the map during the loop. Calling the
        // synchronized remove from here works because the lock is reentrant.
        List<String> keys = new ArrayList<String>(files.keySet());
        for (int i = 0; i < keys.size(); i++) {
            remove(keys.get(i));
        }
    }
}

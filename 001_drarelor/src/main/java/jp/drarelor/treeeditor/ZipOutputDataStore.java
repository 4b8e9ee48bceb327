/*
 * Writes each saved stream as an entry of a Zip archive on a stream supplied by the caller,
 * keeping entry names unique within this store; it cannot load or remove. dispose finishes the
 * archive, after which the Zip stream takes no further entries.
 */
package jp.drarelor.treeeditor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * データをZipのエントリとして書き出す書き込み専用のデータストアです。
 * キーはZipのエントリ名です。
 *
 */
public class ZipOutputDataStore implements DataStore {
    
    private ZipOutputStream zout;
    
    private Set<String> names = new HashSet<String>();
    
    /**
     * 指定された出力ストリームに書き出すデータストアを作成します。
     *
     * @param out 出力ストリーム。
     */
    public ZipOutputDataStore(OutputStream out) {
        if (out == null) {throw new IllegalArgumentException();}
        this.zout = new ZipOutputStream(out);
    }
    
    /**
     * 指定された名前でエントリを書き出します。
     * 名前が既に使われている場合は別の名前になります。
     *
     * @see jp.drarelor.treeeditor.DataStore#save(java.lang.String, java.io.InputStream)
     */
    public String save(String name, InputStream in) throws IOException {
        String entryName = name;
        // A clashing name gets a counter prefix: saving a.png three times yields a.png, 1_a.png,
        // then 2_a.png, because the prefix is always put on the original name.
        for (int i = 1; names.contains(entryName); i++) {
            entryName = i + "_" + name;
        }
        zout.putNextEntry(new ZipEntry(entryName));
        // The name is recorded only after putNextEntry has succeeded.
        names.add(entryName);
        TreeNodeDataManager.copy(in, zout);
        zout.closeEntry();
        return entryName;
    }
    
    /**
     * 書き込み専用のためサポートしません。
     *
     * @see jp.drarelor.treeeditor.DataStore#load(java.lang.String)
     */
    public InputStream load(String key) throws IOException {
        throw new UnsupportedOperationException();
    }
    
    /**
     * 書き込み専用のためサポートしません。
     *
     * @see jp.drarelor.treeeditor.DataStore#remove(java.lang.String)
     */
    public void remove(String key) {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Zipデータを書き終えます。出力ストリームは閉じません。
     *
     * @see jp.drarelor.treeeditor.DataStore#dispose()
     */
    public void dispose() {
        try {
            // finish writes the Zip's closing records without closing the underlying stream; an
            // IOException is wrapped as unchecked because dispose declares none.
            zout.finish();
            zout.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

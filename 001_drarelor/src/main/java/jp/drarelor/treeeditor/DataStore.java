package jp.drarelor.treeeditor;

import java.io.IOException;
import java.io.InputStream;

/**
 * ノードのデータ（画像など）の保存先です。
 * データは文字列のキーで識別されます。
 *
 */
public interface DataStore {
    
    /**
     * 指定された入力ストリームの全データを保存します。
     * 入力ストリームは閉じません。
     *
     * @param name 名前の候補。
     * @param in   入力ストリーム。
     * @return 読み込み用のキー。
     * @throws IOException 入出力エラー発生時。
     */
    public String save(String name, InputStream in) throws IOException;
    
    /**
     * 指定されたキーのデータを読み込む入力ストリームを返します。
     * 入力ストリームは呼び出し側で閉じてください。
     *
     * @param key キー。
     * @return 入力ストリーム。
     * @throws IOException 入出力エラー発生時。
     */
    public InputStream load(String key) throws IOException;
    
    /**
     * 指定されたキーのデータを削除します。
     *
     * @param key キー。
     */
    public void remove(String key);
    
    /**
     * すべてのデータを解放します。
     */
    public void dispose();
}

/*
 * Holds one mutable text value for a column cell; the no-argument constructor starts it as an
 * empty string rather than null.
 */
package jp.drarelor.treeeditor;

/**
 * ノードのメタデータ（カラムの1セルの値）です。
 */
public class Metadata {
    
    private String text;
    
    public Metadata() {
        this("");
    }
    
    public Metadata(String text) {
        this.text = text;
    }
    
    /**
     * テキストを返します。
     *
     * @return テキスト。
     */
    public String getText() {
        return text;
    }
    
    /**
     * テキストを設定します。
     *
     * @param text テキスト。
     */
    public void setText(String text) {
        this.text = text;
    }
}

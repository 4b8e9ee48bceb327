package jp.drarelor.treeeditor;

/**
 * メタデータ(カラム)の定義です。
 */
public class MetadataDef implements Cloneable {
    
    /** 名前です。 */
    private String name = "";
    
    /** 幅です。 */
    private int width = 100;
    
    /** 表示状態です。 */
    private boolean visible = true;
    
    /** テキスト編集可否です。 */
    private boolean textEditable = true;
    
    /**
     * インスタンスを作成します。
     */
    public MetadataDef() {
    }
    
    /**
     * 名前を返します。
     *
     * @return 名前。
     */
    public String getName() {
        return name;
    }
    
    /**
     * 名前を設定します。
     *
     * @param name 名前。
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * 幅を返します。
     *
     * @return 幅。
     */
    public int getWidth() {
        return width;
    }
    
    /**
     * 幅を設定します。
     *
     * @param width 幅。
     */
    public void setWidth(int width) {
        this.width = width;
    }
    
    /**
     * 表示状態を返します。
     *
     * @return 表示する場合はtrue。
     */
    public boolean isVisible() {
        return visible;
    }
    
    /**
     * 表示状態を設定します。
     *
     * @param visible 表示する場合はtrue。
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    
    /**
     * テキスト編集可否を返します。
     *
     * @return 編集可の場合はtrue。
     */
    public boolean isTextEditable() {
        return textEditable;
    }
    
    /**
     * テキスト編集可否を設定します。
     *
     * @param textEditable 編集可の場合はtrue。
     */
    public void setTextEditable(boolean textEditable) {
        this.textEditable = textEditable;
    }
    
    /**
     * 複製を返します。
     *
     * @return 複製。
     */
    @Override
    public MetadataDef clone() {
        try {
            return (MetadataDef)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }
}

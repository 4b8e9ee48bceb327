package jp.drarelor.treeeditor.config;

/**
 * ノードの色スタイルです。
 */
public class NodeColorStyle {
    
    /** 名前です。 */
    private String name = "";
    
    /** 前景色(RGB)です。-1は指定なしを示します。 */
    private int foreground = -1;
    
    /** 背景色(RGB)です。-1は指定なしを示します。 */
    private int background = -1;
    
    /**
     * インスタンスを作成します。
     */
    public NodeColorStyle() {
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
     * 前景色を返します。
     *
     * @return 前景色(RGB)。指定なしの場合は-1。
     */
    public int getForeground() {
        return foreground;
    }
    
    /**
     * 前景色を設定します。
     *
     * @param foreground 前景色(RGB)。指定なしの場合は-1。
     */
    public void setForeground(int foreground) {
        this.foreground = foreground;
    }
    
    /**
     * 背景色を返します。
     *
     * @return 背景色(RGB)。指定なしの場合は-1。
     */
    public int getBackground() {
        return background;
    }
    
    /**
     * 背景色を設定します。
     *
     * @param background 背景色(RGB)。指定なしの場合は-1。
     */
    public void setBackground(int background) {
        this.background = background;
    }
    
    /**
     * 複製を返します。
     *
     * @return 複製。
     */
    public NodeColorStyle copy() {
        NodeColorStyle style = new NodeColorStyle();
        style.setName(name);
        style.setForeground(foreground);
        style.setBackground(background);
        return style;
    }
}

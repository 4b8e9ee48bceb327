/*
 * Holds the settings of one action, found by its fixed id in ActionDefTable and passed to its
 * ActionFactory to build a Swing Action. Every setting except the id can be changed through
 * setters.
 */
package jp.drarelor.widget;

/**
 * アクション定義．設定ファイルの action タグ一つに対応する．
 */
public class ActionDef {
    private String id;
    private String text;
    private String toolTips;
    private int modifier;
    /**
     * Key and mnemonic start as KeyEvent.VK_UNDEFINED, meaning none is assigned, while modifier
     * starts at 0.
     */
    private int key = java.awt.event.KeyEvent.VK_UNDEFINED;
    private int mnemonic = java.awt.event.KeyEvent.VK_UNDEFINED;
    private String icon;
    /**
     * Builds the Action from this definition; it stays null until setActionFactory is called.
     */
    private ActionFactory actionFactory;

    /**
     * コンストラクタ．
     * @param id アクションID．
     */
    public ActionDef(String id) {
        // The id is the table key and has no setter, so a different id means a new definition.
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getToolTips() {
        return toolTips;
    }

    public void setToolTips(String toolTips) {
        this.toolTips = toolTips;
    }

    public int getModifier() {
        return modifier;
    }

    public void setModifier(int modifier) {
        this.modifier = modifier;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public int getMnemonic() {
        return mnemonic;
    }

    public void setMnemonic(int mnemonic) {
        this.mnemonic = mnemonic;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public ActionFactory getActionFactory() {
        return actionFactory;
    }

    public void setActionFactory(ActionFactory actionFactory) {
        this.actionFactory = actionFactory;
    }
}

/*
 * Root definition holding ToolBarItem children; separators are ToolBarItem entries of type
 * SEPARATOR with a null id, and child arrays are typed as ToolBarItem.
 */
package jp.drarelor.widget;

/**
 * ツールバー定義．ツールバー項目を子に持つルート要素．
 */
public class ToolBar extends WidgetContainer<ToolBarItem> {

    public ToolBar(String id) {
        super(id);
    }

    /**
     * セパレータを追加する．
     */
    public void addSeparator() {
        add(new ToolBarItem(ToolBarItem.SEPARATOR, null));
    }

    protected ToolBarItem[] newChildTypeArray(int size) {
        return new ToolBarItem[size];
    }

    public boolean isRoot() {
        return true;
    }
}

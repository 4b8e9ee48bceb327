/*
 * Menu definition of type MENU whose children are items; separators are MenuItem entries of type
 * SEPARATOR without an id.
 */
package jp.drarelor.widget;

/**
 * メニュー定義．メニュー項目を子に持つ．
 */
public class Menu extends MenuItem {

    public Menu(String id) {
        super(MENU, id);
    }

    /**
     * セパレータを追加する．
     */
    public void addSeparator() {
        add(new MenuItem(SEPARATOR, null));
    }

    public boolean isLeaf() {
        return false;
    }
}

/*
 * Top-level container of Menu definitions; newChildTypeArray lets the generic parent build arrays
 * typed as Menu.
 */
package jp.drarelor.widget;

/**
 * メニューバー定義．メニューを子に持つルート要素．
 */
public class MenuBar extends WidgetContainer<Menu> {

    public MenuBar(String id) {
        super(id);
    }

    protected Menu[] newChildTypeArray(int size) {
        return new Menu[size];
    }

    public boolean isRoot() {
        return true;
    }
}

/*
 * A Menu definition that reports itself as a root instead of a nested child.
 */
package jp.drarelor.widget;

/**
 * ポップアップメニュー定義．メニューと同様に項目を子に持つルート要素．
 */
public class PopupMenu extends Menu {

    public PopupMenu(String id) {
        super(id);
    }

    public boolean isRoot() {
        return true;
    }
}

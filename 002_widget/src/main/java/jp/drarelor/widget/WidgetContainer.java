/*
 * Holds an ordered list of child widget items and keeps their ApplicationConfig in step with its
 * own. Adding or replacing a child gives it the container's config; removing or replacing clears
 * the departing child's config. Each change is announced as an ApplicationConfigEvent carrying
 * parent, child and index, but only while the container has a config. Setting a config on the
 * container pushes it down to every child and, through nested containers, the whole subtree.
 * Subclasses supply newChildTypeArray so that child arrays have the concrete element type.
 */
package jp.drarelor.widget;

import java.util.ArrayList;
import java.util.List;

import jp.drarelor.widget.event.ApplicationConfigEvent;

public abstract class WidgetContainer<C extends WidgetItem> extends WidgetItem {
    /**
     * Child order matters: the indices in events and in get, set and removeItem are positions in
     * this list.
     */
    private List<C> list = new ArrayList<C>();


    public WidgetContainer(String id) {
        super(id);
    }

    /**
     * The copy gets its own list holding the same child objects, so adding to or removing from one
     * container does not affect the other while the children themselves stay shared;
     * WidgetItem.clone has already cleared the copy's config.
     */
    public Object clone() {
        WidgetContainer<C> item = (WidgetContainer<C>)super.clone();
        item.list = new ArrayList<C>(); // shallow copy
        for (C c : list) {
            item.list.add(c);
        }
        return item;
    }

    protected void fireApplicationConfigEvent(ApplicationConfigEvent event) {
        if (getApplicationConfig() == null) {
            return;
        }
        getApplicationConfig().fireApplicationConfigEvent(event);
    }


    /**
     * Appends use event code 4, removals code 5 and replacements code 6; no event is built while
     * there is no config.
     */
    protected void fireItemAppendEvent(WidgetItem parentItem, WidgetItem item, int index) {
        if (getApplicationConfig() == null) {
            return;
        }
        fireApplicationConfigEvent(new ApplicationConfigEvent(getApplicationConfig(), 4,
                parentItem, item, index));
    }
    protected void fireItemRemoveEvent(WidgetItem parentItem, WidgetItem item, int index) {
        if (getApplicationConfig() == null) {
            return;
        }
        fireApplicationConfigEvent(new ApplicationConfigEvent(getApplicationConfig(), 5,
                parentItem, item, index));
    }
    protected void fireItemChangeEvent(WidgetItem parentItem, WidgetItem newItem, WidgetItem oldItem, int index) {
        if (getApplicationConfig() == null) {
            return;
        }
        fireApplicationConfigEvent(new ApplicationConfigEvent(getApplicationConfig(), 6,
                parentItem, newItem, oldItem, index));
    }

    protected void setApplicationConfig(ApplicationConfig config) {
        super.setApplicationConfig(config);

        // Pushes the config down recursively, so passing null detaches the whole subtree.
        WidgetItem[] items = getChildren();
        for (int i = 0; i < items.length; i++) {
            items[i].setApplicationConfig(config);
        }
    }


    /**
     * 項目の追加.
     * @param item 追加項目
     */
    public void add(C item) {
        // The size is read before adding, so it is the new item's index, e.g. 3 for a list that
        // held three items.
        int size = list.size();
        if (list.add(item)) {
            if (getApplicationConfig() != null) {
                item.setApplicationConfig(getApplicationConfig());
            }            
            fireItemAppendEvent(this, item, size);
        }
    }

    public void add(int index, C item) {
        // Throws IndexOutOfBoundsException for an index below 0 or above the size, before the
        // item's config is touched.
        list.add(index, item);
        if (getApplicationConfig() != null) {
            item.setApplicationConfig(getApplicationConfig());
        }
        fireItemAppendEvent(this, item, index);
    }

    public C get(int index) {
        return list.get(index);
    }

    public void set(int index, C item) {
        // Throws for an index outside 0 to size-1; otherwise the displaced item is detached from
        // the config after the new item takes its place.
        C oldItem = list.set(index, item);
        if (getApplicationConfig() != null) {
            item.setApplicationConfig(getApplicationConfig());
        }
        oldItem.setApplicationConfig(null);
        fireItemChangeEvent(this, item, oldItem, index);
    }

    /**
     * 項目の除外.
     * @param index 除外インデックス
     * @return 除外項目
     */
    public C removeItem(int index) {
        // The removed item is detached from the config before the event fires, and the event
        // carries its former index.
        C removedItem = list.remove(index);
        removedItem.setApplicationConfig(null);
        fireItemRemoveEvent(this, removedItem, index);
        return removedItem;
    }

    public boolean removeItem(C item) {
        // Finds the item with equals, whereas indexOf(C) compares identity; returns false and
        // fires nothing when the item is absent.
        int index = list.indexOf(item);
        if (index < 0) {
            return false;
        }
        removeItem(index);
        return true;
    }

    public boolean removeAll() {
        if (getChildrenCount() == 0) {
            return false;
        }
        // Always removes index 0, so every event reports index 0; e.g. three children give three
        // removal events, each at index 0.
        while (getChildrenCount() > 0) {
            removeItem(0);
        }
        return true;
    }

    public int indexOf(C item) {
        C[] children = getChildren();
        for (int i = 0; i < children.length; i++) {
            if (children[i] == item) {
                return i;
            }
        }
        return -1;
    }

    public C[] getChildrenByActionID(String id) {
        // A null ID returns all children rather than none; otherwise every child whose ID equals
        // the argument is returned, in list order.
        if (id == null) {
            return getChildren();
        }
        else {
            C[] children = getChildren();
            List<C> result = new ArrayList<C>();
            for (int i = 0; i < children.length; i++) {
                if (id.equals(children[i].getId())) {
                    result.add(children[i]);
                }
            }
            return result.toArray(newChildTypeArray(result.size()));
        }
    }

    public C getChildByActionID(String id) {
        // Unlike getChildrenByActionID, a null ID yields null here; otherwise the first match in
        // list order is returned.
        if (id == null) {
            return null;
        }
        else {
            C[] children = getChildren();
            for (int i = 0; i < children.length; i++) {
                if (id.equals(children[i].getId())) {
                    return children[i];
                }
            }
            return null;
        }
    }

    public C[] getChildren() {
        // Returns a copy, so changing the array leaves the container untouched.
        return list.toArray(newChildTypeArray(list.size()));
    }

    protected abstract C[] newChildTypeArray(int size);

    public int getChildrenCount() {
        return list.size();
    }

    public boolean hasChildren() {
        return !(list.isEmpty());
    }


    /**
     * A container counts as non-leaf even with no children; subclasses may override this.
     */
    public boolean isLeaf() {
        return false;
    }

}

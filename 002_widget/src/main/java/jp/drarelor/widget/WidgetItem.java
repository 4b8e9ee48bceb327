/*
 * A widget definition holding an ID, an optional target ID and the ApplicationConfig it is
 * attached to; the ID is frozen once a config is set, and clones start detached.
 */
package jp.drarelor.widget;

public class WidgetItem implements Cloneable {
    private ApplicationConfig config;
    private String id;

    private String targetId = null;

    public WidgetItem(String id) {
        this.id = id;
    }

    public Object clone() {
        try {
            WidgetItem item = (WidgetItem) super.clone();
            // The copy starts unattached, so setId works on it until it is given a config.
            item.config = null;
            return item;
        }
        catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    protected void setApplicationConfig(ApplicationConfig config) {
        this.config = config;
    }

    protected ApplicationConfig getApplicationConfig() {
        return config;
    }

    public void setId(String id) {
        // Once attached to a config the ID is fixed, and any change throws IllegalStateException.
        if (config != null) {
            throw new IllegalStateException("id is unchangeable");
        }
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean isRoot() {
        // Plain items are never roots, so ComponentTable files them under their ID.
        return false;
    }


    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetId() {
        return targetId;
    }

    public boolean isLeaf() {
        return true;
    }

}

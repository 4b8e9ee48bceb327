package jp.drarelor.widget;

/**
 * Although it is a container of menu items, an item that is not of the menu type reports itself
 * as a leaf, overriding the container's false.
 */
public class MenuItem extends WidgetContainer<MenuItem> {
    public static final String SEPARATOR = "-";
    public static final String MENU = "menu";
    public static final String MENUITEM = "menuitem";
    public static final String CHECKBOX_BUTTON_MENUITEM = "checkBoxButtonMenuItem";
    public static final String RADIO_BUTTON_MENUITEM = "radioButtonMenuItem";

    private String type;

    private WidgetComponentBuilder componentBuilder = null;

    
    public MenuItem(String type, String id) {
        super(id);
        this.type = type;
    }

    /**
     * The type is compared by value. A null type is never a separator.
     */
    public boolean isSeparator() {
        return SEPARATOR.equals(getType());
    }

    public String getType() {
        return type;
    }

    public void setComponentBuilder(WidgetComponentBuilder componentBuilder) {
        this.componentBuilder = componentBuilder;
    }

    public WidgetComponentBuilder getComponentBuilder() {
        return componentBuilder;
    }

    /**
     * Lets getChildren return a real MenuItem[].
     */
    protected MenuItem[] newChildTypeArray(int size) {
        return new MenuItem[size];
    }

    public boolean isLeaf() {
        return !MENU.equals(getType());
    }
}

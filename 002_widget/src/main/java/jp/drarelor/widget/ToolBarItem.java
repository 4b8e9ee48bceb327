/*
 * A leaf widget item tagged with a toolbar type string; isSeparator compares that type with "-"
 * and returns false for a null type.
 */
package jp.drarelor.widget;

public class ToolBarItem extends WidgetItem {
    public static String BUTTON = "button";
    public static String TOGGLE_BUTTON = "togglebutton";
    public static String CHECKBOX_BUTTON = "checkbox";
    public static String SEPARATOR = "-";

    private String type;

    public ToolBarItem(String type, String id) {
        super(id);

        this.type = type;
    }

    public boolean isSeparator() {
        return SEPARATOR.equals(getType());
    }

    public String getType() {
        return type;
    }

}

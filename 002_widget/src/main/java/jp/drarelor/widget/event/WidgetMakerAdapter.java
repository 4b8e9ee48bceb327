/*
 * Empty implementations of all six WidgetMakerListener callbacks; a subclass overrides only the
 * events it needs and the rest do nothing.
 */
package jp.drarelor.widget.event;

/**
 * 何もしない {@link WidgetMakerListener}．
 */
public class WidgetMakerAdapter implements WidgetMakerListener {
    public void widgetRestructed(WidgetMakerEvent event) {
    }

    public void widgetAppended(WidgetMakerEvent event) {
    }

    public void widgetRemoved(WidgetMakerEvent event) {
    }

    public void widgetChanged(WidgetMakerEvent event) {
    }

    public void componentRegistered(WidgetMakerEvent event) {
    }

    public void componentUnregistered(WidgetMakerEvent event) {
    }
}

/*
 * Empty implementations of all seven ApplicationConfigListener callbacks, so a subclass overrides
 * only the change events it needs and every other notification is ignored.
 */
package jp.drarelor.widget.event;

/**
 * 何もしない {@link ApplicationConfigListener}．
 */
public class ApplicationConfigAdapter implements ApplicationConfigListener {
    public void configReloaded(ApplicationConfigEvent event) {
    }

    public void actionApppended(ApplicationConfigEvent event) {
    }

    public void actionRemoved(ApplicationConfigEvent event) {
    }

    public void actionChanged(ApplicationConfigEvent event) {
    }

    public void itemApppended(ApplicationConfigEvent event) {
    }

    public void itemRemoved(ApplicationConfigEvent event) {
    }

    public void itemChanged(ApplicationConfigEvent event) {
    }
}

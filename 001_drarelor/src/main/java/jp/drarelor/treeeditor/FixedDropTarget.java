/*
 * Installs a DropTarget on a component and turns off the drop targets of all descendants present
 * at construction, so drops anywhere in the component reach the given listener.
 */
package jp.drarelor.treeeditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;

/**
 * コンポーネント全体でドロップを受けるドロップターゲットです。
 * 子孫のコンポーネント（テキストエリアなど）が持つドロップターゲットを無効にするので、その上へのドロップもこのターゲットが受けます。
 */
public class FixedDropTarget extends DropTarget {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * ドロップターゲットを作成し、コンポーネントに設定します。
     *
     * @param comp     コンポーネント。
     * @param actions  受け付ける操作。
     * @param listener リスナ。
     * @param active   ドロップを受け付ける場合はtrue。
     */
    public FixedDropTarget(Component comp, int actions, DropTargetListener listener, boolean active) {
        super(comp, actions, listener, active);
        // Only descendants already added at this point are affected; children added later keep
        // their own drop targets.
        if (comp instanceof Container) {
            deactivate((Container) comp);
        }
    }
    
    private static void deactivate(Container container) {
        for (Component child : container.getComponents()) {
            // Drop targets are deactivated with setActive(false), not removed, and the walk
            // recurses into every nested Container.
            if (child.getDropTarget() != null) {
                child.getDropTarget().setActive(false);
            }
            if (child instanceof Container) {
                deactivate((Container) child);
            }
        }
    }
}

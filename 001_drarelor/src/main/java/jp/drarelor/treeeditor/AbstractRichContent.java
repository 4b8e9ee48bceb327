/*
 * Gives RichContent implementations a listener list guarded by the object's monitor. Subclasses
 * call notifyChanged after a change to reach each registered listener.
 */
package jp.drarelor.treeeditor;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * {@link RichContent}の抽象実装クラスです。リスナを管理します。
 */
public abstract class AbstractRichContent implements RichContent, Serializable {
    private static final long serialVersionUID = 1L;
    
    /**
     * Transient and created on the first add, so it is null before any listener is registered and
     * after deserialization; every use checks for null.
     */
    private transient ArrayList<RichContentListener> listeners;
    
    @Override
    public synchronized void addRichContentListener(RichContentListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<RichContentListener>();
        }
        // Duplicates are kept: a listener added twice is notified twice, and one remove drops only
        // one occurrence.
        listeners.add(listener);
    }
    
    @Override
    public synchronized void removeRichContentListener(RichContentListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }
    
    /**
     * コンテンツが変更されたことをリスナに通知します。
     */
    protected void notifyChanged() {
        RichContentListener[] ls;
        synchronized (this) {
            if (listeners == null) {return;}
            // The list is copied under the lock and listeners are called outside it. A listener
            // may therefore add or remove listeners during its callback without affecting this
            // round.
            ls = listeners.toArray(new RichContentListener[0]);
        }
        for (int i = 0; i < ls.length; i++) {
            ls[i].richContentChanged(this);
        }
    }
}

/*
 * Exposes one column definition of a document style, picked by position, as readable and writable
 * properties for script code. Every read looks the definition up again in the style's current
 * array. Every write clones that definition, changes one field on the clone and installs the
 * clone, so the stored definition is never edited in place. Name and text-editable changes are
 * installed through a ChangeMetadataDefOp run by the owner's operation manager. Width and
 * visibility changes are written straight into the style.
 */
package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.MetadataDef;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.js.ToplevelObject;
import jp.drarelor.treeeditor.op.ChangeMetadataDefOp;

public class JSColumnHeader {

    private ToplevelObject owner;
    private DocumentStyle style;
    private int index;

    public JSColumnHeader(ToplevelObject owner, DocumentStyle style, int index) {
        if (owner == null || style == null) {
            throw new IllegalArgumentException();
        }

        MetadataDef[] defs = style.getMetadataDefs();
        if (index >= defs.length) {
            throw new IllegalArgumentException();
        }

        this.owner = owner;
        this.style = style;
        this.index = index;
    }

    public String getText() {
        return getDef().getName();
    }

    public int getWidth() {
        return getDef().getWidth();
    }

    public boolean isVisible() {
        return getDef().isVisible();
    }

    public boolean isTextEditable() {
        return getDef().isTextEditable();
    }

    public void setText(String text) {
        if (text == null) {
            throw new IllegalArgumentException();
        }

        MetadataDef def = getDef();
        // An unchanged name returns early, so no operation is created for an edit that changes
        // nothing.
        if (def.getName().equals(text)) {
            return;
        }

        MetadataDef newDef = def.clone();
        newDef.setName(text);

        update(newDef);
    }

    public void setWidth(int width) {
        MetadataDef def = getDef();
        if (def.getWidth() == width) {
            return;
        }

        MetadataDef newDef = def.clone();
        newDef.setWidth(width);

        updateNoRecord(newDef);
    }

    public void setVisible(boolean visible) {
        MetadataDef def = getDef();
        if (def.isVisible() == visible) {
            return;
        }

        MetadataDef newDef = def.clone();
        newDef.setVisible(visible);

        updateNoRecord(newDef);
    }

    public void setTextEditable(boolean editable) {
        MetadataDef def = getDef();
        if (def.isTextEditable() == editable) {
            return;
        }

        MetadataDef newDef = def.clone();
        newDef.setTextEditable(editable);

        update(newDef);
    }

    private void update(MetadataDef newDef) {
        if (newDef == null) {
            throw new IllegalArgumentException();
        }

        ChangeMetadataDefOp op = new ChangeMetadataDefOp(style, newDef, index, null);
        owner.getOwnerOp().executeAndAddOperation(op);
    }

    // Applies the change directly without adding an undoable operation
    private void updateNoRecord(MetadataDef newDef) {
        if (newDef == null) {
            throw new IllegalArgumentException();
        }

        style.updateMetadataDef(index, newDef);
    }

    /**
     * The array is fetched anew on each call and the bound is checked again, because the style's
     * definitions may have changed since construction; an index now past the end raises
     * IllegalStateException rather than the constructor's IllegalArgumentException.
     */
    private MetadataDef getDef() {
        MetadataDef[] defs = style.getMetadataDefs();
        if (index >= defs.length) {
            throw new IllegalStateException();
        }

        return defs[index];
    }

}

/*
 * Script-facing accessor for one set of handle colors inside the document style; subclasses choose
 * which set through the two abstract hooks. Getters read the model's current style on each call,
 * so they follow later style replacements. Each setter builds a replacement rather than editing in
 * place: it copies the current handle colors, changes one color on the copy, copies the whole
 * document style, stores the new colors in that copy through setHandleColor, and hands a
 * ChangeStyleOp carrying the new style to the owner's operation manager.
 */
package jp.drarelor.treeeditor.js.model;

import java.awt.Color;

import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.config.HandleColor;
import jp.drarelor.treeeditor.js.ToplevelObject;
import jp.drarelor.treeeditor.op.ChangeStyleOp;

public abstract class JSHandleColor {

    private ToplevelObject owner;
    private TreeEditorModel model;

    public JSHandleColor(ToplevelObject owner, TreeEditorModel model) {
        if (owner == null || model == null) {
            throw new IllegalArgumentException();
        }

        this.owner = owner;
        this.model = model;
    }

    public Color getBackground1() {
        DocumentStyle style = model.getStyle();
        return getHandleColor(style).getBackground1();
    }

    /**
     * A null color is rejected before any copying. The same pattern repeats in every setter below,
     * differing only in which HandleColor field is set.
     */
    public void setBackground1(Color value) {
        if (value == null) {
            throw new IllegalArgumentException();
        }

        DocumentStyle currentStyle = model.getStyle();
        // Copying first leaves the HandleColor still held by the current style untouched; only the
        // copy is changed.
        HandleColor newColor = getHandleColor(currentStyle).copy();
        newColor.setBackground1(value);

        // The new style is a copy of the current one, so the current style object itself is not
        // modified and the operation receives a complete replacement.
        DocumentStyle newStyle = currentStyle.copy();
        setHandleColor(newStyle, newColor);

        ChangeStyleOp op = new ChangeStyleOp(model, newStyle);
        owner.getOwnerOp().executeAndAddOperation(op);
    }

    public Color getBackground2() {
        DocumentStyle style = model.getStyle();
        return getHandleColor(style).getBackground2();
    }

    public void setBackground2(Color value) {
        if (value == null) {
            throw new IllegalArgumentException();
        }

        DocumentStyle currentStyle = model.getStyle();
        HandleColor newColor = getHandleColor(currentStyle).copy();
        newColor.setBackground2(value);

        DocumentStyle newStyle = currentStyle.copy();
        setHandleColor(newStyle, newColor);

        ChangeStyleOp op = new ChangeStyleOp(model, newStyle);
        owner.getOwnerOp().executeAndAddOperation(op);
    }

    public Color getBorder() {
        DocumentStyle style = model.getStyle();
        return getHandleColor(style).getBorder();
    }

    public void setBorder(Color value) {
        if (value == null) {
            throw new IllegalArgumentException();
        }

        DocumentStyle currentStyle = model.getStyle();
        HandleColor newColor = getHandleColor(currentStyle).copy();
        newColor.setBorder(value);

        DocumentStyle newStyle = currentStyle.copy();
        setHandleColor(newStyle, newColor);

        ChangeStyleOp op = new ChangeStyleOp(model, newStyle);
        owner.getOwnerOp().executeAndAddOperation(op);
    }

    public Color getFaceHighlight() {
        DocumentStyle style = model.getStyle();
        return getHandleColor(style).getFaceHighlight();
    }

    public void setFaceHighlight(Color value) {
        if (value == null) {
            throw new IllegalArgumentException();
        }

        DocumentStyle currentStyle = model.getStyle();
        HandleColor newColor = getHandleColor(currentStyle).copy();
        newColor.setFaceHighlight(value);

        DocumentStyle newStyle = currentStyle.copy();
        setHandleColor(newStyle, newColor);

        ChangeStyleOp op = new ChangeStyleOp(model, newStyle);
        owner.getOwnerOp().executeAndAddOperation(op);
    }

    public Color getFaceShadow() {
        DocumentStyle style = model.getStyle();
        return getHandleColor(style).getFaceShadow();
    }

    public void setFaceShadow(Color value) {
        if (value == null) {
            throw new IllegalArgumentException();
        }

        DocumentStyle currentStyle = model.getStyle();
        HandleColor newColor = getHandleColor(currentStyle).copy();
        newColor.setFaceShadow(value);

        DocumentStyle newStyle = currentStyle.copy();
        setHandleColor(newStyle, newColor);

        ChangeStyleOp op = new ChangeStyleOp(model, newStyle);
        owner.getOwnerOp().executeAndAddOperation(op);
    }

    /**
     * Hooks implemented by subclasses: getHandleColor returns the chosen set from the given style,
     * and setHandleColor stores a set into the given style, which in this class is always the
     * fresh copy built by a setter.
     */
    protected abstract HandleColor getHandleColor(DocumentStyle style);
    protected abstract void setHandleColor(DocumentStyle style, HandleColor value);

}

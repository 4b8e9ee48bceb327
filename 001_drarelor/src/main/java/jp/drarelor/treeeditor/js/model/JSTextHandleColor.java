/*
 * Handle-color accessor bound to the text handle colors of the document style; it only supplies
 * the two hooks that the base class's getters and setters use to read that set and to store its
 * modified copy.
 */
package jp.drarelor.treeeditor.js.model;

import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.config.HandleColor;
import jp.drarelor.treeeditor.js.ToplevelObject;

public class JSTextHandleColor extends JSHandleColor {

    public JSTextHandleColor(ToplevelObject owner, TreeEditorModel model) {
        super(owner, model);
    }

    @Override
    protected HandleColor getHandleColor(DocumentStyle style) {
        if (style == null) {
            throw new IllegalArgumentException();
        }

        return style.getTextHandleColor();
    }

    @Override
    protected void setHandleColor(DocumentStyle style, HandleColor color) {
        if (style == null || color == null) {
            throw new IllegalArgumentException();
        }

        style.setTextHandleColor(color);
    }

}

/*
 * Presents the document's list of named node color styles to scripts as an indexable collection.
 * Reads build detached NodeStyleObject snapshots from the model's current style, converting stored
 * integer colors to Color objects. Writes (add, remove, set) copy the current document style, edit
 * the node style list of that copy, and submit a ChangeStyleOp through the owner's operation
 * manager, so the current style is not edited in place. Colors are stored as packed 24-bit RGB
 * integers, with -1 meaning no color.
 */
package jp.drarelor.treeeditor.js.model;

import java.awt.Color;
import java.util.List;

import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.config.NodeColorStyle;
import jp.drarelor.treeeditor.js.ToplevelObject;
import jp.drarelor.treeeditor.op.ChangeStyleOp;

public class JSNodeStyles {

    private ToplevelObject owner;
    private TreeEditorModel model;

    public JSNodeStyles(ToplevelObject owner, TreeEditorModel model) {
        if (owner == null || model == null) {
            throw new IllegalArgumentException();
        }

        this.owner = owner;
        this.model = model;
    }

    /**
     * The index goes straight to List.get, so an out-of-range value throws
     * IndexOutOfBoundsException. The result is a snapshot with no setters and does not follow
     * later style changes.
     */
    public Object get(int index) {
        DocumentStyle docStyle = model.getStyle();
        List<NodeColorStyle> styles = docStyle.getNodeColorStyles();

        NodeColorStyle style = styles.get(index);

        return new NodeStyleObject(style.getName(), style.getForeground(), style.getBackground());
    }

    public Object findByName(String name) {
        if (name == null) {
            throw new IllegalArgumentException();
        }

        DocumentStyle docStyle = model.getStyle();
        List<NodeColorStyle> styles = docStyle.getNodeColorStyles();

        // Linear scan returning the first style whose name matches exactly, so with duplicate
        // names only the earliest is found; null is returned when none matches.
        for (int i = 0; i < styles.size(); i++) {
            NodeColorStyle style = styles.get(i);
            if (style.getName().equals(name)) {
                return new NodeStyleObject(style.getName(), style.getForeground(), style.getBackground());
            }
        }

        return null;
    }

    public int getLength() {
        DocumentStyle docStyle = model.getStyle();
        List<NodeColorStyle> styles = docStyle.getNodeColorStyles();
        return styles.size();
    }

    public void add(String name, Color foreground, Color background) {
        if (name == null) {
            throw  new IllegalArgumentException();
        }

        NodeColorStyle style = new NodeColorStyle();
        style.setName(name);
        style.setForeground(toColorValue(foreground));
        style.setBackground(toColorValue(background));

        DocumentStyle currentStyle = model.getStyle();
        DocumentStyle newStyle = currentStyle.copy();
        // The new style is appended at the end of the copied list; duplicate names are not
        // checked.
        newStyle.getNodeColorStyles().add(style);

        ChangeStyleOp op = new ChangeStyleOp(model, newStyle);
        owner.getOwnerOp().executeAndAddOperation(op);
    }

    public void remove(int index) {
        DocumentStyle currentStyle = model.getStyle();
        DocumentStyle newStyle = currentStyle.copy();
        // An out-of-range index makes List.remove throw before any operation is submitted.
        newStyle.getNodeColorStyles().remove(index);

        ChangeStyleOp op = new ChangeStyleOp(model, newStyle);
        owner.getOwnerOp().executeAndAddOperation(op);
    }

    public void set(int index, String name, Color foreground, Color background) {
        if (name == null) {
            throw  new IllegalArgumentException();
        }

        NodeColorStyle style = new NodeColorStyle();
        style.setName(name);
        style.setForeground(toColorValue(foreground));
        style.setBackground(toColorValue(background));

        DocumentStyle currentStyle = model.getStyle();
        DocumentStyle newStyle = currentStyle.copy();
        newStyle.getNodeColorStyles().set(index, style);

        ChangeStyleOp op = new ChangeStyleOp(model, newStyle);
        owner.getOwnerOp().executeAndAddOperation(op);
    }

    // -1 stands for "no color"
    private int toColorValue(Color color) {
        if (color == null) {
            return -1;
        }
        // Masking drops the alpha byte, so the result stays in 0..0xFFFFFF and cannot collide with
        // -1; for example, opaque red has getRGB 0xFFFF0000 and is stored as 0xFF0000 (16711680).
        return color.getRGB() & 0x00ffffff;
    }

    /**
     * new Color(int) treats the value as RGB with full opacity, so any alpha in the original color
     * is not restored.
     */
    private Color toColorObject(int value) {
        if (value == -1) {
            return null;
        }
        return new Color(value);
    }

    public class NodeStyleObject {

        private String name;
        private Color foreground;
        private Color background;

        public NodeStyleObject(String name, int foreground, int background) {
            if (name == null) {
                throw new IllegalArgumentException();
            }
            this.name = name;
            this.foreground = toColorObject(foreground);
            this.background = toColorObject(background);
        }

        public String getName() {
            return name;
        }

        public Color getForeground() {
            return foreground;
        }

        public Color getBackground() {
            return background;
        }
    }
}

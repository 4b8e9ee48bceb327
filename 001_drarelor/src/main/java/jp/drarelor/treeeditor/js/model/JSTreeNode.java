/*
 * Script-facing wrapper around one tree node, offering DOM-like navigation and editing on top of
 * the node and the editor model. A new wrapper is created whenever a node is reached (parent,
 * children, list items), so two wrappers may refer to the same node; identity lies in the wrapped
 * TreeNode returned by getCore. Reads go straight to the node, while most changes, including the
 * structural ones (append, insert, remove), are wrapped in an operation object and submitted
 * through the owner's operation manager. Colors are exchanged with the node as 24-bit RGB
 * integers, where -1 means no color.
 */
package jp.drarelor.treeeditor.js.model;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;

import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodePanel;
import jp.drarelor.treeeditor.image.ImageContent;
import jp.drarelor.treeeditor.js.JSChildNodes;
import jp.drarelor.treeeditor.js.JSComponent;
import jp.drarelor.treeeditor.js.JSContainer;
import jp.drarelor.treeeditor.js.ToplevelObject;

public class JSTreeNode implements JSContainer<TreeNode> {

    private ToplevelObject owner;
    private TreeEditorModel model;
    private TreeNode treeNode;

    /**
     * Live child list: length and items are read from the node on each access, so it reflects
     * children added or removed after the list was created.
     */
    public class JSChildTreeNodes extends JSChildNodes<JSComponent<TreeNode>> {

        private static final long serialVersionUID = 1L;

        public JSChildTreeNodes() {
            super(JSTreeNode.this.owner.getScope());
        }

        @Override
        protected int getLength() {
            return JSTreeNode.this.treeNode.getChildrenCount();
        }

        @Override
        protected JSComponent<TreeNode> item(int index) {
            // Each access builds a new wrapper sharing this wrapper's owner and model.
            return new JSTreeNode(JSTreeNode.this.owner, JSTreeNode.this.model, JSTreeNode.this.treeNode.getChild(index));
        }
    }

    // -1 stands for "no color"
    private static Color toColor(int color) {
        if (color == -1) {
            return null;
        }

        return new Color(color);
    }

    private static int toColorValue(Color color) {
        if (color == null) {
            return -1;
        }

        // The mask strips alpha, so stored values stay non-negative and never equal -1; for
        // example, a Color of (0, 128, 255) becomes 0x0080FF, which is 33023.
        return color.getRGB() & 0xffffff;
    }

    public JSTreeNode(ToplevelObject owner, TreeEditorModel model, TreeNode treeNode) {
        if (owner == null || model == null || treeNode == null) {
            throw new IllegalArgumentException();
        }

        this.owner = owner;
        this.model = model;
        this.treeNode = treeNode;
    }

    /**
     * Creates a new node through the model rather than wrapping an existing one; the initial text
     * is set directly on the node, without going through an operation.
     */
    public JSTreeNode(ToplevelObject owner, TreeEditorModel model, String text) {
        if (owner == null || model == null || text == null) {
            throw new IllegalArgumentException();
        }

        this.owner = owner;
        this.model = model;
        this.treeNode = model.createNewNode();
        treeNode.setText(text);
    }

    @Override
    public TreeNode getCore() {
        return treeNode;
    }

    @Override
    public String getType() {
        return TreeNode.class.getName();
    }

    /**
     * A node without a parent gives null; otherwise a new wrapper for the parent is returned.
     */
    @Override
    public JSTreeNode getParentNode() {
        TreeNode parent = treeNode.getParent();
        if (parent == null) {
            return null;
        } else {
            return new JSTreeNode(owner, model, parent);
        }
    }

    public String getText() {
        return treeNode.getText();
    }

    /**
     * Like the other setters here, the change is packaged as an operation and run through the
     * owner's operation manager instead of calling the node's setter directly.
     */
    public void setText(String text) {
        SetTextOp op = new SetTextOp(treeNode, text);
        owner.getOwnerOp().executeAndAddOperation(op);
    }

    public int getNumber() {
        return treeNode.getNumber();
    }

    public boolean isSelected() {
        return treeNode.isSelected();
    }

    public void setSelected(boolean selected) {
        SetSelectedOp op = new SetSelectedOp(treeNode, selected);
        owner.getOwnerOp().executeAndAddOperation(op);
    }

    public long getUpdateTime() {
        return treeNode.getUpdate_time();
    }

    public void setUpdateTime(long time) {
        SetUpdateTimeOp op = new SetUpdateTimeOp(treeNode, time);
        owner.getOwnerOp().executeAndAddOperation(op);
    }

    public long getCreateTime() {
        return treeNode.getCreate_time();
    }

    public void setCreateTime(long time) {
        SetCreateTimeOp op = new SetCreateTimeOp(treeNode, time);
        owner.getOwnerOp().executeAndAddOperation(op);
    }

    public String getNodeType() {
        return treeNode.getNodeType();
    }

    public void setNodeType(String nodeType) {
        SetNodeTypeOp op = new SetNodeTypeOp(treeNode, nodeType);
        owner.getOwnerOp().executeAndAddOperation(op);
    }

    public Color getForeground() {
        return toColor(treeNode.getForeground());
    }

    public void setForeground(Color foreground) {
        SetForegroundOp op = new SetForegroundOp(treeNode, toColorValue(foreground));
        owner.getOwnerOp().executeAndAddOperation(op);
    }

    public Color getBackground() {
        return toColor(treeNode.getBackground());
    }

    public void setBackground(Color background) {
        SetBackgroundOp op = new SetBackgroundOp(treeNode, toColorValue(background));
        owner.getOwnerOp().executeAndAddOperation(op);
    }

    public boolean isExpand() {
        return treeNode.isExpand();
    }

    public void setExpand(boolean expand) {
        SetExpandOp op = new SetExpandOp(treeNode, expand);
        owner.getOwnerOp().executeAndAddOperation(op);
    }

    @Override
    public JSComponent<TreeNode> appendChild(JSComponent<TreeNode> node) {
        if (node == null) {
            throw new IllegalArgumentException();
        }

        // Passing the current child count as the index makes AppendNodeOp add the node after the
        // last existing child. The argument itself is returned, as in the DOM.
        AppendNodeOp op = new AppendNodeOp(treeNode, treeNode.getChildrenCount(), node.getCore());
        owner.getOwnerOp().executeAndAddOperation(op);

        return node;
    }

    @Override
    public JSComponent<TreeNode> insertBefore(JSComponent<TreeNode> newNode, JSComponent<TreeNode> refNode) {
        if (newNode == null) {
            throw new IllegalArgumentException();
        }

        AppendNodeOp op = null;

        // A null reference node means insert at the end, matching DOM insertBefore; otherwise the
        // new node is inserted at the reference node's current index. A reference that is not a
        // child of this node is rejected before any operation is submitted.
        if (refNode == null) {
            op = new AppendNodeOp(treeNode, treeNode.getChildrenCount(), newNode.getCore());
        } else {
            int pos = treeNode.indexOf(refNode.getCore());
            if (pos < 0) {
                throw new IllegalArgumentException();
            }
            op = new AppendNodeOp(treeNode, pos, newNode.getCore());
        }

        owner.getOwnerOp().executeAndAddOperation(op);

        return newNode;
    }

    @Override
    public JSComponent<TreeNode> removeChild(JSComponent<TreeNode> node) {
        if (node == null) {
            throw new IllegalArgumentException();
        }

        // RemoveNodeOp looks up the child's position only when it runs, and remembers it so that
        // undo can put the node back in the same place.
        RemoveNodeOp op = new RemoveNodeOp(treeNode, node.getCore());
        owner.getOwnerOp().executeAndAddOperation(op);

        return node;
    }

    @Override
    public JSChildNodes<JSComponent<TreeNode>> getChildNodes() {
        return new JSChildTreeNodes();
    }

    // Both arguments null clears the image; otherwise both are required
    public void setImage(String filename, InputStream in) throws IOException {
        SetImageOp op = null;

        // The SetImageOp constructor is chosen by the argument pattern; the file manager and the
        // model's data store are passed in both cases.
        if (filename == null && in == null) {
            op = new SetImageOp(treeNode, owner.getFileManager(), model.getDataStore());
        } else if (filename != null && in != null) {
            op = new SetImageOp(treeNode, owner.getFileManager(), model.getDataStore(), filename, in);
        } else {
            throw new IllegalArgumentException();
        }

        owner.getOwnerOp().executeAndAddOperation(op);
    }

    /**
     * Only ImageContent can supply image bytes; any other content, or none, gives null. The stream
     * is opened from the model's data store.
     */
    public InputStream getImageData() throws IOException {
        RichContent content = treeNode.getContent();
        if (content == null) {
            return null;
        }

        if (!(content instanceof ImageContent)) {
            return null;
        }

        ImageContent imageContent = (ImageContent) content;
        return imageContent.getInputStream(model.getDataStore());
    }

    public String getImageFilename() {
        RichContent content = treeNode.getContent();
        if (content == null) {
            return null;
        }

        if (!(content instanceof ImageContent)) {
            return null;
        }

        ImageContent imageContent = (ImageContent) content;
        return imageContent.getFilename();
    }

    public JSColumn getColumn(int index) {
        return new JSColumn(owner, treeNode, index);
    }

    public boolean isTextEditable() {
        return treeNode.isTextEditable();
    }

    public void setTextEditable(boolean editable) {
        SetTextEditableOp op = new SetTextEditableOp(treeNode, editable);
        owner.getOwnerOp().executeAndAddOperation(op);
    }

    public boolean isPanelEditable() {
        // A node with no panel (getPanelByNode returned null) is reported as not editable instead
        // of raising an error.
        TreeNodePanel panel = owner.getPanelByNode(treeNode);
        if (panel == null) {
            return false;
        }

        return panel.isTextEditable();
    }

    /**
     * Unlike the getter, the setter needs a panel whose isEditablePanelEditable allows toggling; a
     * missing panel or a refusal raises IllegalStateException before any operation is created.
     */
    public void setPanelEditable(boolean editable) {
        TreeNodePanel panel = owner.getPanelByNode(treeNode);
        if (panel == null) {
            throw new IllegalStateException();
        }

        if (!panel.isEditablePanelEditable()) {
            throw new IllegalStateException();
        }

        SetPanelEditableOp op  = new SetPanelEditableOp(owner, treeNode, editable);
        owner.getOwnerOp().executeAndAddOperation(op);
    }

}

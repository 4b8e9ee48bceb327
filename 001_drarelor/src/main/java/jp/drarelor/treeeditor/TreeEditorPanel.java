/*
 * Shows a document as a vertical stack of one TreeNodePanel per node. The panels are kept in a
 * node-to-panel map that TreeLayoutManager reads through getPanel to position them. setModel swaps
 * documents by detaching the old style listener and panels before attaching the new ones, then
 * hands the root to the layout manager. Selection lives on the nodes themselves and is gathered by
 * a pre-order walk, while focus is tracked as the panel last recorded here. Through Scrollable the
 * panel follows the viewport width and scrolls vertically.
 */
package jp.drarelor.treeeditor;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.UIManager;

import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.config.DocumentStyleListener;

/**
 * 文書のアウトラインを表示するパネルです。ノードごとに{@link TreeNodePanel}を持ち、{@link TreeLayoutManager}で並べます。
 * ノードの追加・削除とスタイルの変更に表示を合わせます。
 */
public class TreeEditorPanel extends JPanel implements Scrollable {
    
    private static final long serialVersionUID = 1L;
    
    /** スクロールの単位。 */
    private static final int SCROLL_UNIT = 16;
    
    private TreeEditorContext context;
    
    private LevelMarker levelMarker;
    
    private TreeLayoutManager layoutManager;
    
    private TreeEditorModel model;
    
    private TreeEditorModelContext modelContext;
    
    /**
     * TreeNode does not override equals or hashCode, so panels are found by node identity; after
     * setModel every node of the current tree has an entry.
     */
    private Map<TreeNode, TreeNodePanel> panels = new HashMap<TreeNode, TreeNodePanel>();
    
    private TreeNodePanel focusedPanel;
    
    /**
     * Only style-property changes matter here, and they just trigger a repaint; the metadata
     * definition callbacks are left empty.
     */
    private DocumentStyleListener styleListener = new DocumentStyleListener() {
        @Override
        public void metadataDefAdded(DocumentStyle style, MetadataDef def) {
        }
        
        @Override
        public void metadataDefChanged(DocumentStyle style, MetadataDef def) {
        }
        
        @Override
        public void metadataDefRemoved(DocumentStyle style, MetadataDef def) {
        }
        
        @Override
        public void metadataDefsUpdated(DocumentStyle style) {
        }
        
        @Override
        public void styleUpdated(DocumentStyle style, int prop) {
            repaint();
        }
    };
    
    /**
     * エディタパネルを作成します。
     *
     * @param context     コンテキスト。
     * @param levelMarker マーカーを選ぶオブジェクト。
     */
    public TreeEditorPanel(TreeEditorContext context, LevelMarker levelMarker) {
        this.context = context;
        this.levelMarker = levelMarker;
        layoutManager = new TreeLayoutManager(this, context);
        setLayout(layoutManager);
        setBackground(UIManager.getColor("TextArea.background"));
    }
    
    /**
     * 表示する文書を設定します。以前の文書のパネルは破棄します。
     *
     * @param model        文書。
     * @param modelContext 文書のコンテキスト。
     */
    public void setModel(TreeEditorModel model, TreeEditorModelContext modelContext) {
        if (this.model != null) {
            // Detaching first keeps the old style from repainting this panel after the switch.
            // Removing the old panels disposes them and clears any focus that pointed into the old
            // tree.
            this.model.getStyle().removeDocumentStyleListener(styleListener);
            removePanels(this.model.getRootNode());
        }
        this.model = model;
        this.modelContext = modelContext;
        // A null model fails here with a NullPointerException, after the old document has already
        // been detached.
        model.getStyle().addDocumentStyleListener(styleListener);
        addPanels(model.getRootNode());
        // The root must be set before revalidate, because the layout manager measures nothing
        // while its root is null.
        layoutManager.setRootNode(model.getRootNode());
        revalidate();
        repaint();
    }
    
    public TreeEditorModel getModel() {
        return model;
    }
    
    public TreeEditorModelContext getModelContext() {
        return modelContext;
    }
    
    /**
     * ノードのパネルを返します。
     *
     * @param node ノード。
     * @return パネル。表示していないノードではnull。
     */
    public TreeNodePanel getPanel(TreeNode node) {
        return panels.get(node);
    }
    
    /**
     * 選択されたノードを文書の順に返します。選択されたノードがなければ、フォーカスのあるノードを返します。
     *
     * @param option 0。
     * @return ノード。どちらもなければnull。
     */
    public TreeNode[] getSelectedNodes(int option) {
        List<TreeNode> nodes = new ArrayList<TreeNode>();
        if (model != null) {
            // Pre-order walk, so parents precede their descendants: for root with children A and
            // C, where A has child B and A, B and C are all selected, the result is [A, B, C].
            collectSelectedNodes(model.getRootNode(), nodes);
        }
        if (nodes.isEmpty() && focusedPanel != null) {
            nodes.add(focusedPanel.getNode());
        }
        if (nodes.isEmpty()) {
            return null;
        }
        return nodes.toArray(new TreeNode[nodes.size()]);
    }
    
    private void collectSelectedNodes(TreeNode node, List<TreeNode> nodes) {
        if (node.isSelected()) {
            nodes.add(node);
        }
        for (int i = 0; i < node.getChildrenCount(); i++) {
            collectSelectedNodes(node.getChild(i), nodes);
        }
    }
    
    /**
     * ノードのテキストエリアにフォーカスを移します。
     *
     * @param node   ノード。nullの場合は何もしません。
     * @param select このノードだけを選択する場合はtrue。
     */
    public void setFocusedNode(TreeNode node, boolean select) {
        TreeNodePanel panel = (node == null) ? null : getPanel(node);
        if (panel == null) {
            return;
        }
        if (select) {
            TreeNode[] selected = getSelectedNodes(0);
            // Because everything is deselected before node is selected, a node that was already
            // selected fires a deselect event and then a reselect event.
            for (int i = 0; selected != null && i < selected.length; i++) {
                selected[i].setSelected(false);
            }
            node.setSelected(true);
        }
        // The field is updated even if the window system later refuses the focus request.
        focusedPanel = panel;
        panel.getTextArea().requestFocusInWindow();
    }
    
    /**
     * フォーカスのあるノードで入力中の文字をノードに設定します。
     */
    public void commitText() {
        if (focusedPanel != null) {
            focusedPanel.commitText();
        }
    }
    
    void setFocusedPanel(TreeNodePanel panel) {
        focusedPanel = panel;
    }
    
    /**
     * ノードとその子孫のパネルを作り、ドラッグアンドドロップのマネージャを付けて加えます。
     *
     * @param node ノード。
     */
    void addPanels(TreeNode node) {
        // The guard makes it safe to call this on a subtree whose root already has a panel:
        // existing panels are kept and only descendants without one get a new panel.
        if (!panels.containsKey(node)) {
            TreeNodePanel panel = new TreeNodePanel(this, context, node, levelMarker);
            new TreeNodeDnDManager(this, context, panel);
            panels.put(node, panel);
            add(panel);
        }
        for (int i = 0; i < node.getChildrenCount(); i++) {
            addPanels(node.getChild(i));
        }
    }
    
    /**
     * ノードとその子孫のパネルを取り除いて破棄します。
     *
     * @param node ノード。
     */
    void removePanels(TreeNode node) {
        TreeNodePanel panel = panels.remove(node);
        if (panel != null) {
            remove(panel);
            panel.dispose();
            // Dropping the reference keeps commitText from writing through a disposed panel.
            if (panel == focusedPanel) {
                focusedPanel = null;
            }
        }
        for (int i = 0; i < node.getChildrenCount(); i++) {
            removePanels(node.getChild(i));
        }
    }
    
    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }
    
    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return SCROLL_UNIT;
    }
    
    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        // A page step is the visible height, whichever the orientation.
        return visibleRect.height;
    }
    
    @Override
    public boolean getScrollableTracksViewportWidth() {
        // Tracking the viewport width means no horizontal scrolling, and the layout manager
        // derives each row's width from this panel's width; height is not tracked, so taller
        // content scrolls vertically.
        return true;
    }
    
    @Override
    public boolean getScrollableTracksViewportHeight() {
        return false;
    }
}

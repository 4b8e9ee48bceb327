/*
 * Measures and places rows in one recursive pre-order walk. preferredLayoutSize uses the walk only
 * to total the height, and layoutContainer runs it again to apply bounds and visibility. Running
 * counters live in fields that are reset at the start of every walk.
 */
package jp.drarelor.treeeditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * エディタパネルのノードのパネルを、木を前順にたどって上から下へ並べます。
 * 子は親より字下げし、折りたたまれたノードの子孫は隠します。
 * 行番号と表示上の行番号を各パネルに設定し、表示するパネルの文字の大きさを倍率に合わせます。
 */
public class TreeLayoutManager implements LayoutManager {
    
    /** ルートの文字の大きさ。 */
    private static final int ROOT_FONT_SIZE = 18;
    
    /** ルート以外の文字の大きさ。 */
    private static final int FONT_SIZE = 12;
    
    /** 一段の字下げ。 */
    private static final int INDENT = 20;
    
    private TreeEditorPanel panel;
    
    private TreeEditorContext context;
    
    private TreeNode rootNode;
    
    /**
     * Pre-order counters and the next row's top, reset by layout and advanced by layoutNode.
     */
    private int line;
    
    private int visibleLine;
    
    private int y;
    
    /**
     * レイアウトマネージャを作成します。
     *
     * @param panel   エディタパネル。
     * @param context コンテキスト。
     */
    public TreeLayoutManager(TreeEditorPanel panel, TreeEditorContext context) {
        this.panel = panel;
        this.context = context;
    }
    
    /**
     * 並べる木のルートを設定します。
     *
     * @param rootNode ルートノード。
     */
    public void setRootNode(TreeNode rootNode) {
        this.rootNode = rootNode;
    }
    
    @Override
    public void addLayoutComponent(String name, Component comp) {
    }
    
    @Override
    public void removeLayoutComponent(Component comp) {
    }
    
    @Override
    public Dimension preferredLayoutSize(Container parent) {
        // Width 0 because the editor panel tracks the viewport width; only the height matters.
        return new Dimension(0, layout(parent, false));
    }
    
    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }
    
    @Override
    public void layoutContainer(Container parent) {
        layout(parent, true);
    }
    
    /**
     * 木をたどって行番号と文字の大きさを設定し、全体の高さを返します。
     *
     * @param parent エディタパネル。
     * @param apply  パネルの位置と表示を設定する場合はtrue。
     * @return 全体の高さ。
     */
    private int layout(Container parent, boolean apply) {
        Insets insets = parent.getInsets();
        line = 0;
        visibleLine = 0;
        y = insets.top;
        if (rootNode != null) {
            layoutNode(parent, insets, rootNode, 0, 0, apply);
        }
        // Example: insets of 4 at top and bottom with shown rows of 26, 18 and 18 give 4 + 62 + 4
        // = 70.
        return y + insets.bottom;
    }
    
    /**
     * @param hiddenLine 折りたたまれた祖先の表示上の行番号。表示するノードでは0。
     */
    private void layoutNode(Container parent, Insets insets, TreeNode node, int depth,
            int hiddenLine, boolean apply) {
        // line counts every node from 1 at the root, hidden or not; visibleLine counts only shown
        // nodes.
        line++;
        boolean shown = (hiddenLine == 0);
        if (shown) {
            visibleLine++;
        }
        TreeNodePanel nodePanel = panel.getPanel(node);
        if (nodePanel != null) {
            nodePanel.setLine(line);
            nodePanel.setVisibleLine(shown ? visibleLine : hiddenLine);
            if (shown) {
                int size = (depth == 0) ? ROOT_FONT_SIZE : FONT_SIZE;
                // At scale 1.5 the root gets 27 and other rows 18; the cast truncates, so 12 at
                // scale 1.1 gives 13.
                nodePanel.setFontSize((int) (size * context.getScale()));
                int x = insets.left + depth * INDENT;
                // With a 400-pixel parent, zero insets and depth 2, x is 40 and width 360; very
                // deep rows clamp width to 0 instead of going negative.
                int width = Math.max(parent.getWidth() - insets.right - x, 0);
                int height = nodePanel.getPreferredHeight(width);
                if (apply) {
                    nodePanel.setBounds(x, y, width, height);
                }
                y += height;
            }
            if (apply) {
                // Hidden panels keep their old bounds, are only made invisible, and add nothing to
                // y.
                nodePanel.setVisible(shown);
            }
        }
        int childHiddenLine = hiddenLine;
        // visibleLine is at least 1 here, so a collapsed shown node always passes a nonzero
        // marker, which deeper descendants inherit unchanged.
        if (shown && !node.isExpand()) {
            childHiddenLine = visibleLine;
        }
        for (int i = 0; i < node.getChildrenCount(); i++) {
            layoutNode(parent, insets, node.getChild(i), depth + 1, childHiddenLine, apply);
        }
    }
}

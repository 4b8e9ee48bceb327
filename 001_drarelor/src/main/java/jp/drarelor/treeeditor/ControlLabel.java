/*
 * Draws a small square handle beside a tree node and reacts to clicks on it. A plain click on a
 * node with children commits the editor panel's text and then executes a SetExpandOp through the
 * context to flip the expanded state. A Ctrl-click flips the node's selection. paintComponent
 * picks the style's topic or text HandleColor depending on whether the node has children. It draws
 * a gradient face with highlight, shadow and border, plus a plus sign when the node is collapsed.
 */
package jp.drarelor.treeeditor;

import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.config.HandleColor;
import jp.drarelor.treeeditor.js.model.SetExpandOp;

/**
 * ノードのハンドルです。子を持つノードはスタイルのトピックの色で、持たないノードはテキストの色で描きます。
 * クリックで子の表示・非表示を切り替え、Ctrlを押しながらのクリックでノードの選択を切り替えます。
 */
public class ControlLabel extends JComponent {
    
    private static final long serialVersionUID = 1L;
    
    /** 挿入位置なし。 */
    public static final int NONE = 0;
    
    /** ノードの前に挿入。 */
    public static final int INSERT_BEFORE = 1;
    
    /** ノードの後に挿入。 */
    public static final int INSERT_AFTER = 2;
    
    /** ノードの子として挿入。 */
    public static final int INSERT_CHILD = 3;
    
    /** ハンドルの一辺の長さ。 */
    private static final int SIZE = 12;
    
    /** ハンドルの周りの余白。 */
    private static final int MARGIN = 3;
    
    private TreeNodePanel panel;
    
    private TreeEditorContext context;
    
    private TreeNode node;
    
    /**
     * ハンドルを作成します。
     *
     * @param panel   ノードのパネル。
     * @param context コンテキスト。
     * @param node    ノード。
     */
    public ControlLabel(TreeNodePanel panel, TreeEditorContext context, TreeNode node) {
        this.panel = panel;
        this.context = context;
        this.node = node;
        // The preferred size is 12 + 3 * 2 = 18 pixels square.
        setPreferredSize(new Dimension(SIZE + MARGIN * 2, SIZE + MARGIN * 2));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent ev) {
                toggle(ev.isControlDown());
            }
        });
    }
    
    private void toggle(boolean select) {
        // Ctrl-click changes the selection of any node; a plain click on a node without children
        // does nothing.
        if (select) {
            node.setSelected(!node.isSelected());
        } else if (node.getChildrenCount() > 0) {
            panel.getTreeEditorPanel().commitText();
            // The expanded state is changed through context.execute with an operation object, not
            // by setting it on the node directly.
            context.execute(new SetExpandOp(node, !node.isExpand()));
        }
    }
    
    @Override
    protected void paintComponent(Graphics g) {
        DocumentStyle style = panel.getTreeEditorPanel().getModel().getStyle();
        boolean topic = node.getChildrenCount() > 0;
        HandleColor color = topic ? style.getTopicHandleColor() : style.getTextHandleColor();
        int x = MARGIN;
        int y = MARGIN;
        // end is the last pixel of the square: 3 + 12 - 1 = 14.
        int end = MARGIN + SIZE - 1;
        
        Graphics2D g2 = (Graphics2D) g;
        // The gradient runs vertically, from background1 at y=3 to background2 at y=14.
        g2.setPaint(new GradientPaint(x, y, color.getBackground1(), x, end, color.getBackground2()));
        g2.fillRect(x, y, SIZE, SIZE);
        g.setColor(color.getFaceHighlight());
        // Highlight on the inner top and left edges and shadow on the inner bottom and right edges
        // (at 13) give a raised look inside the border.
        g.drawLine(x + 1, y + 1, end - 1, y + 1);
        g.drawLine(x + 1, y + 1, x + 1, end - 1);
        g.setColor(color.getFaceShadow());
        g.drawLine(x + 1, end - 1, end - 1, end - 1);
        g.drawLine(end - 1, y + 1, end - 1, end - 1);
        g.setColor(color.getBorder());
        g.drawRect(x, y, SIZE - 1, SIZE - 1);
        // 折りたたまれたトピックには「+」を描く
        if (topic && !node.isExpand()) {
            // center = 3 + 6 = 9, so both strokes run from 6 to 11, three pixels inside the square
            // on each side.
            int center = MARGIN + SIZE / 2;
            g.drawLine(x + 3, center, end - 3, center);
            g.drawLine(center, y + 3, center, end - 3);
        }
    }
}

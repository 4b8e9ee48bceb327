/*
 * Shows one tree node as a row: a west head panel holding a ControlLabel and a marker label, and a
 * body holding a wrapping JTextArea, plus an ImageLabel below it when the node's content is an
 * ImageContent. The constructor fills the view from the node and then registers a NodeListener on
 * it. Node changes arrive through that listener, are run on the event dispatch thread by invoke,
 * and refresh the text, marker, colours or image, or add and remove the owner's panels. Typed text
 * reaches the node only through commitText, which runs when the text area loses focus and goes
 * through context.execute as a SetTextOp. dispose removes the listener and the image label.
 */
package jp.drarelor.treeeditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.InvocationTargetException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import jp.drarelor.treeeditor.image.ImageContent;
import jp.drarelor.treeeditor.image.ImageLabel;
import jp.drarelor.treeeditor.js.model.SetTextOp;

/**
 * ひとつのノードを表示するパネルです。左にハンドルとマーカー、右にテキストエリアと、画像ノードならそのサムネイルを置きます。
 * ノードの変更を受けて表示を更新します。テキストエリアで入力した文字は、フォーカスが離れたときに一回の操作としてノードに設定します。
 */
public class TreeNodePanel extends JPanel {
    
    private static final long serialVersionUID = 1L;
    
    /** テキストエリアの最小の幅。 */
    private static final int MIN_TEXT_WIDTH = 40;
    
    /** マーカーとテキストの間隔。 */
    private static final int MARKER_GAP = 4;
    
    private TreeEditorPanel owner;
    
    private TreeEditorContext context;
    
    private TreeNode node;
    
    private LevelMarker levelMarker;
    
    private JPanel head;
    
    private JLabel markerLabel;
    
    private ControlLabel controlLabel;
    
    private JPanel body;
    
    private JTextArea textArea;
    
    private ImageLabel imageLabel;
    
    /**
     * Set from outside through setLine and only stored here.
     */
    private int line;
    
    private int visibleLine;
    
    /**
     * Starts as ControlLabel.NONE, so paint draws no drop mark until setInsertPosition is given a
     * position.
     */
    private int insertPosition = ControlLabel.NONE;
    
    private TreeNodeListener nodeListener = new NodeListener();
    
    /**
     * ノードのパネルを作成します。
     *
     * @param owner       このパネルを持つエディタパネル。
     * @param context     コンテキスト。
     * @param node        ノード。
     * @param levelMarker マーカーを選ぶオブジェクト。
     */
    public TreeNodePanel(TreeEditorPanel owner, TreeEditorContext context, TreeNode node,
            LevelMarker levelMarker) {
        super(new BorderLayout());
        this.owner = owner;
        this.context = context;
        this.node = node;
        this.levelMarker = levelMarker;
        // Not opaque, so whatever lies behind the panel shows around the head and the text area.
        setOpaque(false);
        
        head = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        head.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, MARKER_GAP));
        // The head gets the selection colour, but it only paints it while updateColors has made it
        // opaque, which happens for a selected node.
        head.setBackground(UIManager.getColor("TextArea.selectionBackground"));
        controlLabel = new ControlLabel(this, context, node);
        head.add(controlLabel);
        markerLabel = new JLabel();
        head.add(markerLabel);
        add(head, BorderLayout.WEST);
        
        body = new JPanel(new BorderLayout());
        body.setOpaque(false);
        textArea = new JTextArea(node.getText());
        textArea.setLineWrap(true);
        // Gaining focus tells the owner which panel is current, and losing focus is the one place
        // where typed text is committed to the node.
        textArea.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent ev) {
                TreeNodePanel.this.owner.setFocusedPanel(TreeNodePanel.this);
            }
            
            @Override
            public void focusLost(FocusEvent ev) {
                commitText();
            }
        });
        body.add(textArea, BorderLayout.CENTER);
        add(body, BorderLayout.CENTER);
        
        // The view is synced with the node before the listener is added; updateContent is passed
        // null because there is no earlier content whose image label must be unhooked.
        updateMarker();
        updateColors();
        updateContent(null);
        textArea.setEditable(node.isTextEditable());
        node.addTreeNodeListener(nodeListener);
    }
    
    /**
     * ノードからリスナーを外し、画像の表示を破棄します。
     */
    public void dispose() {
        node.removeTreeNodeListener(nodeListener);
        // The node's current content is the one the image label was registered on, so it is passed
        // here to unhook that listener.
        removeImageLabel(node.getContent());
    }
    
    public TreeNode getNode() {
        return node;
    }
    
    public TreeEditorPanel getTreeEditorPanel() {
        return owner;
    }
    
    public JTextArea getTextArea() {
        return textArea;
    }
    
    ControlLabel getControlLabel() {
        return controlLabel;
    }
    
    /**
     * 木全体を前順にたどったときの、1から始まる行番号を返します。
     *
     * @return 行番号。
     */
    public int getLine() {
        return line;
    }
    
    void setLine(int line) {
        this.line = line;
    }
    
    /**
     * 表示されているノードだけを数えた行番号を返します。隠れたノードは、折りたたまれた祖先の行番号です。
     *
     * @return 表示上の行番号。
     */
    public int getVisibleLine() {
        return visibleLine;
    }
    
    void setVisibleLine(int visibleLine) {
        this.visibleLine = visibleLine;
    }
    
    public int getInsertPosition() {
        return insertPosition;
    }
    
    /**
     * ドロップの挿入位置を設定し、その印を描きます。
     *
     * @param insertPosition {@link ControlLabel#NONE}か、ControlLabelの挿入位置。
     */
    public void setInsertPosition(int insertPosition) {
        // Repaints only on a real change, so repeated calls with the same position add no extra
        // repaint requests.
        if (this.insertPosition == insertPosition) {
            return;
        }
        this.insertPosition = insertPosition;
        repaint();
    }
    
    /**
     * エディタパネルの配置をやり直すよう求めます。タスクのスレッドからも呼べます。
     *
     * @param repaint 再描画もする場合はtrue。
     */
    public void requestLayout(final boolean repaint) {
        // Deferred with invokeLater, so the caller returns before the owner is revalidated, and a
        // call from a non-EDT thread is handed to the EDT.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                owner.revalidate();
                if (repaint) {
                    owner.repaint();
                }
            }
        });
    }
    
    /**
     * テキストエリアが編集できるかどうかを返します。
     *
     * @return 編集できる場合はtrue。
     */
    public boolean isTextEditable() {
        return textArea.isEditable();
    }
    
    /**
     * テキストエリアを編集できるかどうかを設定します。ノードの設定は変えません。
     *
     * @param editable 編集できるようにする場合はtrue。
     */
    public void setTextEditable(boolean editable) {
        // Only the view changes; when the node later reports PROP_TEXT_EDITABLE, the listener
        // resets this from node.isTextEditable.
        textArea.setEditable(editable);
    }
    
    /**
     * パネルの編集の可否を変えられるかどうかを返します。ノードがテキストの編集を許す場合だけ変えられます。
     *
     * @return 変えられる場合はtrue。
     */
    public boolean isEditablePanelEditable() {
        return node.isTextEditable();
    }
    
    /**
     * テキストエリアの文字がノードと異なれば、一回の操作としてノードに設定します。
     */
    public void commitText() {
        // Comparing with the node's text means no operation is queued when focus leaves without
        // any edit.
        String text = textArea.getText();
        if (!text.equals(node.getText())) {
            context.execute(new SetTextOp(node, text));
        }
    }
    
    /**
     * テキストの文字の大きさを設定します。
     *
     * @param size 文字の大きさ。
     */
    void setFontSize(int size) {
        // deriveFont with a float argument changes only the point size; equal sizes are skipped so
        // the font is not replaced for nothing.
        if (textArea.getFont().getSize() != size) {
            textArea.setFont(textArea.getFont().deriveFont((float) size));
        }
    }
    
    /**
     * 指定された幅で表示するときの高さを返します。
     *
     * @param width 幅。
     * @return 高さ。
     */
    int getPreferredHeight(int width) {
        Insets insets = getInsets();
        Dimension headSize = head.getPreferredSize();
        // The text area gets what is left after the insets and the head; for example width 300,
        // insets 0 and head 24 gives 276, and a negative or small remainder is raised to
        // MIN_TEXT_WIDTH, 40.
        int textWidth = width - insets.left - insets.right - headSize.width;
        // Giving the wrapping text area that width and a very large height lets its preferred
        // height reflect the line breaks at that width.
        textArea.setSize(Math.max(textWidth, MIN_TEXT_WIDTH), Short.MAX_VALUE);
        int height = textArea.getPreferredSize().height;
        if (imageLabel != null) {
            height += imageLabel.getPreferredSize().height;
        }
        // Height is the larger of text plus image and the head, so a short text still leaves room
        // for the handle and marker.
        return Math.max(height, headSize.height) + insets.top + insets.bottom;
    }
    
    @Override
    public void paint(Graphics g) {
        // Children are painted first so the drop mark is drawn on top of them.
        super.paint(g);
        if (insertPosition == ControlLabel.NONE) {
            return;
        }
        g.setColor(UIManager.getColor("TextArea.selectionBackground"));
        // A child insertion mark starts after the head, so it appears indented, while the other
        // marks span the full width; INSERT_BEFORE puts the 2-pixel bar at the top, and every
        // other position puts it at the bottom.
        int x = (insertPosition == ControlLabel.INSERT_CHILD) ? head.getWidth() : 0;
        int y = (insertPosition == ControlLabel.INSERT_BEFORE) ? 0 : getHeight() - 2;
        g.fillRect(x, y, getWidth() - x, 2);
    }
    
    private void updateMarker() {
        markerLabel.setText(levelMarker.getMarker(node));
    }
    
    private void updateColors() {
        textArea.setForeground(toColor(node.getForeground(), "TextArea.foreground"));
        textArea.setBackground(toColor(node.getBackground(), "TextArea.background"));
        head.setOpaque(node.isSelected());
        head.repaint();
    }
    
    private static Color toColor(int rgb, String defaultKey) {
        // -1 means the node has no colour of its own, so the look-and-feel default for the key is
        // used; any other value is read as 0xRRGGBB and gives an opaque Color.
        if (rgb == -1) {
            return UIManager.getColor(defaultKey);
        }
        return new Color(rgb);
    }
    
    /**
     * 画像の表示をノードの内容に合わせます。
     *
     * @param oldContent 以前の内容。
     */
    private void updateContent(RichContent oldContent) {
        // The old image label is removed first, so a switch from an image to any other content
        // leaves no thumbnail behind.
        removeImageLabel(oldContent);
        RichContent content = node.getContent();
        if (content instanceof ImageContent) {
            imageLabel = new ImageLabel(context, this, node);
            // The label listens to the content so it can follow content changes, and
            // removeImageLabel undoes this registration.
            content.addRichContentListener(imageLabel);
            body.add(imageLabel, BorderLayout.SOUTH);
        }
    }
    
    private void removeImageLabel(RichContent content) {
        if (imageLabel == null) {
            return;
        }
        // With a null content the listener step is skipped, but the label is still removed from
        // the body and disposed.
        if (content != null) {
            content.removeRichContentListener(imageLabel);
        }
        body.remove(imageLabel);
        imageLabel.dispose();
        imageLabel = null;
    }
    
    /**
     * ノードの変更をイベントディスパッチスレッドで表示に反映します。
     */
    private void invoke(Runnable runnable) {
        // On the EDT the update runs at once; from any other thread invokeAndWait blocks until it
        // has run. An interrupt restores the thread's interrupted flag, and an exception thrown by
        // the runnable is rethrown wrapped in a RuntimeException.
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(runnable);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }
    
    /**
     * Acts only on child and property changes; parent and metadata events are accepted and
     * ignored.
     */
    private class NodeListener implements TreeNodeListener {
        
        @Override
        public void childChanged(TreeNode node, final int status, final TreeNode child) {
            invoke(new Runnable() {
                @Override
                public void run() {
                    // Any status other than CHILD_ADDED is handled as a removal.
                    if (status == CHILD_ADDED) {
                        owner.addPanels(child);
                    } else {
                        owner.removePanels(child);
                    }
                    controlLabel.repaint();
                    requestLayout(true);
                }
            });
        }
        
        @Override
        public void parentChanged(TreeNode node, TreeNode parent) {
        }
        
        @Override
        public void propertyChanged(TreeNode node, final int property, final Object oldValue) {
            invoke(new Runnable() {
                @Override
                public void run() {
                    propertyChanged(property, oldValue);
                }
            });
        }
        
        private void propertyChanged(int property, Object oldValue) {
            switch (property) {
            case PROP_TEXT:
                // The check skips setText when the text area already holds the node's text, as
                // after this panel's own commitText, so the document is not replaced and the caret
                // does not move.
                if (!node.getText().equals(textArea.getText())) {
                    textArea.setText(node.getText());
                }
                break;
            case PROP_EXPAND:
                controlLabel.repaint();
                requestLayout(true);
                break;
            case PROP_NUMBER:
                updateMarker();
                break;
            case PROP_SELECTED:
            case PROP_FOREGROUND:
            case PROP_BACKGROUND:
                updateColors();
                break;
            case PROP_CONTENT:
                // oldValue carries the previous content, which is needed to unhook the old image
                // label's listener.
                updateContent((RichContent) oldValue);
                requestLayout(true);
                break;
            case PROP_TEXT_EDITABLE:
                textArea.setEditable(node.isTextEditable());
                break;
            default:
                break;
            }
        }
        
        @Override
        public void metadataAdded(TreeNode node, Metadata metadata) {
        }
        
        @Override
        public void metadataRemoved(TreeNode node, Metadata metadata) {
        }
        
        @Override
        public void metadataChanged(TreeNode node, Metadata metadata) {
        }
        
        @Override
        public void metadatasUpdated(TreeNode node) {
        }
    }
}

/*
 * Binds one node panel to the shared drag-and-drop base class. On a drag gesture it packages
 * nodes, the document's data store and the system file manager into a TransferableNode. On a drag
 * over the panel it filters the offered data and reports the target panel and an insert position
 * as SelectedData.
 */
package jp.drarelor.treeeditor;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.InvalidDnDOperationException;
import java.io.File;
import java.io.IOException;
import java.util.List;

import jp.drarelor.widget.ExceptionDialog;

/**
 * ノードのパネルひとつのドラッグアンドドロップのマネージャです。
 * ハンドルからは、そのノードが選択されていれば選択されたノードを、いなければそのノードをドラッグします。
 * パネルはノード、画像ファイル、画像、テキストを、マウスの高さで決まる挿入位置（上の3分の1は前、下の3分の1は後、
 * あいだは子、ルートでは常に子）に受けます。ツリーエディタのファイルだけのリストは、開く対象として受けます。
 */
class TreeNodeDnDManager extends AbstractDnDManager {
    
    private TreeEditorContext context;
    
    private TreeNodePanel panel;
    
    /**
     * マネージャを作成し、パネルのハンドルをドラッグ元に、パネルをドロップ先にします。
     *
     * @param owner   エディタパネル。
     * @param context コンテキスト。
     * @param panel   ノードのパネル。
     */
    TreeNodeDnDManager(TreeEditorPanel owner, TreeEditorContext context, TreeNodePanel panel) {
        super(owner, panel.getControlLabel(), panel);
        this.context = context;
        this.panel = panel;
    }
    
    @Override
    protected TransferableNode getDragSource(DragGestureEvent e) {
        TreeEditorPanel owner = getPanel();
        // Without this, text typed but not yet committed would be missing from the dragged nodes.
        owner.commitText();
        TreeNode node = panel.getNode();
        // When this node is selected, getSelectedNodes returns all selected nodes in document
        // order and cannot return null, because this node is among them.
        TreeNode[] nodes = node.isSelected() ? owner.getSelectedNodes(0) : new TreeNode[] {node};
        try {
            return new TransferableNode(nodes, owner.getModel().getDataStore(),
                    context.getSystemFileManager());
        } catch (IOException ex) {
            new ExceptionDialog(ex).showMessage();
            return null;
        }
    }
    
    @Override
    protected SelectedData getSelectedData(Object dropTarget, Point position, Transferable trans) {
        boolean supported = false;
        DataFlavor[] flavors = TransferableNode.getDefaultFlavors();
        // The data is acceptable if it offers any one of the default flavors.
        for (int i = 0; i < flavors.length; i++) {
            supported |= trans.isDataFlavorSupported(flavors[i]);
        }
        if (!supported) {
            return null;
        }
        if (trans.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
            try {
                if (isTreeEditorFile(trans)) {
                    // An empty SelectedData, with no panel or position, marks a document to open
                    // rather than an insertion.
                    return new SelectedData();
                }
                @SuppressWarnings("unchecked")
                List<File> files = (List<File>) trans.getTransferData(DataFlavor.javaFileListFlavor);
                // One non-image name rejects the whole list; an empty list passes and is treated
                // as an insertion.
                for (int i = 0; i < files.size(); i++) {
                    if (!TreeNodeDataManager.isImage(files.get(i).getName())) {
                        return null;
                    }
                }
            } catch (InvalidDnDOperationException ex) {
                // 他のアプリケーションからのドラッグは、ドロップまで中身を読めないので、画像ファイルのリストとして受ける
            } catch (UnsupportedFlavorException ex) {
                return null;
            } catch (IOException ex) {
                return null;
            }
        }
        return new SelectedData(panel, getInsertPosition(position));
    }
    
    private int getInsertPosition(Point position) {
        if (panel.getNode().getParent() == null) {
            return ControlLabel.INSERT_CHILD;
        }
        // Example: height 30 gives third 10, so y 0-9 inserts before, 10-19 as a child and 20-29
        // after; below 3 pixels third is 0 and every point inserts as a child.
        int third = panel.getHeight() / 3;
        if (position.y < third) {
            return ControlLabel.INSERT_BEFORE;
        }
        if (position.y >= panel.getHeight() - third) {
            return ControlLabel.INSERT_AFTER;
        }
        return ControlLabel.INSERT_CHILD;
    }
    
    @Override
    protected void resetTarget() {
        panel.setInsertPosition(ControlLabel.NONE);
    }
}

/*
 * Carries dragged tree nodes between windows in the same JVM, and turns received drag-and-drop or
 * clipboard data into new nodes. The constructor copies each node and its data into a private
 * DefaultDataStore, so the transfer no longer depends on the source document, and getTransferData
 * hands back this object itself. On the receiving side, getTransferObject picks a flavor through a
 * TransferableTypeSelector. getTreeNode then copies or builds nodes into the target store. dispose
 * passes disposal on to the private store.
 */
package jp.drarelor.treeeditor;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.JTextComponent;

import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.tarp.desktop.ui.TaskStatus;

/**
 * ドラッグされたノードを運ぶTransferableです。ノードはデータ（画像など）ごと自分のデータストアに写すので、
 * ドラッグ元の文書が変わっても、別のウィンドウへ渡せます。
 * 受け取ったデータ（ノード、画像ファイル、画像、テキスト）からノードを作るメソッドも持ちます。
 */
public class TransferableNode implements Transferable {
    
    /** このクラスのオブジェクトを同じVMの中で渡す形式。 */
    private static final DataFlavor NODE_FLAVOR;
    
    static {
        try {
            // The JVM-local object MIME type with class=TransferableNode means the receiver gets
            // this very object reference, not a serialized copy.
            NODE_FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class="
                    + TransferableNode.class.getName(), "TreeNode", TransferableNode.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            // Rethrowing unchecked lets the static initializer fail class loading rather than
            // leave NODE_FLAVOR unset.
            throw new IllegalStateException(e);
        }
    }
    
    /**
     * Copies of the dragged nodes; their content data lives in dataStore, not in the source
     * document's store.
     */
    private TreeNode[] nodes;
    
    private DataStore dataStore;
    
    /**
     * ノードを写して運ぶTransferableを作成します。
     *
     * @param nodes       ノード。
     * @param sourceStore ノードのデータストア。
     * @param fileManager 写したデータを置く一時ファイルのマネージャ。
     * @throws IOException 入出力エラー発生時。
     */
    public TransferableNode(TreeNode[] nodes, DataStore sourceStore, FileManager fileManager)
            throws IOException {
        // Each instance owns a fresh store on the given FileManager; the copied data is written
        // there.
        dataStore = new DefaultDataStore(fileManager);
        this.nodes = new TreeNode[nodes.length];
        for (int i = 0; i < nodes.length; i++) {
            // Copies are taken at once with a NullTaskStatus, so no progress is shown. An
            // IOException on any node aborts construction.
            this.nodes[i] = nodes[i].copyNode(sourceStore, dataStore, new NullTaskStatus());
        }
    }
    
    /**
     * 受け取る形式を、優先する順に返します。ノード、ファイルのリスト、画像、テキストの順です。
     *
     * @return 形式。
     */
    public static DataFlavor[] getDefaultFlavors() {
        // The order is the preference a selector may return: the in-process node copy first and
        // plain text last.
        return new DataFlavor[] {NODE_FLAVOR, DataFlavor.javaFileListFlavor,
                DataFlavor.imageFlavor, DataFlavor.stringFlavor};
    }
    
    /**
     * 受け取ったデータから、selectorの選んだ形式のうち最初に取り出せるものを取り出します。
     * selectorが貼り付け先のテキストエリアを返す場合、文字列はそこに貼り付けます。
     *
     * @param trans    受け取ったデータ。
     * @param selector 形式を選ぶオブジェクト。
     * @return 取り出したオブジェクト。取り出せなかった場合と、テキストエリアに貼り付けた場合はnull。
     * @throws UnsupportedFlavorException 形式を取り出せなかった場合。
     * @throws IOException 入出力エラー発生時。
     */
    public static Object getTransferObject(Transferable trans, TransferableTypeSelector selector)
            throws UnsupportedFlavorException, IOException {
        // Flavors are tried in the selector's order, and the first one the transferable reports as
        // supported is used; later flavors are not tried even if its data turns out unusable. With
        // both a file list and text available and selector order [file list, text], the file list
        // is returned.
        DataFlavor[] flavors = selector.selectType(trans);
        for (int i = 0; i < flavors.length; i++) {
            if (!trans.isDataFlavorSupported(flavors[i])) {
                continue;
            }
            Object obj = trans.getTransferData(flavors[i]);
            // Only String results go into the text area; a node list, file list or image is
            // returned even when a paste target exists.
            JTextComponent textArea = selector.getPasteTextArea();
            if (textArea != null && obj instanceof String) {
                textArea.replaceSelection((String) obj);
                return null;
            }
            return obj;
        }
        // Reached when no selected flavor is supported, including when the selector returns an
        // empty array.
        return null;
    }
    
    /**
     * 取り出したオブジェクトから、文書に入れるノードを作ります。
     * ノードはデータごとdataStoreに写し、画像ファイルと画像は画像のノードに、テキストは一行ずつテキストのノードにします。
     *
     * @param model       ノードを入れる文書。
     * @param transObj    {@link #getTransferObject(Transferable, TransferableTypeSelector)}で取り出したオブジェクト。
     * @param fileManager 一時ファイルのマネージャ。
     * @param dataStore   作るノードのデータストア。
     * @param status      ステータス。
     * @return ノード。扱えないオブジェクトの場合はnull。
     * @throws IOException 入出力エラー発生時と、画像でないファイルの場合。
     */
    public static TreeNode[] getTreeNode(TreeEditorModel model, Object transObj,
            FileManager fileManager, DataStore dataStore, TaskStatus status) throws IOException {
        // The document root is the context passed to image loading, whatever the drop position.
        TreeNode context = model.getRootNode();
        List<TreeNode> list = new ArrayList<TreeNode>();
        if (transObj instanceof TransferableNode) {
            TransferableNode trans = (TransferableNode) transObj;
            status.begin("ノードを読み込んでいます...", trans.nodes.length, false);
            for (int i = 0; i < trans.nodes.length; i++) {
                // Each node is copied again, from the transfer's private store into the target
                // store, so the target document gets its own copy of the data.
                list.add(trans.nodes[i].copyNode(trans.dataStore, dataStore, status));
            }
            status.end();
        } else if (transObj instanceof List) {
            List<?> files = (List<?>) transObj;
            for (int i = 0; i < files.size(); i++) {
                // The file-list flavor delivers a List of File, hence the cast.
                File file = (File) files.get(i);
                // 他のアプリケーションからのドラッグは、ドロップまで中身を確かめられない
                if (!TreeNodeDataManager.isImage(file.getName())) {
                    // One non-image name throws for the whole list, so nodes already built for
                    // earlier files in this call are not returned.
                    throw new IOException("画像ファイルではありません: " + file.getName());
                }
                TreeNode node = model.createNewNode();
                node.setContent(TreeNodeDataManager.loadImage(context, file, dataStore, status));
                list.add(node);
            }
        } else if (transObj instanceof RenderedImage) {
            TreeNode node = model.createNewNode();
            node.setContent(TreeNodeDataManager.loadImage(context, (RenderedImage) transObj,
                    fileManager, dataStore, status));
            list.add(node);
        } else if (transObj instanceof String) {
            // Splits on CRLF, CR or LF. CRLF is listed first so a Windows line end is one break,
            // not a break plus an empty line. split also drops trailing empty strings.
            String[] lines = ((String) transObj).split("\r\n|\r|\n");
            for (int i = 0; i < lines.length; i++) {
                // Blank or whitespace-only lines make no node, but kept lines are stored
                // untrimmed. For example, "a\n\n  b" gives two nodes, "a" and "  b".
                if (lines[i].trim().length() > 0) {
                    TreeNode node = model.createNewNode();
                    node.setText(lines[i]);
                    list.add(node);
                }
            }
        } else {
            // Unhandled objects, including null, return null, unlike text with no non-blank lines,
            // which returns an empty array.
            return null;
        }
        return list.toArray(new TreeNode[list.size()]);
    }
    
    /**
     * 写したノードのデータを破棄します。
     */
    public void dispose() {
        dataStore.dispose();
    }
    
    @Override
    public DataFlavor[] getTransferDataFlavors() {
        // Only the node flavor is offered, so other applications find no text or image in this
        // transfer.
        return new DataFlavor[] {NODE_FLAVOR};
    }
    
    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return NODE_FLAVOR.equals(flavor);
    }
    
    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        // The receiver gets this instance and reads its nodes and dataStore directly.
        return this;
    }
}

/*
 * Bundles per-window state: the undo list, the file manager for temporary files, and a model
 * context that pairs that file manager with a thumbnail cache. It also holds the configuration and
 * the display scale. TreeEditorFrame creates one of these for each window it builds, and menu
 * actions reach it through their context field.
 */
package jp.drarelor.treeeditor;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.tarp.desktop.op.OperationList;
import jp.drarelor.tarp.desktop.ui.ColorComboBoxModel;
import jp.drarelor.treeeditor.image.ThumbnailManager;

/**
 * エディタのウィンドウごとのコンテキストです。アンドゥリストや一時ファイル管理を持ちます。
 */
public class TreeEditorContext {
    
    /** メモリに保持するサムネイルの最大数。 */
    private static final int MAX_THUMBNAILS = 50;
    
    /** サムネイルの大きさ（高さ）。 */
    private static final int THUMBNAIL_SIZE = 100;
    
    private OperationList operationList = new OperationList();
    
    private FileManager fileManager = new FileManager();
    
    /**
     * This initializer reads fileManager, so that field must stay declared above it; Java
     * initializes fields in textual order, and otherwise null would be passed. The thumbnail cache
     * keeps at most MAX_THUMBNAILS entries on the same file manager.
     */
    private TreeEditorModelContext modelContext = new TreeEditorModelContext(
            fileManager, new ThumbnailManager(fileManager, MAX_THUMBNAILS));
    
    private TreeEditorConfig config = new TreeEditorConfig();
    
    private double scale = 1.0;
    
    /**
     * 操作を実行してアンドゥリストに加えます。
     *
     * @param op 操作。
     */
    public void execute(Operation op) {
        // execute runs the operation and records it; for an operation whose effect is already in
        // place, use addExecuted instead.
        operationList.execute(op);
    }
    
    /**
     * 実行済みの操作をアンドゥリストに加えます。
     *
     * @param op 操作。
     */
    public void addExecuted(Operation op) {
        operationList.addExecuted(op);
    }
    
    /**
     * このウィンドウのアンドゥリストを返します。
     *
     * @return アンドゥリスト。
     */
    public OperationList getOperationList() {
        return operationList;
    }
    
    public FileManager getSystemFileManager() {
        return fileManager;
    }
    
    public TreeEditorModelContext getSystemModelContext() {
        return modelContext;
    }
    
    public TreeEditorConfig getConfig() {
        return config;
    }
    
    /**
     * Fixed at THUMBNAIL_SIZE; it does not follow scale.
     */
    public int getThumbnailSize() {
        return THUMBNAIL_SIZE;
    }
    
    /**
     * 表示倍率を返します。
     *
     * @return 表示倍率。
     */
    public double getScale() {
        return scale;
    }
    
    /**
     * No range check is made; the value is stored as given.
     */
    public void setScale(double scale) {
        this.scale = scale;
    }
    
    /**
     * 指定されたファイルをシステムの既定のアプリケーションで開きます。
     *
     * @param file ファイル。
     * @throws IOException 開けなかった場合。
     */
    public void openSystemViewer(File file) throws IOException {
        // Uses the AWT Desktop API, which throws UnsupportedOperationException on platforms where
        // opening files is not supported.
        Desktop.getDesktop().open(file);
    }
    
    /**
     * 色選択ボックスのモデルを作成します。
     *
     * @return モデル。
     */
    public ColorComboBoxModel createColorComboBoxModel() {
        return new ColorComboBoxModel();
    }
}

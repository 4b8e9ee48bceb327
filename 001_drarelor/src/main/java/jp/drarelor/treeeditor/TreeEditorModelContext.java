/*
 * Pairs the file manager and thumbnail manager used while editing one document so they travel
 * together, for example into TreeEditorPanel.setModel; the constructor stores either value
 * unchecked.
 */
package jp.drarelor.treeeditor;

import jp.drarelor.treeeditor.image.ThumbnailManager;

/**
 * 文書の編集に使う一時ファイル管理とサムネイル管理をまとめます。
 */
public class TreeEditorModelContext {
    
    private FileManager fileManager;
    
    private ThumbnailManager thumbnailManager;
    
    public TreeEditorModelContext(FileManager fileManager, ThumbnailManager thumbnailManager) {
        this.fileManager = fileManager;
        this.thumbnailManager = thumbnailManager;
    }
    
    public FileManager getFileManager() {
        return fileManager;
    }
    
    public ThumbnailManager getThumbnailManager() {
        return thumbnailManager;
    }
}

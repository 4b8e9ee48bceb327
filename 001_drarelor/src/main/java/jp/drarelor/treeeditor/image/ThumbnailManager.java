/*
 * Limits how many thumbnails keep their image in memory by holding two lists: active, ordered from
 * oldest to most recent use, and deactive. Each use comes in through setReferenced, which moves
 * the thumbnail to the end of active. When a thumbnail comes back from deactive and active then
 * holds more than maxBuffers entries, refresh evicts the oldest ones: each writes its image to a
 * temp file and moves to deactive. createThumbnail registers a new thumbnail before its first
 * update.
 */
package jp.drarelor.treeeditor.image;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.ArrayList;

import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.TreeNode;

public class ThumbnailManager {
	private FileManager fileManager;
	private int maxBuffers;
	
	private ArrayList<Thumbnail> active;
	private ArrayList<Thumbnail> deactive;
	
	public ThumbnailManager(FileManager fileManager, int maxBuffers) {
		this.fileManager = fileManager;
		this.maxBuffers = maxBuffers;
		
		active = new ArrayList<Thumbnail>();
		deactive = new ArrayList<Thumbnail>();
	}

	/**
	 * Walks backwards because each Thumbnail.dispose calls releaseThumbnail, which removes it from
	 * the list being walked; the lock is reentrant, so that nested call does not block.
	 */
	public synchronized void dispose() {
		for (int i = active.size() - 1; i >= 0; i--) {
			Thumbnail thumb = active.get(i);
			thumb.dispose();
		}
		
		for (int i = deactive.size() - 1; i >= 0; i--) {
			Thumbnail thumb = deactive.get(i);
			thumb.dispose();
		}
	}
	
	/**
	 * Not synchronized itself; add and setReferenced take the lock.
	 */
	public Thumbnail createThumbnail(TreeNode node, Image source, Rectangle trimRect, Dimension targetSize, 
			Component ownerComponent) throws IOException {
		if (node == null || source == null || trimRect == null || targetSize == null
				|| ownerComponent == null) {
			throw new IllegalArgumentException();
		}
		
		// 新規にサムネイルを作成
		Thumbnail thumbnail = new Thumbnail(this, node, ownerComponent);
		// Registered before update, since update calls setReferenced, which throws for unknown
		// thumbnails.
		add(thumbnail);
		
		// サムネイルをアップデート
		thumbnail.update(source, trimRect, targetSize);
		
		return thumbnail;
	}
	
	public synchronized void releaseThumbnail(Thumbnail thumbnail) {
		active.remove(thumbnail);
		deactive.remove(thumbnail);
	}
	
	public FileManager getFileManager() {
		return fileManager;
	}
	
	public synchronized void setReferenced(Thumbnail thumbnail) throws IOException {
		// A hit in active only reorders the list; the count does not change, so no size check is
		// needed.
		if (active.contains(thumbnail)) {
			// 最新として記録
			active.remove(thumbnail);
			active.add(thumbnail);
		} else if (deactive.contains(thumbnail)) {
			// 最新として記録後、サイズチェック
			deactive.remove(thumbnail);
			active.add(thumbnail);
			
			refresh();
		} else {
			// 未登録
			throw new IllegalArgumentException();
		}
	}
	
	private synchronized void add(Thumbnail thumbnail) {
		if (thumbnail == null) {
			throw new IllegalArgumentException();
		}
		
		// 未アクティブに追加
		deactive.add(thumbnail);
	}
	
	private void refresh() throws IOException {
		if (active.size() <= maxBuffers) return;
		
		// 溢れた分を未アクティブ化
		int deactivateCount = active.size() - maxBuffers;
		
		for (int i = deactivateCount - 1; i >= 0; i--) {
			Thumbnail thumb = active.get(i);
			active.remove(i);
			
			thumb.deactivate();
			
			deactive.add(thumb);
		}
	}
}

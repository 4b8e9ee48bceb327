/*
 * Keeps a scaled thumbnail of a tree node's image and works with ThumbnailManager, which limits
 * how many thumbnails hold their image in memory. update trims and scales the source, waits until
 * the scaled image is ready, and reports the use to the manager. When the manager evicts it,
 * deactivate writes the image to a PNG temp file and drops it from memory, provided the node holds
 * image content. getImage later reads the image back from that file. dispose takes the thumbnail
 * out of the manager and releases both the image and the temp file.
 */
package jp.drarelor.treeeditor.image;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.TreeNode;

public class Thumbnail {
	private ThumbnailManager manager;
	
	private TreeNode node;
	
	private Component ownerComponent;
	
	/**
	 * Set at the first deactivation; once set, later deactivations only drop the image, and
	 * disposeResources hands the file back to the file manager.
	 */
	private File tempFile;
	/**
	 * Null before update, after deactivation or after disposal; getImage reloads it from tempFile
	 * when it can.
	 */
	private Image image;
	/**
	 * Target size of the last successful update; null until then.
	 */
	private Dimension size;

	/**
	 * Copies the trimRect region at 1:1 into a new RGB buffer of the rect's size, filled with
	 * white first so transparent source pixels come out white. Example: a rect of (10, 20, 100,
	 * 50) gives a 100x50 image taken from source x 10..110 and y 20..70.
	 */
	private static Image trimImage(Image source, Rectangle trimRect) {
		if (source == null || trimRect == null) {
			throw new IllegalArgumentException();
		}
		
		Dimension targetSize = trimRect.getSize();
		BufferedImage bufImage = new BufferedImage(targetSize.width, targetSize.height, BufferedImage.TYPE_3BYTE_BGR);
		
		Graphics g = bufImage.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, targetSize.width, targetSize.height);
		
		g.drawImage(source, 0, 0, targetSize.width, targetSize.height, trimRect.x, trimRect.y,
				trimRect.width + trimRect.x, trimRect.height + trimRect.y, null);
		g.dispose();
		
		return bufImage;
	}
	
	/**
	 * Redraws the image into a BufferedImage of the same size so ImageIO can encode it; the size
	 * is read with no observer, so the image must already be fully loaded, which update ensures
	 * with its MediaTracker wait.
	 */
	private static BufferedImage getRenderedImage(Image source) {
		if (source == null) {
			throw new IllegalArgumentException();
		}
		
		Dimension targetSize = new Dimension(source.getWidth(null), source.getHeight(null));
		BufferedImage bufImage = new BufferedImage(targetSize.width, targetSize.height, BufferedImage.TYPE_3BYTE_BGR);
		
		Graphics g = bufImage.createGraphics();
		g.drawImage(source, 0, 0, targetSize.width, targetSize.height, 0, 0,
				targetSize.width, targetSize.height, null);
		g.dispose();
		
		return bufImage;
	}
	
	/**
	 * Starts with no image, no file and no size; draw shows nothing until update has run.
	 */
	public Thumbnail(ThumbnailManager manager, TreeNode node, Component ownerComponent) {
		if (manager == null || node == null || ownerComponent == null) {
			throw new IllegalArgumentException();
		}
		
		this.manager = manager;
		this.node = node;
		this.ownerComponent = ownerComponent;
		
		tempFile = null;
		image = null;
		size = null;
	}
	
	/**
	 * Once removed from the manager, a later update fails in setReferenced with
	 * IllegalArgumentException, and draw finds nothing to show.
	 */
	public synchronized void dispose() {
		// ThumbnailManagerから自分を削除する
		manager.releaseThumbnail(this);
		
		disposeResources();
	}
	
	/**
	 * Old image and file are released first, so a later reload cannot bring back a stale PNG;
	 * setReferenced moves this thumbnail to the manager's active list and may evict others.
	 */
	public synchronized void update(Image source, Rectangle trimRect, Dimension targetSize) throws IOException {
		disposeResources();
		
		// ソース画像を準備してイメージを生成
		Image trimmedSource = trimImage(source, trimRect);
		
		// 生成したイメージを内部に参照登録（サイズチェックと破棄）
		manager.setReferenced(this);
		
		// getScaledInstance produces its pixels asynchronously, so the tracker below waits until
		// the size and pixels are known.
		Image scaledSource = trimmedSource.getScaledInstance(targetSize.width, targetSize.height, Image.SCALE_SMOOTH);

		// メディアトラッカーでイメージロード完了を待つ
		MediaTracker tracker = new MediaTracker(ownerComponent);
		tracker.addImage(scaledSource, 0);
		try {
			tracker.waitForAll();
		} catch (InterruptedException e) {
			// After an interrupt, image and size stay null, because the old resources were already
			// released.
			throw new IOException(e);
		}

		// Copied so that later changes to the caller's Dimension do not alter the stored size.
		size = new Dimension(targetSize);
		image = scaledSource;
	}
	
	public synchronized Dimension getSize() {
		return size;
	}
	
	public synchronized void deactivate() throws IOException {
		// ThumbnailManagerからこのメソッドが呼び出される時、３つの状態しか無い。
		//   初期化直後、夜アップデートされたがまだ一度も書き込まれていないイメージ
		//   ファイルに書き込まれているがまだ破棄されていないイメージ
		//   破棄されているイメージ
		// つまり、ファイルに書き込まれるのは一度だけ。
		if (image == null) return;
		// A thumbnail reloaded from its file is not written again; only its image is released.
		if (tempFile != null) {
			image.flush();
			image = null;
			return;
		}
		
		// Nodes without image content keep the image in memory and get no file.
		ImageContent content = getContent();
		if (content == null) return;
		
		BufferedImage rendered = getRenderedImage(image);
		
		// Taken from the file manager so that disposeResources can give it back.
		tempFile = manager.getFileManager().createTempFile();
		ImageIO.write(rendered, "png", tempFile);
		
		// From here on, the pixels exist only in the PNG until getImage reads it.
		image.flush();
		image = null;
		
		rendered.flush();
		rendered = null;
	}
	
	/**
	 * Draws at the stored size; may read the PNG from disk and, through setReferenced, evict other
	 * thumbnails.
	 */
	public synchronized void draw(Graphics g, int x, int y) throws IOException {
		Image image = getImage();
		if (image == null) return;
		
		g.drawImage(image, x, y, null);
	}
	
	/**
	 * Runs under this thumbnail's lock; setReferenced then takes the manager's lock and may
	 * deactivate other thumbnails.
	 */
	private Image getImage() throws IOException {
		if (image != null) {
			manager.setReferenced(this);
			
			return image;
		}
		
		if (tempFile != null) {
			// tempFile is kept, so the next deactivation only drops the image and does not write
			// again.
			image = ImageIO.read(tempFile);
			
			manager.setReferenced(this);
			
			return image;
		}
		
		return null;
	}
	
	private void disposeResources() {
		if (image != null) {
			image.flush();
			image = null;
		}
		
		if (tempFile != null) {
			manager.getFileManager().releaseTempFile(tempFile);
			tempFile = null;
		}
	}
	
	/**
	 * Returns null both for a node without content and for a node whose content is not an
	 * ImageContent.
	 */
	private ImageContent getContent() {
		RichContent content = node.getContent();
		if (content == null) return null;
		
		if (!(content instanceof ImageContent)) return null;
		
		return (ImageContent)content;
	}
}

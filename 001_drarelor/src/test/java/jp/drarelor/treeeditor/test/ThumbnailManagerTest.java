/*
 * Checks that a ThumbnailManager holding at most one thumbnail in memory writes the other out to a
 * temporary file and reads it back when drawn. A FileManager subclass records every temp file it
 * creates. The test can then count how many thumbnails were written out. It can also overwrite a
 * written file to prove that the next draw really reads from disk.
 */
package jp.drarelor.treeeditor.test;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JLabel;

import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.image.ImageContent;
import jp.drarelor.treeeditor.image.Thumbnail;
import jp.drarelor.treeeditor.image.ThumbnailManager;

import junit.framework.TestCase;

/**
 * {@link ThumbnailManager}のテスト。
 */
public class ThumbnailManagerTest extends TestCase {

	/**
	 * Every temp file created through the test's FileManager, in creation order; index 0 is the
	 * file written for the first thumbnail.
	 */
	private final ArrayList<File> tempFiles = new ArrayList<File>();

	/**
	 * 最大数を超えたサムネイルは一時ファイルに書き出され、描画時にそのファイルから読み直される。
	 * 読み直したサムネイルも、再び外れればメモリから解放される。
	 */
	public void testDeactivateAndReload() throws IOException {
		FileManager fileManager = new FileManager() {
			@Override
			public File createTempFile() throws IOException {
				File file = super.createTempFile();
				tempFiles.add(file);
				return file;
			}
		};
		// Capacity 1, so creating the second thumbnail pushes the first one out to a file, as the
		// size checks around it confirm.
		ThumbnailManager manager = new ThumbnailManager(fileManager, 1);
		Thumbnail first = createThumbnail(manager, Color.red);
		assertEquals(0, tempFiles.size());
		Thumbnail second = createThumbnail(manager, Color.green);
		assertEquals(1, tempFiles.size());

		// The draw shows blue instead of red only if first is reloaded from this file; reloading
		// it pushes second out, which makes the second temp file.
		ImageIO.write(TreeNodeDataManagerTest.fill(Color.blue), "png", tempFiles.get(0));
		assertEquals(Color.blue, drawnColor(first));
		assertEquals(2, tempFiles.size());
		assertEquals(Color.green, drawnColor(second));

		// Drawing second above pushed first out again; yellow proves it was reloaded from the same
		// file index 0 without creating a third file.
		ImageIO.write(TreeNodeDataManagerTest.fill(Color.yellow), "png", tempFiles.get(0));
		assertEquals(Color.yellow, drawnColor(first));
		assertEquals(2, tempFiles.size());

		manager.dispose();
		assertFalse(tempFiles.get(0).exists());
		assertFalse(tempFiles.get(1).exists());
	}

	private Thumbnail createThumbnail(ThumbnailManager manager, Color color) throws IOException {
		TreeNode node = new TreeNode();
		node.setContent(new ImageContent());
		return manager.createThumbnail(node, TreeNodeDataManagerTest.fill(color),
				new Rectangle(0, 0, 8, 8), new Dimension(8, 8), new JLabel());
	}

	/**
	 * Draws at the origin of an 8x8 canvas and samples the centre pixel (4,4), so scaling at the
	 * edges does not affect the result.
	 */
	private Color drawnColor(Thumbnail thumbnail) throws IOException {
		BufferedImage canvas = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		Graphics g = canvas.getGraphics();
		thumbnail.draw(g, 0, 0);
		g.dispose();
		return new Color(canvas.getRGB(4, 4));
	}
}

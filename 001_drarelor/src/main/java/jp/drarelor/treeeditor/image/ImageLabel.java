/*
 * Shows an image node as a thumbnail inside a two-pixel frame that turns blue when focused. The
 * first paint starts a background task that decodes the stored image, works out the trim and
 * target size, and gets a thumbnail from the model's ThumbnailManager. The result comes back
 * through thumbnailLoaded, which triggers a new layout. The cached thumbnail and the loading flag
 * are guarded by this object's lock, shared by the event thread and the task. A double-click
 * copies the image to a temp file and opens it in the system viewer.
 */
package jp.drarelor.treeeditor.image;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

import jp.drarelor.widget.ExceptionDialog;
import jp.drarelor.tarp.desktop.ui.Task;
import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.RichContentListener;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeEditorModelContext;
import jp.drarelor.treeeditor.TreeEditorPanel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.TreeNodePanel;

public class ImageLabel extends JComponent implements RichContentListener {
	private static final int BORDER_SIZE = 2;
	private static final long serialVersionUID = 1L;

	/**
	 * Copies the content's stored bytes into a new temp file that keeps the extension, splitting
	 * the name at the last dot. For example, photo.v2.png gives body photo.v2 and extension .png,
	 * and a name without a dot gets an empty extension. Both streams are closed in the finally
	 * block.
	 */
	public static File createTempFile(FileManager fileManager, ImageContent content,
			DataStore dataStore) throws IOException {
		final String filename = content.getFilename();
		String ext = "";
		String filebody = filename;
		int pos = filename.lastIndexOf(".");
		if (pos >= 0) {
			filebody = filename.substring(0, pos);
			ext = filename.substring(pos);
		}
		File tempFile = fileManager.createTempFile(filebody, ext);
		OutputStream out = null;
		InputStream in = null;
		try {
			in = content.getInputStream(dataStore);
			out = new FileOutputStream(tempFile);

			BufferedInputStream bufIn = new BufferedInputStream(in);
			BufferedOutputStream bufOut = new BufferedOutputStream(out);

			int ch = -1;
			while ((ch = bufIn.read()) >= 0) {
				bufOut.write(ch);
			}
			bufOut.flush();

			return tempFile;
		} finally {
			TreeNodeDataManager.close(in);
			in = null;

			TreeNodeDataManager.close(out);
			out = null;
		}
	}

	private TreeNodePanel panel;
	private TreeEditorPanel editorPanel;
	private TreeEditorContext context;
	private TreeNode node;
	/**
	 * Cached thumbnail, dropped when the context's thumbnail size no longer matches
	 * currentThumbnailSize.
	 */
	private Thumbnail thumbImage;
	private int currentThumbnailSize;
	/**
	 * True from the start of a load until thumbnailLoaded runs, so a second task is not started
	 * for the same label.
	 */
	private boolean loading;
	
	/**
	 * Temp file made on the first double-click and reused afterwards; dispose releases it.
	 */
	private File viewerFile;
	
	public ImageLabel(
			TreeEditorContext context, TreeNodePanel panel, TreeNode node) {
		super();
		this.context = context;
		this.panel = panel;
		this.node = node;
		thumbImage = null;
		loading = false;
		currentThumbnailSize = -1;
		viewerFile = null;
		editorPanel = panel.getTreeEditorPanel();
		
		setFocusable(false);
		setRequestFocusEnabled(false);

		// Placeholder square until a thumbnail exists, with two pixels of frame on each side; for
		// example, 104 by 104 for a thumbnail size of 100.
		setPreferredSize(
				new Dimension(
						getPreferredThumbnailSize() + BORDER_SIZE * 2,
						getPreferredThumbnailSize() + BORDER_SIZE * 2));
		
		addFocusListener(new FocusListenerImpl());
		addMouseListener(new MouseListenerImpl());
	}
	
	public void dispose() {
		if (viewerFile != null) {
			getModelContext().getFileManager().releaseTempFile(viewerFile);
			viewerFile = null;
		}
		if (thumbImage != null) {
			thumbImage.dispose();
			thumbImage = null;
		}
	}
	
	@Override
	public Dimension getPreferredSize() {
		// Passes false so layout never starts a load; without a thumbnail, the square set in the
		// constructor is returned.
		Thumbnail thumb = getThumbnail(false);
		if (thumb == null) {
			return super.getPreferredSize();
		}
		Dimension d = thumb.getSize();
		if (d == null) {
			return super.getPreferredSize();
		}
		return new Dimension(d.width + BORDER_SIZE * 2, d.height + BORDER_SIZE * 2);
	}

	@Override
	public void richContentChanged(RichContent source) {
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		// The background is filled by hand over the whole component before the thumbnail is drawn.
		Color col = getBackground();
		if (col != null) {
			Dimension d = getSize();
			g.setColor(col);
			g.fillRect(0, 0, d.width, d.height);
		}
		
		super.paintComponent(g);
		
		// Passes true, so the first paint starts the load and draws nothing until thumbnailLoaded
		// and the new layout follow.
		Thumbnail thumb = getThumbnail(true);
		if (thumb == null) {
			return;
		}
		
		Dimension target = thumb.getSize();
		
		try {
			thumb.draw(g, BORDER_SIZE, BORDER_SIZE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		drawBorder(g, target);
	}
	
	private ImageContent getContent() {
		RichContent content = node.getContent();
		if (content == null) {
			return null;
		}
		if (!(content instanceof ImageContent)) {
			return null;
		}
		return (ImageContent) content;
	}
	
	/**
	 * Called from the loader task. A null thumbnail leaves the cache empty, so the next paint
	 * starts another load.
	 */
	private synchronized void thumbnailLoaded(Thumbnail thumb) {
		thumbImage = thumb;
		loading = false;
		panel.requestLayout(true);
	}
	
	private synchronized Thumbnail getThumbnail(boolean load) {
		// Example: a thumbnail built for size 100 is disposed once the context size becomes 150,
		// and the next paint with load set to true builds a new one.
		if ((thumbImage != null) &&
				(currentThumbnailSize != context.getThumbnailSize())) {
			thumbImage.dispose();
			thumbImage = null;
		}
		if (thumbImage != null) {
			return thumbImage;
		}
		if ((!loading) && load) {
			startLoadThumbnail();
			return null;
		}
		return null;
	}
	
	private void startLoadThumbnail() {
		loading = true;
		// Recorded before the task starts because calcThumbnailSize scales to this value; this
		// runs under getThumbnail's lock.
		currentThumbnailSize = context.getThumbnailSize();
		TreeEditorFrame.getFrame(this).startTask(new ThumbnailLoader(this));
	}
	
	private int getPreferredThumbnailSize() {
		return context.getThumbnailSize();
	}
	
	private TreeEditorModelContext getModelContext() {
		return editorPanel.getModelContext();
	}
	
	private class ThumbnailLoader implements Task {
		private ImageLabel owner;
		
		public ThumbnailLoader(ImageLabel owner) {
			this.owner = owner;
		}
		
		@Override
		public String getName() {
			ImageContent content = getContent();
			return "サムネイルを作成しています... " + content.getFilename();
		}

		@Override
		public void run(TaskStatus status) {
			// If loading throws, thumbnailLoaded is never reached, loading stays true, and
			// getThumbnail starts no further load for this label.
			try {
				thumbnailLoaded(loadThumbnail());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		private Thumbnail loadThumbnail() throws IOException, InterruptedException {
			ImageContent content = getContent();
			if (content == null) {
				return null;
			}
			InputStream in = content.getInputStream(getModel().getDataStore());
			if (in == null) {
				return null;
			}
			try {
				BufferedImage image = ImageIO.read(in);
				
				// Waits until the image is fully loaded before its width and height are read.
				MediaTracker tracker = new MediaTracker(owner);
				tracker.addImage(image, 0);
				tracker.waitForAll();
				
				Rectangle trimRect = calcTrimRect(image);
				Dimension targetSize = calcThumbnailSize(image);
				
				ThumbnailManager thumbManager = getModelContext().getThumbnailManager();
				Thumbnail thumb = thumbManager.createThumbnail(node, image,
						trimRect, targetSize, owner);
				
				// The source image is flushed once the thumbnail is made, and only the thumbnail
				// is returned.
				image.flush();
				
				return thumb;
			} finally {
				TreeNodeDataManager.close(in);
				in = null;
			}
		}
	}

	/**
	 * A stored size wins. Otherwise images shorter than currentThumbnailSize keep their natural
	 * size and taller ones scale to that height; for example, 400x300 with size 150 gives scale
	 * 0.5 and 200x150, with widths truncated toward zero.
	 */
	private Dimension calcThumbnailSize(Image image) {
		ImageContent content = getContent();
		if (content == null) {
			return null;
		}
		Dimension contentSize = content.getSize();
		if (contentSize != null) {
			return contentSize;
		}

		Dimension d = new Dimension(image.getWidth(null),
				image.getHeight(null));
		if (d.height < currentThumbnailSize) {
			return d;
		}
		double scale = (double) currentThumbnailSize / d.height;
		return new Dimension((int) (d.width * scale),
				(int) (d.height * scale));
	}
	
	/**
	 * Returns the stored trim rectangle, or the whole image when none is set.
	 */
	private Rectangle calcTrimRect(Image image) {
		if (image == null) {
			return null;
		}
		
		ImageContent content = getContent();
		if (content == null) {
			return null;
		}
		
		Rectangle trimRect = content.getTrim();
		if (trimRect != null) {
			return trimRect;
		}
		
		return new Rectangle(0, 0, image.getWidth(null), image.getHeight(null));
	}
	
	private void drawBorder(Graphics g, Dimension target) {
		Color color = Color.gray;
		if (hasFocus()) {
			color = Color.blue;
		}
		g.setColor(color);
		
		// Draws nested one-pixel rectangles from the outside in. For i = 0 the rectangle starts at
		// 0 and is target.width + 3 wide; for i = 1 it starts at 1 and is target.width + 1 wide,
		// framing the image drawn at offset 2.
		for (int i = 0; i < BORDER_SIZE; i++) {
			int border = BORDER_SIZE - i;
			g.drawRect(i, i, target.width + border * 2 - 1, target.height + border * 2 - 1);
		}
	}
	
	private TreeEditorModel getModel() {
		return editorPanel.getModel();
	}
	
	private void openViewer() throws IOException {
		// The temp file is created only once per label and reused for later double-clicks.
		if (viewerFile == null) {
			viewerFile = createTempFile(
					getModelContext().getFileManager(), getContent(), getModel().getDataStore());
		}
		context.openSystemViewer(viewerFile);
	}
	
	private class FocusListenerImpl implements FocusListener {
		public FocusListenerImpl() {
		}

		@Override
		public void focusGained(FocusEvent ev) {
			repaint();
		}

		@Override
		public void focusLost(FocusEvent ev) {
			repaint();
		}
	}
	
	private class MouseListenerImpl extends MouseAdapter {
		public MouseListenerImpl() {
		}
		
		@Override
		public void mouseClicked(MouseEvent ev) {
			requestFocus();
			
			// Only an exact double-click opens the viewer; failures are shown in an exception
			// dialog.
			if (ev.getClickCount() == 2) {
				try {
					openViewer();
				} catch (Exception e) {
					new ExceptionDialog(e).show();
				}
			}
		}
	}
}

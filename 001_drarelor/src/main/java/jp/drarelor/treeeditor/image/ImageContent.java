/*
 * Holds an image node's content. The bytes live in a DataStore under the key kept in data, while
 * filename, trim rectangle and display size are kept here. Setters call notifyChanged only when
 * the value really changes. Copy and import save the bytes again into another store, giving the
 * new content its own key, and dispose removes the stored bytes.
 */
package jp.drarelor.treeeditor.image;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.drarelor.treeeditor.AbstractRichContent;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.RichContentFactory;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeDataManager;

public class ImageContent extends AbstractRichContent {
	private static final long serialVersionUID = 1L;
	
	private String filename;

	/**
	 * Key returned by DataStore.save and passed to load and remove; null means no image bytes are
	 * stored.
	 */
	private String data = null;
	
	private Rectangle trim;
	private Dimension size;
	
	public ImageContent() {
		this.filename = null;
		this.trim = null;
		this.size = null;
	}
	
	public ImageContent(DataStore dataStore, String filename,
			InputStream in) throws IOException {
		this();
		
		// Stores the stream's bytes and keeps the returned key; the stream is not closed here.
		data = dataStore.save(filename, in);
		this.filename = filename;
	}
	
	@Override
	public void dispose(DataStore dataStore) {
		if (data == null) {
			return;
		}
		
		// Clearing the key afterwards makes a second dispose do nothing.
		dataStore.remove(data);
		data = null;
	}
	
	/**
	 * Reads the whole stored image into memory one byte at a time through a buffer, and returns
	 * null when no key is set. The stream is closed in every case, and close errors are ignored.
	 */
	public byte[] getData(DataStore dataStore) throws IOException {
		InputStream in = null;
		try {
			in = getInputStream(dataStore);
			if (in == null) {
				return null;
			}
			
			BufferedInputStream bufIn = new BufferedInputStream(in);
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			
			int ch = -1;
			while ((ch = bufIn.read()) >= 0) {
				byteOut.write(ch);
			}
			
			return byteOut.toByteArray();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignore) {}
				in = null;
			}
		}
	}
	
	public InputStream getInputStream(DataStore dataStore) throws IOException {
		if (data == null) {
			return null;
		}
		return dataStore.load(data);
	}
	
	public String getData() {
		return data;
	}
	
	/**
	 * Replaces only the key; the store itself is not touched.
	 */
	public void setData(String data) throws IOException {
		if (isNoChange(this.data, data)) {
			return;
		}
		this.data = data;
		notifyChanged();
	}
	
	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		if (isNoChange(this.filename, filename)) {
			return;
		}
		this.filename = filename;
		notifyChanged();
	}
	
	public Rectangle getTrim() {
		return trim;
	}
	
	public void setTrim(Rectangle trim) {
		if (isNoChange(this.trim, trim)) {
			return;
		}
		this.trim = trim;
		notifyChanged();
	}
	
	public Dimension getSize() {
		return size;
	}
	
	public void setSize(Dimension size) {
		if (isNoChange(this.size, size)) {
			return;
		}
		this.size = size;
		notifyChanged();
	}
	
	/**
	 * Bytes are saved again into destStore only when both filename and key are set; otherwise an
	 * empty content is returned. Trim and size are copied in either case, and an IOException
	 * leaves wrapped in RuntimeException.
	 */
	@Override
	public RichContent copyContent(DataStore sourceStore, DataStore destStore) throws IOException {
		InputStream in = null;
		try {
			ImageContent content = null;
			if ((filename != null) && (data != null)) {
				in = sourceStore.load(data);
				content = new ImageContent(destStore, filename, in);
			} else {
				content = new ImageContent();
			}
			
			content.setTrim(trim);
			content.setSize(size);

			return content;
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignore) {}
				in = null;
			}
		}
	}
	
	/**
	 * Builds the copy through the factory that the context node gives for ImageContent. It passes
	 * the old key and a stream that is null when no bytes are stored, and a factory result of
	 * another type raises IllegalStateException. Filename, size and trim are then copied over.
	 */
	@Override
	public RichContent importContent(TreeNode context, DataStore sourceStore, DataStore destStore)
		throws IOException {
		RichContentFactory factory = context.getRichContentFactory(ImageContent.class);
		InputStream in = null;
		try {
			in = getInputStream(sourceStore);
			RichContent content = factory.create(destStore, new Object[] { data, in });
			if (!(content instanceof ImageContent)) {
				throw new IllegalStateException();
			}
			ImageContent imageContent = (ImageContent) content;
		
			imageContent.setFilename(filename);
			imageContent.setSize(size);
			imageContent.setTrim(trim);
			
			return imageContent;
		} finally {
			TreeNodeDataManager.close(in);
			in = null;
		}
	}
	
	/**
	 * Null-safe equality: two nulls count as equal, a single null counts as a change, and
	 * otherwise equals decides.
	 */
	private boolean isNoChange(Object o1, Object o2) {
		if ((o1 == null) && (o2 == null)) {
			return true;
		}
		if ((o1 == null) || (o2 == null)) {
			return false;
		}
		if (o1.equals(o2)) {
			return true;
		}
		return false;
	}

}

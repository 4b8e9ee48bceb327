/*
 * Holds an image's filename together with a temporary file copy of its bytes, so the image data
 * outlives the stream or content it came from. create copies a stream into a file obtained from
 * FileManager, and getInputStream opens a fresh read of that file on each call. dispose deletes
 * the file, after which both getters throw IllegalStateException.
 */
package jp.drarelor.treeeditor.js.model;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.TreeNodeDataManager;

/**
 * Temporary Image object.
 */
public class TempImage {
	
	private String filename;
	private File tempFile;
	
	
	/**
	 * ストリームの内容を一時ファイルへコピーする.
	 * 入力ストリームは閉じない.
	 */
	public static TempImage create(FileManager manager,
		String filename, InputStream in)
		throws IOException {
		// All three arguments are required; a null argument fails before any temp file is created.
		if ( manager == null || filename == null || in == null )
			throw new IllegalArgumentException();
		else {
			File tempFile = manager.createTempFile();
			OutputStream out = null;
			try {
				out = new FileOutputStream(tempFile);
				BufferedInputStream bufIn = new BufferedInputStream(in);
				BufferedOutputStream bufOut = new BufferedOutputStream(out);
				// Copies one byte at a time through the buffers until read returns -1 at end of
				// stream.
				int ch = -1;
				while ( (ch = bufIn.read()) >= 0 )
					bufOut.write(ch);
				// The buffered wrapper is never closed, and closing only out would drop any bytes
				// still in its buffer.
				bufOut.flush();
				return new TempImage(filename, tempFile);
			} finally {
				in = null;
				// Only the file stream is closed here; the caller's input stream stays open and
				// remains the caller's to close.
				TreeNodeDataManager.close(out); out = null;
			}
		}
	}
	
	public TempImage(String filename, File tempFile) {
		if ( filename == null || tempFile == null )
			throw new IllegalArgumentException();
		else {
			this.filename = filename;
			this.tempFile = tempFile;
		}
	}
	
	public void dispose() {
		// Clearing the fields lets dispose run more than once and makes later getter calls throw.
		if ( tempFile != null ) {
			tempFile.delete();
			tempFile = null;
		}
		filename = null;
	}
	
	public String getFilename() {
		if ( filename == null )
			throw new IllegalStateException();
		return filename;
	}
	
	/**
	 * Each call opens a new stream that the caller must close.
	 */
	public InputStream getInputStream() throws IOException {
		if ( tempFile == null )
			throw new IllegalStateException();
		else
			return new FileInputStream(tempFile);
	}
}

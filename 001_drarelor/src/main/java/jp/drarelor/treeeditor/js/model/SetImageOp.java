/*
 * Undoable operation that replaces or clears a node's image content, using TempImage file copies
 * as the saved values. The first constructor copies the given stream into a TempImage for the new
 * value, and the second passes null so that executing clears the content. getValue snapshots the
 * current ImageContent into a new TempImage, and setValue builds fresh content from a TempImage
 * through the node's factory, then disposes the previous content. dispose deletes the temp files
 * held as old and new values.
 */
package jp.drarelor.treeeditor.js.model;

import java.io.IOException;
import java.io.InputStream;

import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.RichContent;
import jp.drarelor.treeeditor.RichContentFactory;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.image.ImageContent;

/**
 * ノードにセットされているイメージを操作するオペレーションクラス.
 * ツリーノードに対してコンテントのセットと消去を行う。
 */
public class SetImageOp extends SetValueOp<TempImage> {

	/**
	 * Supplies the temp file each getValue snapshot is copied into.
	 */
	private FileManager fileManager;
	/**
	 * Used to read the current image, build new content and dispose replaced content.
	 */
	private DataStore dataStore;

	
	/**
	 * @throws IOException
	 */
	public SetImageOp(TreeNode treeNode,
			FileManager fileManager, DataStore dataStore,
			String newFilename, InputStream newIn)
		throws IOException {
		// スーパークラスのコンストラクタ
		super(treeNode, TempImage.create(fileManager, newFilename, newIn));
		// 設定
		if ( fileManager == null || dataStore == null )
			throw new IllegalArgumentException();
		else {		
			// Runs only after the super call has copied the stream into a temp file; a null
			// fileManager already fails inside TempImage.create.
			this.fileManager = fileManager;
			this.dataStore = dataStore;
		}
	}

	/**
	 * Clearing variant: the new value is null, so executeDo removes the content and undo restores
	 * the snapshot taken by getValue.
	 */
	public SetImageOp(TreeNode treeNode, FileManager fileManager, DataStore dataStore) {
		// スーパークラスのコンストラクタ
		super(treeNode, null);
		// 設定
		if ( fileManager == null || dataStore == null )
			throw new IllegalArgumentException();
		else {		
			this.fileManager = fileManager;
			this.dataStore = dataStore;
		}
	}
	
	/**
	 * オブジェクトを破棄する.
	 * やり直し情報の中のデータを廃棄する場合に呼ばれる.
	 * @param object オブジェクト
	 */
	protected void dispose(TempImage object) {
		// Either value may be null, for example the new value of the clearing constructor, so null
		// is skipped.
		if ( object != null ) {
			object.dispose();
			object = null;
		}
	}

	/**
	 * Set the value of a tree node.
	 * @param treeNode Tree node.
	 * @param value Value to be set.
	 */
	protected void setValue(TreeNode treeNode, TempImage value) {
		// 例外処理
		if ( treeNode == null )
			throw new IllegalArgumentException();
		// 以前のリッチコンテントを保持する.
		RichContent oldContent = treeNode.getContent();
		// リッチコンテントを新しくセットする.
		if ( value != null ) {
			// Declared outside the try block so the finally block can close it on every path.
			InputStream in = null;
			try {
				in = value.getInputStream();
				String filename = value.getFilename();
				// リッチコンテントを生成
				RichContentFactory factory =
					treeNode.getRichContentFactory(ImageContent.class);
				// The factory receives the filename followed by the stream, and the finally block
				// closes that stream as soon as create returns.
				treeNode.setContent(factory.create(dataStore, new Object[]{filename, in}));
			} catch (IOException e) {
				// SetValueOp's setValue declares no checked exceptions, so the IOException is
				// rethrown unchecked.
				throw new RuntimeException(e);
			} finally {
				TreeNodeDataManager.close(in); in = null;
			}
		}
		else
			treeNode.setContent(null);
		// 以前のリッチコンテントを破棄する.
		if ( oldContent != null ) {
			// Disposal comes only after the new content is set; if create throws, the node keeps
			// its old content and it is not disposed.
			oldContent.dispose(dataStore);
			oldContent = null;
		}
	}


	/**
	 * Get the value of a tree node.
	 * @param treeNode Tree node.
	 * @return Value to be set.
	 */
	protected TempImage getValue(TreeNode treeNode) {
		// 例外処理
		if ( treeNode == null )
			throw new IllegalArgumentException();
		// 取得
		RichContent content = treeNode.getContent();
		// A node with no content or with non-image content yields null, so undoing a replacement
		// clears the content.
		if ( content == null )
			return null;
		if ( !(content instanceof ImageContent) )
			return null;
		else {
			ImageContent imageContent = (ImageContent)content;
			InputStream in = null;
			try {
				in = imageContent.getInputStream(dataStore);
				// The bytes are copied into a new temp file, so the snapshot stays readable after
				// setValue disposes this content.
				return TempImage.create(fileManager,
										imageContent.getFilename(), in);
			} catch (IOException e) {
				throw new RuntimeException(e);
			} finally {
				TreeNodeDataManager.close(in); in = null;
			}
		}
	}
}

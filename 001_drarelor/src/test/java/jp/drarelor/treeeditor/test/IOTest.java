/*
 * Tests TreeNodeDataManager's file-name helpers and a save-then-load round trip. The extension
 * checks show matching that ignores case, is false for null, empty or extensionless names, and is
 * false when a slash follows the extension. replaceExt either swaps the last extension or appends
 * one. The serialize test saves a model to memory, loads it back through the context's system
 * FileManager, and compares text, expand state and children recursively.
 */
package jp.drarelor.treeeditor.test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeDataManager;

import junit.framework.TestCase;

/**
 * 
 * 入力・出力に関するテスト。
 * 
 * @see jp.drarelor.treeeditor.FileManager
 * @see jp.drarelor.treeeditor.TreeEditorModel
 * @see jp.drarelor.treeeditor.TreeNode
 * @see jp.drarelor.treeeditor.TreeNodeDataManager
 * @see jp.drarelor.treeeditor.DataStore
 * 
 *
 */
public class IOTest extends TestCase {

	public void testCheckExt() {
		
		
		// null, the empty string, a name with no dot and a bare dot must all be rejected.
		assertFalse(TreeNodeDataManager.isImage(null));
		assertFalse(TreeNodeDataManager.isImage(""));
		assertFalse(TreeNodeDataManager.isImage("a"));
		assertFalse(TreeNodeDataManager.isImage("."));
		// The mixed-case forms pass while the trailing-slash forms fail, so the extension has to
		// end the string but its case does not matter.
		assertTrue(TreeNodeDataManager.isImage(".jpeg"));
		assertTrue(TreeNodeDataManager.isImage(".JPEG"));
		assertTrue(TreeNodeDataManager.isImage(".jpEG"));
		assertFalse(TreeNodeDataManager.isImage(".jpeg/"));
		assertTrue(TreeNodeDataManager.isImage(".jpg"));
		assertTrue(TreeNodeDataManager.isImage(".JPG"));
		assertTrue(TreeNodeDataManager.isImage(".jpG"));
		assertFalse(TreeNodeDataManager.isImage(".jpg/"));
		assertTrue(TreeNodeDataManager.isImage(".png"));
		assertTrue(TreeNodeDataManager.isImage(".PNG"));
		assertTrue(TreeNodeDataManager.isImage(".pnG"));
		assertFalse(TreeNodeDataManager.isImage(".png/"));
		assertTrue(TreeNodeDataManager.isImage(".gif"));
		assertTrue(TreeNodeDataManager.isImage(".GIF"));
		assertTrue(TreeNodeDataManager.isImage(".giF"));
		assertFalse(TreeNodeDataManager.isImage(".gif/"));
		assertTrue(TreeNodeDataManager.isImage(".bmp"));

		assertFalse(TreeNodeDataManager.isZip(null));
		assertFalse(TreeNodeDataManager.isZip(""));
		assertFalse(TreeNodeDataManager.isZip("a"));
		assertFalse(TreeNodeDataManager.isZip("."));
		assertTrue(TreeNodeDataManager.isZip(".zte"));
		assertTrue(TreeNodeDataManager.isZip(".ZTE"));
		assertTrue(TreeNodeDataManager.isZip(".ztE"));
		assertFalse(TreeNodeDataManager.isZip(".zte/"));
		// The plain .zip extension is rejected here while .zte passes.
		assertFalse(TreeNodeDataManager.isZip(".zip"));

		assertFalse(TreeNodeDataManager.isXml(null));
		assertFalse(TreeNodeDataManager.isXml(""));
		assertFalse(TreeNodeDataManager.isXml("a"));
		assertFalse(TreeNodeDataManager.isXml("."));
		assertTrue(TreeNodeDataManager.isXml(".xte"));
		assertTrue(TreeNodeDataManager.isXml(".XTE"));
		assertTrue(TreeNodeDataManager.isXml(".xtE"));
		assertFalse(TreeNodeDataManager.isXml(".xte/"));
		// Both .xte and .xml count as XML.
		assertTrue(TreeNodeDataManager.isXml(".xml"));
		assertTrue(TreeNodeDataManager.isXml(".XML"));
		assertTrue(TreeNodeDataManager.isXml(".xmL"));
		assertFalse(TreeNodeDataManager.isXml(".xml/"));
	}

	public void testReplaceExt() {
		// With an empty base name the extension is returned unchanged, even a bare dot.
		assertEquals(TreeNodeDataManager.replaceExt("", ".tst"), ".tst");
		assertEquals(TreeNodeDataManager.replaceExt("", ".TST"), ".TST");
		assertEquals(TreeNodeDataManager.replaceExt("", "."), ".");

		assertEquals(TreeNodeDataManager.replaceExt("a", ".tst"), "a.tst");
		assertEquals(TreeNodeDataManager.replaceExt("a", ".TST"), "a.TST");
		assertEquals(TreeNodeDataManager.replaceExt("A", ".tst"), "A.tst");

		// An existing extension is replaced whatever its case, and the base keeps its own case.
		assertEquals(TreeNodeDataManager.replaceExt("a.xml", ".tst"), "a.tst");
		assertEquals(TreeNodeDataManager.replaceExt("A.xmL", ".tst"), "A.tst");

		// A dot at the very start is not treated as an extension, so ".xml" becomes ".xml.tst",
		// and "." and ".x" likewise get the extension appended.
		assertEquals(TreeNodeDataManager.replaceExt(".xml", ".tst"), ".xml.tst");
		
		assertEquals(TreeNodeDataManager.replaceExt(".", ".tst"), "..tst");
		assertEquals(TreeNodeDataManager.replaceExt(".x", ".tst"), ".x.tst");

		// When a later dot exists, the text from that dot on is replaced: ".sample.x" keeps
		// ".sample" and becomes ".sample.tst".
		assertEquals(TreeNodeDataManager.replaceExt(".sample.x", ".tst"), ".sample.tst");
		assertEquals(TreeNodeDataManager.replaceExt("abcdefg.xml", ".tst"), "abcdefg.tst");
	}

	public void testSerialize() {
		TreeNode node = new TreeNode();
		TreeEditorContext context = new TreeEditorContext();
		FileManager testFileManager = context.getSystemFileManager();
		// The model uses a store that holds nothing, so the round trip covers only text, expand
		// state and structure.
		TreeEditorModel model = new TreeEditorModel(node, new TestDataStore());
		
		node.setText("sample data");
		// The same model is checked in three states in turn: a lone root with text, then with one
		// child, then with the root collapsed.
		testSerialize(testFileManager, model);

		TreeNode childNode1 = new TreeNode();
		childNode1.setText("child node");
		node.add(childNode1);
		testSerialize(testFileManager, model);
		
		node.setExpand(false);
		testSerialize(testFileManager, model);
	}
	
	private void testSerialize(FileManager fileManager, TreeEditorModel model) {
		try {
			ByteArrayOutputStream testOut = new ByteArrayOutputStream();
			// The whole model is written to a byte array and read back from it, so no file is
			// touched.
			TreeNodeDataManager.save(model, testOut, new NullTaskStatus());
			
			ByteArrayInputStream testIn = new ByteArrayInputStream(testOut.toByteArray());
			// The loaded model gets its own store, separate from the saved model's.
			TreeEditorModel testModel = TreeNodeDataManager.load(fileManager, null, testIn, new TestDataStore(), new NullTaskStatus());
			
			assertTrue(checkEquals(model.getRootNode(), testModel.getRootNode()));
		}
		catch (IOException ex) {
			// An IOException fails the test instead of being passed up.
			assertTrue(false);
		}
	}
	
	/**
	 * Compares two trees depth-first and returns false at the first mismatch. Children are paired
	 * by index once their counts match, so the round trip must also keep child order.
	 */
	private boolean checkEquals(TreeNode node1, TreeNode node2) {
		if (!node1.getText().equals(node2.getText())) {
			return false;
		}
		
		if (node1.isExpand() != node2.isExpand()) {
			return false;
		}
		
		if (node1.getChildrenCount() != node2.getChildrenCount()) {
			return false;
		}
		
		for (int i = 0; i < node1.getChildrenCount(); i++) {
			TreeNode cnode1 = node1.getChild(i);
			TreeNode cnode2 = node2.getChild(i);
			if (!checkEquals(cnode1, cnode2)) {
				return false;
			}
		}
		
		return true;
	}

	//---------------------------------------------------------------------
	/** 既定の{@link DataStore} */
	private class TestDataStore implements DataStore {
		public void dispose() {
		}
		/**
		 * Every method does nothing, and load and save return null, so this store never keeps
		 * data.
		 */
		public InputStream load(String filename) throws IOException {
			return null;
		}
		public void remove(String filename) {
		}
		public String save(String defaultName, InputStream in) throws IOException {
			return null;
		}

	}
}

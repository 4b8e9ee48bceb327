/*
 * Checks that TreeNodeDataManager saves a tree with its style and images and loads it back
 * unchanged, and that loading XML naming classes outside the node and style beans fails. The
 * round-trip tests build a TreeEditorModel by hand and save it to a temporary file with the zip
 * extension. They load it into a new model backed by a fresh DefaultDataStore and compare both
 * trees with assertEqualNodes. The static helpers createPng, fill and readAll are also used by
 * other tests, such as the script test's image case.
 */
package jp.drarelor.treeeditor.test;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

import jp.drarelor.tarp.desktop.ui.NullTaskStatus;
import jp.drarelor.treeeditor.DataStore;
import jp.drarelor.treeeditor.DefaultDataStore;
import jp.drarelor.treeeditor.FileManager;
import jp.drarelor.treeeditor.Metadata;
import jp.drarelor.treeeditor.MetadataDef;
import jp.drarelor.treeeditor.TreeEditorModel;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeDataManager;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.config.HandleColor;
import jp.drarelor.treeeditor.config.NodeColorStyle;
import jp.drarelor.treeeditor.image.ImageContent;

import junit.framework.TestCase;

/**
 * {@link TreeNodeDataManager}による保存と読み込みのテスト。
 */
public class TreeNodeDataManagerTest extends TestCase {

	/**
	 * Supplies the temporary files and is passed to every data store and load call in this test.
	 */
	private FileManager fileManager = new FileManager();

	/**
	 * 指定された色で塗りつぶしたPNGファイルを作る。
	 */
	public static File createPng(FileManager fileManager, Color color) throws IOException {
		// The file is a temporary file of the given FileManager, holding the 8x8 image from fill
		// in PNG form.
		File file = fileManager.createTempFile("image", ".png");
		ImageIO.write(fill(color), "png", file);
		return file;
	}

	/**
	 * 指定された色で塗りつぶした8x8の画像を作る。
	 */
	public static BufferedImage fill(Color color) {
		// TYPE_INT_RGB has no alpha, so every pixel gets exactly the RGB value of the given color.
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 8, 8);
		g.dispose();
		return image;
	}

	/**
	 * Reads the whole file through TreeNodeDataManager.copy and closes the stream even when copy
	 * throws; the bytes are used for exact comparison with stored image data.
	 */
	public static byte[] readAll(File file) throws IOException {
		FileInputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			TreeNodeDataManager.copy(in, out);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	public void testSaveAndLoadZte() throws IOException {
		DataStore store = new DefaultDataStore(fileManager);
		TreeNode root = new TreeNode("root");
		TreeNode child = new TreeNode("child");
		child.setForeground(0xff0000);
		child.setBackground(0x00ff00);
		child.setExpand(false);
		// Cells at 0 and 2 leave index 1 empty, so the round trip must keep that gap as a null
		// cell.
		child.setMetadata(0, new Metadata("cell0"));
		child.setMetadata(2, new Metadata("cell2"));
		child.add(new TreeNode("grandchild"));
		root.add(child);
		TreeNode imageNode = new TreeNode("image");
		root.add(imageNode);
		File png = createPng(fileManager, Color.red);
		imageNode.setContent(
				TreeNodeDataManager.loadImage(imageNode, png, store, new NullTaskStatus()));
		// 画像はPNGのままデータストアに格納される。
		assertTrue(Arrays.equals(readAll(png),
				((ImageContent)imageNode.getContent()).getData(store)));

		DocumentStyle style = new DocumentStyle();
		// The topic color is copied before being changed, so the object that style returned is not
		// modified and topic holds the expected values.
		HandleColor topic = style.getTopicHandleColor().copy();
		topic.setBorder(Color.magenta);
		style.setTopicHandleColor(topic);
		NodeColorStyle nodeStyle = new NodeColorStyle();
		nodeStyle.setName("warning");
		nodeStyle.setBackground(0xffff00);
		style.getNodeColorStyles().add(nodeStyle);
		MetadataDef def = new MetadataDef();
		def.setName("due");
		style.setMetadataDefs(new MetadataDef[] {def});

		File zte = fileManager.createTempFile("doc", TreeNodeDataManager.EXT_ZIP);
		TreeEditorModel model = new TreeEditorModel(root, style, store);
		TreeNodeDataManager.save(model, zte.getPath(), new NullTaskStatus());
		// Loading uses a new DefaultDataStore, so the image bytes compared later must come from
		// the saved file, not from the store used for saving.
		TreeEditorModel loaded = TreeNodeDataManager.load(fileManager, zte.getPath(),
				new DefaultDataStore(fileManager), new NullTaskStatus());

		assertEqualNodes(model, root, loaded, loaded.getRootNode());
		DocumentStyle loadedStyle = loaded.getStyle();
		assertTrue(TreeNodeTest.equals(topic, loadedStyle.getTopicHandleColor()));
		assertTrue(TreeNodeTest.equals(style.getTextHandleColor(), loadedStyle.getTextHandleColor()));
		assertEquals(1, loadedStyle.getNodeColorStyles().size());
		assertEquals("warning", loadedStyle.getNodeColorStyles().get(0).getName());
		assertEquals(0xffff00, loadedStyle.getNodeColorStyles().get(0).getBackground());
		// The node style's foreground was never set and comes back as -1.
		assertEquals(-1, loadedStyle.getNodeColorStyles().get(0).getForeground());
		assertEquals("due", loadedStyle.getMetadataDefs()[0].getName());

		// The style can also be read on its own from the same file, with the same topic color and
		// node style.
		DocumentStyle zipStyle = TreeNodeDataManager.loadStyleFromZip(fileManager, zte);
		assertTrue(TreeNodeTest.equals(topic, zipStyle.getTopicHandleColor()));
		assertEquals("warning", zipStyle.getNodeColorStyles().get(0).getName());
	}

	/**
	 * 畳んだノードと選択したノードを含むツリーを続けて二度保存しても、どちらのファイルも同じ値で読み込める。
	 */
	public void testSaveTwiceCollapsedAndSelected() throws IOException {
		TreeNode root = new TreeNode("root");
		TreeNode collapsed = new TreeNode("A");
		collapsed.setExpand(false);
		collapsed.add(new TreeNode("a1"));
		root.add(collapsed);
		TreeNode selected = new TreeNode("B");
		selected.setSelected(true);
		root.add(selected);
		TreeEditorModel model = new TreeEditorModel(root, new DocumentStyle(),
				new DefaultDataStore(fileManager));
		// Each pass saves the same model to a new file and compares the loaded copy with it, so a
		// first save that changed the tree would fail on the second pass.
		for (int i = 0; i < 2; i++) {
			File zte = fileManager.createTempFile("doc", TreeNodeDataManager.EXT_ZIP);
			TreeNodeDataManager.save(model, zte.getPath(), new NullTaskStatus());
			TreeEditorModel loaded = TreeNodeDataManager.load(fileManager, zte.getPath(),
					new DefaultDataStore(fileManager), new NullTaskStatus());
			assertEqualNodes(model, root, loaded, loaded.getRootNode());
		}
	}

	/**
	 * ノードとスタイルのBeanのほかのクラスを使うXMLは、何も生成せずにIOExceptionで読み込みを断る。
	 */
	public void testLoadRefusesOtherClasses() throws IOException {
		// A valid XMLDecoder stream whose node text comes from String.valueOf, a class outside the
		// allowed beans; load must fail with an IOException that names java.lang.String.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<java class=\"java.beans.XMLDecoder\">\n"
				+ " <object class=\"jp.drarelor.treeeditor.TreeNode\">\n"
				+ "  <void property=\"text\">\n"
				+ "   <object class=\"java.lang.String\" method=\"valueOf\"><int>5</int></object>\n"
				+ "  </void>\n"
				+ " </object>\n"
				+ "</java>\n";
		try {
			// This overload reads the content from the given stream; the name only carries the xml
			// extension.
			TreeNodeDataManager.load(fileManager, "doc" + TreeNodeDataManager.EXT_XML,
					new ByteArrayInputStream(xml.getBytes("UTF-8")),
					new DefaultDataStore(fileManager), new NullTaskStatus());
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage().contains("java.lang.String"));
		}
	}

	/**
	 * Compares two trees recursively: text, expand and selection flags, number, both colors, each
	 * cell's text with null for empty slots, and the image filename with bytes read from each
	 * model's own store. Children are then compared in order, and each loaded child's parent must
	 * be the loaded node itself.
	 */
	private void assertEqualNodes(TreeEditorModel model1, TreeNode node1,
			TreeEditorModel model2, TreeNode node2) throws IOException {
		assertEquals(node1.getText(), node2.getText());
		assertEquals(node1.isExpand(), node2.isExpand());
		assertEquals(node1.isSelected(), node2.isSelected());
		assertEquals(node1.getNumber(), node2.getNumber());
		assertEquals(node1.getForeground(), node2.getForeground());
		assertEquals(node1.getBackground(), node2.getBackground());
		assertEquals(node1.getMetadatas().length, node2.getMetadatas().length);
		for (int i = 0; i < node1.getMetadatas().length; i++) {
			Metadata m1 = node1.getMetadata(i);
			Metadata m2 = node2.getMetadata(i);
			assertEquals(m1 == null ? null : m1.getText(), m2 == null ? null : m2.getText());
		}
		if (node1.getContent() == null) {
			assertNull(node2.getContent());
		} else {
			ImageContent c1 = (ImageContent)node1.getContent();
			ImageContent c2 = (ImageContent)node2.getContent();
			assertEquals(c1.getFilename(), c2.getFilename());
			assertTrue(Arrays.equals(c1.getData(model1.getDataStore()),
					c2.getData(model2.getDataStore())));
		}
		assertEquals(node1.getChildrenCount(), node2.getChildrenCount());
		for (int i = 0; i < node1.getChildrenCount(); i++) {
			assertSame(node2, node2.getChild(i).getParent());
			assertEqualNodes(model1, node1.getChild(i), model2, node2.getChild(i));
		}
	}
}

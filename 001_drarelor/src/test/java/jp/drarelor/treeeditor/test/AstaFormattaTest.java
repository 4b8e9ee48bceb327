/*
 * Checks that AstaFormatta gives the same " * " label for a parent numbered 0 and for each of 1000
 * children numbered 0 to 999, so the label does not vary with the number.
 */
package jp.drarelor.treeeditor.test;

import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.formatta.AstaFormatta;

import junit.framework.TestCase;

/**
 * 
 * アスタフォルマッタ。のテスト。
 * @see jp.drarelor.treeeditor.formatta.AstaFormatta
 * 
 */
public class AstaFormattaTest extends TestCase {

	public void testBasic() {
		TreeNode parent = new TreeNode();
		parent.setNumber(0);
		for (int i = 0; i < 1000; i++) {
			TreeNode target = new TreeNode();
			parent.add(target);
			target.setNumber(i);
		}
		
		AstaFormatta formatta = new AstaFormatta();
		assertEquals(formatta.execute(parent), " * ");
		// Confirms that all 1000 children were added before each one is formatted.
		assertEquals(parent.getChildrenCount(), 1000);
		
		for (int i = 0; i < parent.getChildrenCount(); i++) {
			TreeNode child = parent.getChild(i);
			assertEquals(formatta.execute(child), " * ");
		}
	}
}

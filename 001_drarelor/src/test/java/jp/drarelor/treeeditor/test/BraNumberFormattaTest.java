/*
 * Checks that BraNumberFormatta shows a node's zero-based number plus one in parentheses, for a
 * parent numbered 0 and for 1000 children numbered 0 to 999.
 */
package jp.drarelor.treeeditor.test;

import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.formatta.BraNumberFormatta;

import junit.framework.TestCase;

/**
 * 
 * かっこ(1,2,..)フォルマッタ。のテスト。
 * @see jp.drarelor.treeeditor.formatta.BraNumberFormatta
 * 
 */
public class BraNumberFormattaTest extends TestCase {

	public void testBasic() {
		TreeNode parent = new TreeNode();
		parent.setNumber(0);
		for (int i = 0; i < 1000; i++) {
			TreeNode target = new TreeNode();
			parent.add(target);
			target.setNumber(i);
		}
		
		BraNumberFormatta formatta = new BraNumberFormatta();
		assertEquals(formatta.execute(parent), "(1)");
		assertEquals(parent.getChildrenCount(), 1000);
		
		for (int i = 0; i < parent.getChildrenCount(); i++) {
			// Child i was numbered i, so the expected label uses i + 1: child 0 gives "(1)", and
			// child 999 gives "(1000)".
			int index = i + 1;
			TreeNode child = parent.getChild(i);
			assertEquals(formatta.execute(child), "(" + index + ")");
		}
	}
}

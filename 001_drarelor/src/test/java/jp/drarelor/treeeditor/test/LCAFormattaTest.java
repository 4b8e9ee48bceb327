/*
 * Checks that LCAFormatta turns a node's number into lowercase letters with a trailing dot,
 * counting a to z and then continuing with two letters, aa to az and then ba.
 */
package jp.drarelor.treeeditor.test;

import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.formatta.LCAFormatta;

import junit.framework.TestCase;

/**
 * 
 * 英字小文字(a,b,..)フォルマッタ。のテスト。
 * @see jp.drarelor.treeeditor.formatta.LCAFormatta
 * 
 */
public class LCAFormattaTest extends TestCase {

	public void testBasic() {
		TreeNode parent = new TreeNode();
		parent.setNumber(0);
		for (int i = 0; i < 53; i++) {
			TreeNode target = new TreeNode();
			parent.add(target);
			target.setNumber(i);
		}
		
		LCAFormatta formatta = new LCAFormatta();
		assertEquals(formatta.execute(parent), "a.");
		
		// Children 0 to 25 get one letter each: child 0 is "a." and child 25 is "z.".
		for (int i = 0; i < 26; i++) {
			char ch = (char)('a' + i);
			TreeNode child = parent.getChild(i);
			assertEquals(formatta.execute(child), ch + ".");
		}
		// Children 26 to 51 get two letters starting with a: child 26 is "aa." and child 51 is
		// "az.".
		for (int i = 0; i < 26; i++) {
			char ch = (char)('a' + i);
			TreeNode child = parent.getChild(i + 26);
			assertEquals(formatta.execute(child), "a" + ch + ".");
		}
		// Child 52 moves the first letter on to b, giving "ba.".
		TreeNode child = parent.getChild(52);
		assertEquals(formatta.execute(child), "ba.");
	}
}

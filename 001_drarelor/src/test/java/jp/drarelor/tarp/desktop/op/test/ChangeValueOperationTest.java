/*
 * Unit tests that drive an OperationList through execute, undo, redo and reset with one
 * ChangeValueOperation subclass that edits a String field of a small model. Each test checks the
 * model's text and the canUndo, canRedo and canRepeat flags after every step, so the expected
 * state at each point depends on the calls before it. A disposeCount counter on the operation
 * records how often the list disposes it; the tests expect zero until reset(true), then exactly
 * one, whether the operation sits on the undo or the redo side. The last test checks the dirty
 * flag after the saved point has been cut off by a new operation.
 */
package jp.drarelor.tarp.desktop.op.test;

import jp.drarelor.tarp.desktop.op.ChangeValueOperation;
import jp.drarelor.tarp.desktop.op.OperationList;

import junit.framework.TestCase;

public class ChangeValueOperationTest extends TestCase{
	
	public void testSimpleDo() {
		OperationList manager = new OperationList();
		// A fresh list has nothing to undo, redo or repeat, and the model's text starts as null.
		assertEquals(manager.canUndo(), false);
		assertEquals(manager.canRedo(), false);
		assertEquals(manager.canRepeat(), false);
		
		TestModel target = new TestModel();
		assertEquals(target.getText(), null);

		ChangeTextOperation op1 = new ChangeTextOperation(target, "test");
		// ChangeTextOperation does not override canRepeat, so the inherited answer is expected to
		// be false, and the list's canRepeat stays false after execute.
		assertEquals(op1.canRepeat(), false);
		assertEquals(op1.disposeCount, 0);
		manager.execute(op1);
		assertEquals(target.getText(), "test");
		assertEquals(manager.canUndo(), true);
		assertEquals(manager.canRedo(), false);
		assertEquals(manager.canRepeat(), false);
		// Executing an operation does not dispose it; it is counted only when the list releases
		// it.
		assertEquals(op1.disposeCount, 0);
		
		// reset(true) clears the history and disposes the held operation, moving disposeCount from
		// 0 to 1.
		manager.reset(true);
		assertEquals(manager.canUndo(), false);
		assertEquals(manager.canRedo(), false);
		assertEquals(manager.canRepeat(), false);
		assertEquals(op1.disposeCount, 1);
	}
	
	public void testSimpleUndo() {
		OperationList manager = new OperationList();
		assertEquals(manager.canUndo(), false);
		assertEquals(manager.canRedo(), false);
		assertEquals(manager.canRepeat(), false);
		
		TestModel target = new TestModel();
		assertEquals(target.getText(), null);

		ChangeTextOperation op1 = new ChangeTextOperation(target, "test");
		assertEquals(op1.canRepeat(), false);
		assertEquals(op1.disposeCount, 0);
		manager.execute(op1);
		assertEquals(target.getText(), "test");
		assertEquals(manager.canUndo(), true);
		assertEquals(manager.canRedo(), false);
		assertEquals(manager.canRepeat(), false);
		assertEquals(op1.disposeCount, 0);
		
		// Undo writes back null, the value the text had before execute, and moves the operation to
		// the redo side without disposing it.
		manager.undo();
		assertEquals(target.getText(), null);
		assertEquals(manager.canUndo(), false);
		assertEquals(manager.canRedo(), true);
		assertEquals(manager.canRepeat(), false);
		assertEquals(op1.disposeCount, 0);
		
		// Here op1 is on the redo side when reset runs, and it is still disposed exactly once.
		manager.reset(true);
		assertEquals(manager.canUndo(), false);
		assertEquals(manager.canRedo(), false);
		assertEquals(manager.canRepeat(), false);
		assertEquals(op1.disposeCount, 1);
	}
	
	public void testSimpleRedo() {
		OperationList manager = new OperationList();
		assertEquals(manager.canUndo(), false);
		assertEquals(manager.canRedo(), false);
		assertEquals(manager.canRepeat(), false);
		
		TestModel target = new TestModel();
		assertEquals(target.getText(), null);

		ChangeTextOperation op1 = new ChangeTextOperation(target, "test");
		assertEquals(op1.canRepeat(), false);
		assertEquals(op1.disposeCount, 0);
		manager.execute(op1);
		assertEquals(target.getText(), "test");
		assertEquals(manager.canUndo(), true);
		assertEquals(manager.canRedo(), false);
		assertEquals(manager.canRepeat(), false);
		assertEquals(op1.disposeCount, 0);
		
		manager.undo();
		assertEquals(target.getText(), null);
		assertEquals(manager.canUndo(), false);
		assertEquals(manager.canRedo(), true);
		assertEquals(manager.canRepeat(), false);
		assertEquals(op1.disposeCount, 0);
		
		manager.redo();
		assertEquals(target.getText(), "test");
		assertEquals(manager.canUndo(), true);
		assertEquals(manager.canRedo(), false);
		assertEquals(manager.canRepeat(), false);
		assertEquals(op1.disposeCount, 0);
		
		// A second undo after a redo must again restore null, so the old value the operation holds
		// stays valid across redo.
		manager.undo();
		assertEquals(target.getText(), null);
		assertEquals(manager.canUndo(), false);
		assertEquals(manager.canRedo(), true);
		assertEquals(manager.canRepeat(), false);
		assertEquals(op1.disposeCount, 0);
		
		manager.reset(true);
		assertEquals(manager.canUndo(), false);
		assertEquals(manager.canRedo(), false);
		assertEquals(manager.canRepeat(), false);
		assertEquals(op1.disposeCount, 1);
	}
	
	/**
	 * 保存した位置より前に戻してから新しい操作を加えると，保存した状態には戻れないので，
	 * 最初まで取り消しても保存が必要な状態のままである．
	 */
	public void testDirtyAfterSavedPointDiscarded() {
		// Trace: execute "saved", setSaved, undo back to null (dirty), execute "other", which
		// drops the redo entry that led to the saved state, then undo back to null; the text
		// equals the initial value but the list must still report dirty.
		OperationList manager = new OperationList();
		TestModel target = new TestModel();
		manager.execute(new ChangeTextOperation(target, "saved"));
		manager.setSaved();
		manager.undo();
		assertTrue(manager.isDirty());
		manager.execute(new ChangeTextOperation(target, "other"));
		manager.undo();
		assertEquals(null, target.getText());
		assertTrue(manager.isDirty());
	}
	
	/**
	 * getValue and setValue let ChangeValueOperation read and write the model's text, and the
	 * string passed to super is the operation's name; dispose only counts calls so the tests can
	 * check that each operation is disposed once.
	 */
	private class ChangeTextOperation extends ChangeValueOperation<TestModel, String> {
		public int disposeCount = 0;
		public ChangeTextOperation(TestModel model, String newText) {
			super("文字列の編集", model, newText);
		}

		@Override
		public void dispose() {
			disposeCount ++;
		}

		@Override
		protected String getValue(TestModel model) {
			return model.getText();
		}

		@Override
		protected void setValue(TestModel model, String value) {
			model.setText(value);
		}
	}

	/**
	 * Minimal model whose text starts as null, giving undo a known value to return to.
	 */
	private class TestModel {
		private String text;

		public String getText() {
			return this.text;
		}
		
		public void setText(String text) {
			this.text = text;
		}
	}
}

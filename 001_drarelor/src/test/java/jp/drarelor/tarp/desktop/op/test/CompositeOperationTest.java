/*
 * Tests for CompositeOperation, which groups child operations so that an OperationList treats them
 * as one history step. Two tests build a composite from a list and from an array of a text edit
 * and a count edit, then step through execute, undo, redo, undo and reset, checking both model
 * fields, the list's flags and each child's dispose counter. Without an explicit name the
 * composite is expected to report the name both children share; the array form takes its name as
 * an argument. A third test repeats a composite holding a repeatable child and checks that undo
 * and dispose still behave per instance.
 */
package jp.drarelor.tarp.desktop.op.test;

import java.util.ArrayList;

import jp.drarelor.tarp.desktop.op.ChangeValueOperation;
import jp.drarelor.tarp.desktop.op.CompositeOperation;
import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.tarp.desktop.op.OperationList;

import junit.framework.TestCase;

public class CompositeOperationTest extends TestCase {

	public void testSimpleDoList() {
		OperationList manager = new OperationList();
		assertEquals(manager.canUndo(), false);
		assertEquals(manager.canRedo(), false);
		assertEquals(manager.canRepeat(), false);
		
		TestModel target = new TestModel();
		assertEquals(target.getText(), null);
		assertEquals(target.getCount(), 0);
		
		// Children are passed as an ArrayList of Operation, and the composite is built only after
		// both are added.
		ArrayList<Operation> ops = new ArrayList<>();
		
		ChangeTextOperation opa = new ChangeTextOperation(target, "test");
		assertEquals(opa.canRepeat(), false);
		assertEquals(opa.disposeCount, 0);
		ops.add(opa);
		
		ChangeCountOperation opb = new ChangeCountOperation(target, 123);
		assertEquals(opb.canRepeat(), false);
		assertEquals(opb.disposeCount, 0);
		ops.add(opb);
				
		// No name is given here; the assertion expects "文字列の編集", the name both children carry.
		CompositeOperation op1 = new CompositeOperation(ops);
		assertEquals(op1.getName(), "文字列の編集");
		
		// One execute applies both children: text becomes "test" and count becomes 123.
		manager.execute(op1);
		assertEquals(target.getText(), "test");
		assertEquals(target.getCount(), 123);
		assertEquals(manager.canUndo(), true);
		assertEquals(manager.canRedo(), false);
		assertEquals(manager.canRepeat(), false);
		assertEquals(opa.disposeCount, 0);
		assertEquals(opb.disposeCount, 0);
		
		// A single undo reverts both children, text to null and count to 0, and leaves exactly one
		// redo step, showing the composite is one history entry.
		manager.undo();
		assertEquals(target.getText(), null);
		assertEquals(target.getCount(), 0);
		assertEquals(manager.canUndo(), false);
		assertEquals(manager.canRedo(), true);
		assertEquals(manager.canRepeat(), false);
		assertEquals(opa.disposeCount, 0);
		assertEquals(opb.disposeCount, 0);
		
		manager.redo();
		assertEquals(target.getText(), "test");
		assertEquals(target.getCount(), 123);
		assertEquals(manager.canUndo(), true);
		assertEquals(manager.canRedo(), false);
		assertEquals(manager.canRepeat(), false);
		assertEquals(opa.disposeCount, 0);
		assertEquals(opb.disposeCount, 0);
		
		manager.undo();
		assertEquals(target.getText(), null);
		assertEquals(target.getCount(), 0);
		assertEquals(manager.canUndo(), false);
		assertEquals(manager.canRedo(), true);
		assertEquals(manager.canRepeat(), false);
		assertEquals(opa.disposeCount, 0);
		assertEquals(opb.disposeCount, 0);
		
		// reset(true) reaches the composite's children: each counter goes from 0 to 1, and neither
		// is disposed twice.
		manager.reset(true);
		assertEquals(manager.canUndo(), false);
		assertEquals(manager.canRedo(), false);
		assertEquals(manager.canRepeat(), false);
		assertEquals(opa.disposeCount, 1);
		assertEquals(opb.disposeCount, 1);
	}
	
	public void testSimpleDoArr() {
		OperationList manager = new OperationList();
		assertEquals(manager.canUndo(), false);
		assertEquals(manager.canRedo(), false);
		assertEquals(manager.canRepeat(), false);
		
		TestModel target = new TestModel();
		assertEquals(target.getText(), null);
		assertEquals(target.getCount(), 0);
		
		ChangeTextOperation opa = new ChangeTextOperation(target, "test");
		ChangeCountOperation opb = new ChangeCountOperation(target, 123);
		assertEquals(opa.canRepeat(), false);
		assertEquals(opb.canRepeat(), false);
		assertEquals(opa.disposeCount, 0);
		assertEquals(opb.disposeCount, 0);
				
		// With the array constructor the explicit name is what getName returns, not the children's
		// shared name.
		CompositeOperation op1 = new CompositeOperation("サンプル操作", new Operation[]{opa, opb});
		assertEquals(op1.getName(), "サンプル操作");
		
		manager.execute(op1);
		assertEquals(target.getText(), "test");
		assertEquals(target.getCount(), 123);
		assertEquals(manager.canUndo(), true);
		assertEquals(manager.canRedo(), false);
		assertEquals(manager.canRepeat(), false);
		assertEquals(opa.disposeCount, 0);
		assertEquals(opb.disposeCount, 0);
		
		manager.undo();
		assertEquals(target.getText(), null);
		assertEquals(target.getCount(), 0);
		assertEquals(manager.canUndo(), false);
		assertEquals(manager.canRedo(), true);
		assertEquals(manager.canRepeat(), false);
		assertEquals(opa.disposeCount, 0);
		assertEquals(opb.disposeCount, 0);
		
		manager.redo();
		assertEquals(target.getText(), "test");
		assertEquals(target.getCount(), 123);
		assertEquals(manager.canUndo(), true);
		assertEquals(manager.canRedo(), false);
		assertEquals(manager.canRepeat(), false);
		assertEquals(opa.disposeCount, 0);
		assertEquals(opb.disposeCount, 0);
		
		manager.undo();
		assertEquals(target.getText(), null);
		assertEquals(target.getCount(), 0);
		assertEquals(manager.canUndo(), false);
		assertEquals(manager.canRedo(), true);
		assertEquals(manager.canRepeat(), false);
		assertEquals(opa.disposeCount, 0);
		assertEquals(opb.disposeCount, 0);
		
		manager.reset(true);
		assertEquals(manager.canUndo(), false);
		assertEquals(manager.canRedo(), false);
		assertEquals(manager.canRepeat(), false);
		assertEquals(opa.disposeCount, 1);
		assertEquals(opb.disposeCount, 1);
	}
	
	/**
	 * 繰り返しで加えたコピーは子の操作も複製するので，元の操作の取り消しは元の値に戻し，
	 * 破棄はそれぞれの子に一度ずつ行われる．
	 */
	public void testRepeatCopiesChildren() {
		// Trace: execute sets text from null to "test", repeat adds a second composite entry, two
		// undos unwind the repeated entry and then the original; the final null shows the original
		// child still holds the value from before its own execute.
		OperationList manager = new OperationList();
		TestModel target = new TestModel();
		RepeatableTextOperation child = new RepeatableTextOperation(target, "test");
		manager.execute(new CompositeOperation("サンプル操作", new Operation[]{child}));
		// Repeat is expected to be available here because the only child returns true from
		// canRepeat.
		manager.repeat();
		manager.undo();
		manager.undo();
		assertEquals(null, target.getText());
		
		manager.reset(true);
		// Although two composite entries were in history, this child instance is disposed exactly
		// once.
		assertEquals(1, child.disposeCount);
	}
	
	/**
	 * Repeatable variant that keeps its model and text so createCopy can build a fresh instance
	 * with the same target and value, giving the copy its own dispose counter.
	 */
	private class RepeatableTextOperation extends ChangeTextOperation {
		private TestModel model;
		private String newText;
		public RepeatableTextOperation(TestModel model, String newText) {
			super(model, newText);
			this.model = model;
			this.newText = newText;
		}

		@Override
		public boolean canRepeat() {
			return true;
		}

		@Override
		public Operation createCopy() {
			return new RepeatableTextOperation(model, newText);
		}
	}
	
	/**
	 * Text edit used as a child: reads and writes the model's text and counts dispose calls.
	 */
	private class ChangeTextOperation extends ChangeValueOperation<TestModel, String> {
		public int disposeCount;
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
	 * Count edit that moves TestModel's int count through Integer; the value read before execute
	 * is 0, which undo must restore as the tests assert.
	 */
	private class ChangeCountOperation extends ChangeValueOperation<TestModel, Integer> {
		public int disposeCount;
		public ChangeCountOperation(TestModel model, int newCount) {
			super("文字列の編集", model, newCount);
		}

		@Override
		public void dispose() {
			disposeCount ++;
		}

		@Override
		protected Integer getValue(TestModel model) {
			return model.getCount();
		}

		@Override
		protected void setValue(TestModel model, Integer value) {
			model.setCount(value);
		}
	}

	/**
	 * Minimal model whose text starts as null and count as 0, the values each undo is expected to
	 * restore.
	 */
	private class TestModel {
		private String text;
		private int count;

		public String getText() {
			return this.text;
		}
		
		public void setText(String text) {
			this.text = text;
		}

		public int getCount() {
			return this.count;
		}
		
		public void setCount(int count) {
			this.count = count;
		}
	}
}

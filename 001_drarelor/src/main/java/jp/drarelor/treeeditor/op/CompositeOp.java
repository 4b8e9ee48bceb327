/*
 * Operation that grows while it runs: each added operation is executed at once and then kept, redo
 * replays them in the order added, undo walks them backwards, and dispose releases and forgets
 * them.
 */
package jp.drarelor.treeeditor.op;

import java.util.ArrayList;

import jp.drarelor.tarp.desktop.op.AbstractOperation;
import jp.drarelor.tarp.desktop.op.Operation;

/**
 * 
 * 実行しながら操作を積み上げる複合操作。
 * 
 * <p>アンドゥは積み上げた順の逆に行う。</p>
 *
 */
public class CompositeOp extends AbstractOperation {

	private ArrayList<Operation> ops;
	
	public CompositeOp(String name) {
		super(name);
		
		ops = new ArrayList<Operation>();
	}
	
	/**
	 * 
	 * 操作を実行して積み上げる。
	 * 
	 * @param op 操作
	 */
	public void executeAndAddOperation(Operation op) {
		if (op == null) {
			throw new IllegalArgumentException();
		}
		
		// Executed before being stored, so an operation that throws is never kept.
		op.executeDo();
		ops.add(op);
	}
	
	/**
	 * 
	 * 操作が一つも無いかを返す。
	 * 
	 * @return 無い場合はtrue
	 */
	public boolean isEmpty() {
		return ops.isEmpty();
	}

	public void executeDo() {
		for (int i = 0; i < ops.size(); i++) {
			ops.get(i).executeDo();
		}
	}

	public void executeUndo() {
		// Order matters when ops touch one value: after text "a"→"b"→"c", undoing forward would
		// end at "b", reverse ends at "a".
		for (int i = ops.size() - 1; i >= 0; i--) {
			ops.get(i).executeUndo();
		}
	}
	
	public void dispose() {
		for (int i = 0; i < ops.size(); i++) {
			ops.get(i).dispose();
		}
		ops.clear();
	}
}

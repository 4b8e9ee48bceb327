package jp.drarelor.tarp.desktop.op;

/**
 * アンドゥ／リドゥができる処理の履歴を管理するリスト．
 * <p>
 * このクラスは，処理（アンドゥ／リドゥできる処理）を {@link Operation} というインターフェイスで抽象化し，
 * {@link Operation} 型の値をリストに並べて処理の履歴を管理する．
 * 複数の処理は {@link CompositeOperation} によってひとつにまとめることができる．
 * <p>
 * 内部には current という変数をもち，アンドゥのたびにこの値が1づつ減り，リドゥのたびに1づつ増える．
 * リストに新しい処理が加えられると current が +1 される．アンドゥが行われると current が -1 され，
 * current の値が指し示す {@link Operation} に対してそのアンドゥ処理が行われる．
 * リドゥならば current の値が指し示す {@link Operation} に対してそのリドゥ処理が行われ，その後に current が +1 される．
 * アンドゥされた状態で処理が追加されると，current 以降の処理は破棄される．
 * <p>
 * {@link #execute(Operation)} メソッドを利用すると処理を実際に実行してリストに加えることができる．
 * 実行済みの処理は {@link #addExecuted(Operation)} で加える．
 * <p>
 * アンドゥ／リドゥのリスト長はコンストラクタで指定でき，デフォルトは 100 である．リストに追加された処理が最大個になると，
 * 最も古い処理がひとつ破棄される．
 * <p>
 * 状態が変化するたびに {@link OperationListListener} が呼び出される．
 * リスナーは {@link #addOperationListListener(OperationListListener)}／{@link #removeOperationListListener(OperationListListener)} で登録，解除できる．
 * @see Operation
 * @see OperationListListener
 */
public class OperationList
{
	/**
	 * アンドゥ／リドゥリストの長さのデフォルトの値．
	 */
	public static final int DEFAULT_MAX = 100;

	private int max;
	private java.util.ArrayList<Operation> ops;
	private java.util.ArrayList<OperationListListener> listeners;
	/**
	 * Rule: 0 <= current <= ops.size(). ops[0..current) are done, and ops[current..) are undone
	 * and can be redone.
	 */
	private int current;
	/**
	 * The value of current at the last setSaved. The list is dirty whenever current differs from
	 * it. A negative value means the saved state can no longer be reached.
	 */
	private int savedCount;
	
	/**
	 * Cached values let refresh notify listeners only for properties that actually changed.
	 */
	private boolean lastDirty;
	private boolean lastCanUndo;
	private boolean lastCanRedo;
	private boolean lastCanRepeat;
	private String lastUndoName;
	private String lastRedoName;
	private String lastRepeatName;
	
	// false の場合，操作はリストに追加されない
	private boolean enableUndo;
	
	/**
	 * アンドゥ／リドゥリストの長さを最大 {@code 100} でインスタンスをつくる．
	 */
	public OperationList()
	{
		this(DEFAULT_MAX);
	}
	
	/**
	 * アンドゥ／リドゥリストの長さを指定してインスタンスをつくる．
	 * @param max アンドゥ／リドゥリストの長さ
	 */
	public OperationList(final int max)
	{
		this.max = max;
		this.current = 0;
		this.savedCount = 0;
		this.ops = new java.util.ArrayList<Operation>();
		this.listeners = new java.util.ArrayList<OperationListListener>();
		this.lastDirty = false;
		this.lastCanUndo = false;
		this.lastCanRedo = false;
		this.lastCanRepeat = false;
		this.lastUndoName = null;
		this.lastRedoName = null;
		this.lastRepeatName = null;
		this.enableUndo = true;
	}
	
	/**
	 * このクラスの変化を受け取るためのリスナーを登録する．
	 * @param l リスナー
	 * @exception IllegalArgumentException l が {@code null} の場合
	 */
	public synchronized void addOperationListListener(final OperationListListener l)
	{
		if (l == null) {
			throw new IllegalArgumentException();
		}
		listeners.add(l);
	}

	/**
	 * このクラスの変化を受け取るためのリスナーを削除する．
	 * @param l リスナー
	 * @exception IllegalArgumentException l が {@code null} の場合
	 */
	public synchronized void removeOperationListListener(final OperationListListener l)
	{
		if (l == null) {
			throw new IllegalArgumentException();
		}
		listeners.remove(l);
	}
	
	/**
	 * 保持しているすべての {@link Operation} をリストから削除し， dispose する．
	 */
	public synchronized void dispose()
	{
		removeAllOps();
	}
	
	/**
	 * {@link Operation} を実行してリストに加える．
	 * <p>
	 * このメソッドは {@link Operation#executeDo()} を呼び出し，
	 * その後に操作をリストに加える．
	 * 処理の実行をリストの管理以外の方法で行いたい場合，{@link #addExecuted(Operation)} メソッドを使うとその処理を
	 * アンドゥ／リドゥのリストに加えることができる．
	 * @param op 操作
	 */
	public void execute(final Operation op)
	{
		// executeDo runs outside the list's lock and before add, so an exception from it leaves
		// the list unchanged.
		op.executeDo();
		add(op);
	}
	
	/**
	 * リストにすでに実行済み（アンドゥ／リドゥされていない）状態の {@link Operation} を登録する．
	 * @param op 実行済みの操作
	 */
	public void addExecuted(final Operation op)
	{
		add(op);
	}
	
	/**
	 * リストに加えられた処理を取り消す（アンドゥする）ことができるかどうかを調べる．
	 * <p>
	 * リストにひとつも処理が加えられていない場合，アンドゥできず false が返る．
	 * 現在の位置がリストの最初にある場合も false が返る．
	 * @return アンドゥ可能な場合 {@code true}，できない場合は {@code false}
	 */
	public synchronized boolean canUndo()
	{
		if (ops.size() <= 0) {
			return false;
		}
		
		if (current <= 0) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * リストに加えられた処理の、現在の処理位置にある {@link Operation} をアンドゥする．
	 * <p>
	 * 処理をアンドゥできない場合，このメソッドは何もしない．
	 * @see #canUndo()
	 */
	public void undo()
	{
		Operation op = getUndoOperation();
		if (op == null) return;
		// getUndoOperation has already moved current and notified listeners before executeUndo
		// runs.
		op.executeUndo();
	}
	
	/**
	 * リストに加えられた処理をもういちど繰り返すことができるかどうかを調べる．
	 * <p>
	 * リストにひとつも処理が加えられていない場合，繰り返しできず false が返る．
	 * 現在の位置がリストの最後にない場合やリストの最後の処理の
	 * {@link Operation#canRepeat()} が {@code true} を返さない場合も false が返る．
	 * @return 繰り返し可能な場合 {@code true}，できない場合は {@code false}
	 */
	public synchronized boolean canRepeat()
	{
		if (ops.size() <= 0) {
			return false;
		}
		
		if (current < ops.size()) {
			return false;
		}
		Operation tail = ops.get(ops.size() - 1);
		return tail.canRepeat();
	}

	/**
	 * リストに加えられた処理を、現在の処理位置のひとつ次にあるものをやり直す（リドゥする）ことができるかどうかを調べる．
	 * <p>
	 * 処理をリドゥできない場合も false が返る．
	 * @return リドゥ可能な場合 {@code true}，できない場合は {@code false}
	 */
	public synchronized boolean canRedo()
	{
		if (ops.size() <= 0) {
			return false;
		}
		
		if (current < ops.size()) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * リストに加えられた処理の、現在の処理位置の次にある {@link Operation} をやり直す（リドゥする）．
	 * <p>
	 * 処理をリドゥできない場合，このメソッドは何もしない．
	 * @see #canRedo()
	 */
	public void redo()
	{
		Operation op = getRedoOperation();
		if (op == null) return;
		// current has already moved past this op, and listeners have been notified, before
		// executeDo runs.
		op.executeDo();
	}
	
	/**
	 * リストの最後の処理のコピーをリストに追加して実行する．
	 * <p>
	 * 繰り返しできない場合，このメソッドは何もしない．
	 * @see #canRepeat()
	 */
	public void repeat()
	{
		Operation op = getRepeatOperation();
		if (op == null) return;
		// The copy is added and listeners are notified before it executes.
		op.executeDo();
	}
	
	/**
	 * アンドゥ／リドゥ履歴をすべて破棄し，アンドゥの有効／無効を設定する．
	 * @param enableUndo アンドゥ／リドゥの有効／無効
	 */
	public synchronized void reset(final boolean enableUndo)
	{
		this.enableUndo = enableUndo;
		// current is zeroed before removeAllOps, so its refresh sees current == savedCount == 0
		// and reports the list clean.
		this.current = 0;
		removeAllOps();
	}
	
	/**
	 * 実行されている処理を保存したという状態にする．
	 * @see #isDirty()
	 */
	public synchronized void setSaved()
	{
		this.savedCount = current;
		refresh();
	}
	
	/**
	 * 現在の状態が {@link #setSaved()} を呼び出した時の状態と異なるかを調べる．
	 * @return 前回の保存状態から現在まで状態が変化している場合 {@code true}（保存必要な状態）<br>
	 *         変化していない場合は {@code false}（保存は不要）
	 */
	public synchronized boolean isDirty()
	{
		if (current != savedCount) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * アンドゥ可能に登録されている {@link Operation} の名前を取得する．
	 * @return アンドゥする {@link Operation} の名前<br>
	 *         アンドゥできない場合は {@code null}
	 * @see Operation#getName()
	 */
	public synchronized String getUndoName()
	{
		if (canUndo() == false) {
			return null;
		}
		
		if (current > 0 && (current - 1) < ops.size())
		{
			Operation op = ops.get(current - 1);
			return op.getName();
		}
		else
		{
			return null;
		}
	}

	/**
	 * リドゥ可能に登録されている {@link Operation} の名前を取得する．
	 * @return リドゥする {@link Operation} の名前<br>
	 *         リドゥできない場合は {@code null}
	 * @see Operation#getName()
	 */
	public synchronized String getRedoName()
	{
		if (canRedo() == false) {
			return null;
		}
		
		if (current < ops.size())
		{
			Operation op = ops.get(current);
			return op.getName();
		}
		else
		{
			return null;
		}
	}

	/**
	 * 繰り返し可能に登録されている {@link Operation} の名前を取得する．
	 * @return 繰り返し実行する {@link Operation} の名前<br>
	 *         繰り返しできない場合は {@code null}
	 * @see Operation#getName()
	 */
	public synchronized String getRepeatName()
	{
		if (canRepeat() == false) {
			return null;
		}
		
		if (ops.size() > 0)
		{
			Operation op = ops.get(ops.size() - 1);
			return op.getName();
		}
		else
		{
			return null;
		}
	}

	/**
	 * リストの先頭から指定した個数の {@link Operation} をリストから削除し， dispose する．
	 * <p>
	 * 指定した数以上の保持する {@link Operation} がある場合は，指定の個数のみ削除され，
	 * 後はそのまま維持される．
	 * @param count 削除個数
	 * @return 実際に削除された個数．指定した値以下になる．
	 *         {@code count} の数が0以下なら 0
	 */
	public synchronized int removeOps(final int count)
	{
		int removedCount = 0;
		for (int i = 0; i < count && ops.size() > 0; ++i)
		{
			Operation removed = ops.remove(0);
			removed.dispose();
			
			// Removing from the front shifts indices, so both counters drop by one per op. current
			// is then clamped at 0, and a saved point that was removed becomes -1, which current
			// never reaches. Example: current 3, savedCount 1, removeOps(2) leaves current 1,
			// savedCount -1. A count of 0 or less removes nothing.
			--current;
			--savedCount;
			++removedCount;
		}
		
		if (current < 0) current = 0;
		if (savedCount < 0) savedCount = -1;
		
		refresh();
		return removedCount;
	}

	private synchronized Operation add(final Operation op)
	{
		// With undo disabled the op is not stored, current does not move and no listener is
		// notified.
		if (enableUndo == false) {
			return op;
		}
		
		if (current < ops.size())
		{
			// Adding after an undo discards the redo tail from the end down to current. If the
			// saved point was in that tail, savedCount becomes -1 and the list stays dirty.
			// Example: size 5, current 2, savedCount 4 removes indices 4, 3 and 2, sets savedCount
			// to -1, then current becomes 3.
			for (int i = ops.size() - 1; i >= current; --i)
			{
				Operation removed = ops.remove(i);
				removed.dispose();
				if (i < savedCount) savedCount = -1;
			}
			
			ops.add(op);
		}
		else
		{
			// The cap is only checked here, because after truncation the size equals current,
			// which is already below max. At the cap the oldest op is dropped and both counters
			// shift down. A saved point that falls off leaves savedCount negative, so the list
			// stays dirty until setSaved. Example: max 100, current 100, savedCount 0 ends with
			// current 100, savedCount -1.
			if (max <= ops.size())
			{
				Operation removed = ops.remove(0);
				removed.dispose();
				--current;
				--savedCount;
			}
			ops.add(op);
		}
		
		++current;
		refresh();
		return op;
	}
	
	private synchronized Operation getUndoOperation()
	{
		if (ops.size() <= 0) {
			return null;
		}
		
		if (current <= 0) {
			return null;
		}
		
		--current;
		// current must never exceed ops.size(); this guards that rule.
		if (current >= ops.size()) {
			throw new IllegalStateException();
		}
		refresh();
		return ops.get(current);
	}

	private synchronized Operation getRedoOperation()
	{
		if (ops.size() <= 0) {
			return null;
		}
		
		if (current < ops.size())
		{
			Operation op = ops.get(current);
			++current;
			refresh();
			return op;
		}
		else
		{
			return null;
		}
	}
	
	private synchronized Operation getRepeatOperation()
	{
		if (ops.size() <= 0) {
			return null;
		}
		
		if (current < ops.size()) {
			return null;
		}
		
		Operation op = ops.get(ops.size() - 1);
		if (op.canRepeat() == false) {
			return null;
		}

		// current equals ops.size() here, so add takes the capped branch, not truncation.
		return add(op.createCopy());
	}

	private void removeAllOps()
	{
		for (int i = ops.size() - 1; i >= 0; --i)
		{
			Operation removed = ops.remove(i);
			removed.dispose();
		}
		this.ops.clear();
		this.savedCount = 0;
		refresh();
	}

	private void refresh()
	{
		// Properties are checked in a fixed order, and listeners get one call per changed property
		// in that order.
		boolean currentDirty = isDirty();
		if (currentDirty != lastDirty)
		{
			lastDirty = currentDirty;
			firePropertyChanged(OperationListListener.PROP_DIRTY);
		}
		
		boolean currentCanUndo = canUndo();
		if (currentCanUndo != lastCanUndo)
		{
			lastCanUndo = currentCanUndo;
			firePropertyChanged(OperationListListener.PROP_CAN_UNDO);
		}

		boolean currentCanRedo = canRedo();
		if (currentCanRedo != lastCanRedo)
		{
			lastCanRedo = currentCanRedo;
			firePropertyChanged(OperationListListener.PROP_CAN_REDO);
		}

		boolean currentCanRepeat = canRepeat();
		if (currentCanRepeat != lastCanRepeat)
		{
			lastCanRepeat = currentCanRepeat;
			firePropertyChanged(OperationListListener.PROP_CAN_REPEAT);
		}

		String currentUndoName = getUndoName();
		if (!equals(lastUndoName, currentUndoName))
		{
			this.lastUndoName = currentUndoName;
			firePropertyChanged(OperationListListener.PROP_UNDO_NAME);
		}

		String currentRedoName = getRedoName();
		if (!equals(lastRedoName, currentRedoName))
		{
			this.lastRedoName = currentRedoName;
			firePropertyChanged(OperationListListener.PROP_REDO_NAME);
		}

		String currentRepeatName = getRepeatName();
		if (!equals(lastRepeatName, currentRepeatName))
		{
			this.lastRepeatName = currentRepeatName;
			firePropertyChanged(OperationListListener.PROP_REPEAT_NAME);
		}
	}
	
	private boolean equals(final String s1, final String s2)
	{
		if (s1 == null && s2 == null)
		{
			return true;
		}
		else if (s1 != null && s2 != null)
		{
			return s1.equals(s2);
		}
		else
		{
			return false;
		}
	}
	
	private void firePropertyChanged(final int prop)
	{
		// Listeners run on the calling thread, inside the list's lock when reached from a
		// synchronized method.
		for (int i = 0; i < listeners.size(); ++i)
		{
			OperationListListener l = listeners.get(i);
			l.propertyChanged(this, prop);
		}
	}
}

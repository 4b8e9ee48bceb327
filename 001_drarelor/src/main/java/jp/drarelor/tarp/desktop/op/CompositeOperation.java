package jp.drarelor.tarp.desktop.op;

/**
 * 複数の操作をまとめて行う {@link Operation} の実装クラス．
 * @see OperationList
 */
public class CompositeOperation extends AbstractOperation
{
	private Operation[] ops;

	/**
	 * {@link Operation} を配列で受け取り {@link CompositeOperation} を生成する．
	 * @param name 操作名
	 * @param ops 複数の操作
	 * @exception IllegalArgumentException ops が {@code null} の場合
	 */
	public CompositeOperation(final String name, final Operation[] ops)
	{
		super(name);
		if (ops == null) {
			throw new IllegalArgumentException();
		}
		this.ops = ops;
	}

	/**
	 * {@link Operation} を List で受け取り {@link CompositeOperation} を生成する．
	 * @param name 操作名
	 * @param ops 複数の操作
	 */
	public CompositeOperation(final String name, final java.util.List<Operation> ops)
	{
		this(name, ops.toArray(new Operation[0]));
	}

	/**
	 * {@link Operation} を配列で受け取り {@link CompositeOperation} を生成する．
	 * 第一の操作の名前を操作名とする．
	 * @param ops 複数の操作
	 */
	public CompositeOperation(final Operation[] ops)
	{
		// Needs at least one element. An empty array throws ArrayIndexOutOfBoundsException, and a
		// null array throws NullPointerException before the null check is reached.
		this(ops[0].getName(), ops);
	}

	/**
	 * {@link Operation} を List で受け取り {@link CompositeOperation} を生成する．
	 * 第一の操作の名前を操作名とする．
	 * @param ops 複数の操作
	 */
	public CompositeOperation(final java.util.List<Operation> ops)
	{
		this(ops.get(0).getName(), ops);
	}

	@Override
	public void dispose()
	{
		for (int i = 0; i < ops.length; ++i)
		{
			Operation op = ops[i];
			op.dispose();
			// Entries are nulled, so the composite cannot be executed after dispose.
			ops[i] = null;
		}
	}
	
	@Override
	public boolean canRepeat()
	{
		// An empty composite counts as repeatable.
		for (int i = 0; i < ops.length; ++i)
		{
			Operation op = ops[i];
			if (op.canRepeat() == false)
			{
				return false;
			}
		}
		return true;
	}
	
	@Override
	public Operation createCopy()
	{
		java.util.ArrayList<Operation> newList = new java.util.ArrayList<Operation>();
		for (int i = 0; i < ops.length; ++i)
		{
			Operation op = ops[i];
			// Each child is copied too, so the copy records its own old values.
			newList.add(op.createCopy());
		}
		return new CompositeOperation(getName(), newList.toArray(new Operation[0]));
	}
	
	@Override
	public void executeDo()
	{
		for (int i = 0; i < ops.length; ++i)
		{
			Operation op = ops[i];
			op.executeDo();
		}
	}

	@Override
	public void executeUndo()
	{
		// Children are undone in reverse order, so each one undoes against the state it left
		// behind.
		for (int i = ops.length - 1; i >= 0; --i)
		{
			Operation op = ops[i];
			op.executeUndo();
		}
	}
}

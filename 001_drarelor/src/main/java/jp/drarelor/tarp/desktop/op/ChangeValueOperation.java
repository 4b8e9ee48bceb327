package jp.drarelor.tarp.desktop.op;

/**
 * Bean値を変更する {@link Operation} の抽象実装クラス．
 * @see OperationList
 */
public abstract class ChangeValueOperation<M, V> extends AbstractOperation
{
	private M model;
	private V oldValue;
	private V presetOldValue;
	private V newValue;
	
	/**
	 * Bean，新しい値，古い値を指定してインスタンスを生成する．
	 * @param name 操作名
	 * @param model Bean
	 * @param newValue 新しい値
	 * @param oldValue 上書きされる値
	 */
	public ChangeValueOperation(final String name, final M model, final V newValue, final V oldValue)
	{
		super(name);
		this.model = model;
		this.newValue = newValue;
		this.oldValue = null;
		this.presetOldValue = oldValue;
	}

	/**
	 * Bean，新しい値を指定してインスタンスを生成する．
	 * このコンストラクタを使用する場合，
	 * 実行前の現在の値が変更前の値とみなされる．
	 * @param name 操作名
	 * @param model Bean
	 * @param newValue 新しい値
	 */
	public ChangeValueOperation(final String name, final M model, final V newValue)
	{
		super(name);
		this.model = model;
		this.newValue = newValue;
		this.oldValue = null;
		this.presetOldValue = null;
	}

	/**
	 * Bean，新しい値，古い値を指定してインスタンスを生成する．
	 * @param model Bean
	 * @param newValue 新しい値
	 * @param oldValue 上書きされる値
	 */
	public ChangeValueOperation(final M model, final V newValue, final V oldValue)
	{
		this("", model, newValue, oldValue);
	}

	/**
	 * Bean，新しい値を指定してインスタンスを生成する．
	 * このコンストラクタを使用する場合，
	 * 実行前の現在の値が変更前の値とみなされる．
	 * @param model Bean
	 * @param newValue 新しい値
	 */
	public ChangeValueOperation(final M model, final V newValue)
	{
		this("", model, newValue);
	}
	
	@Override
	public void executeDo()
	{
		// The old value is read again on every executeDo, so a redo records the value present at
		// that moment.
		oldValue = getValue(model);
		
		// 変更後の値と変更前の値がすでに等しいときは操作しない
		if (equals(oldValue, newValue)) {
			return;
		}
		
		setValue(model, newValue);
	}

	@Override
	public void executeUndo()
	{
		final V currentValue = getValue(model);
		V undoValue = oldValue;
		
		// A preset old value takes precedence over the recorded one. A null preset cannot be told
		// apart from no preset, so it falls back to the recorded value.
		if (presetOldValue != null)
		{
			undoValue = presetOldValue;
		}
		
		// 変更前の値と変更後の値がすでに等しいときは操作しない
		if (equals(undoValue, currentValue)) {
			return;
		}
		
		setValue(model, undoValue);
	}
	
	/**
	 * Bean から値を取得する．
	 * @param model Bean
	 * @return 現在の値
	 */
	protected abstract V getValue(M model);
	
	/**
	 * 値を Bean にセットする.
	 * <p>引数 model は，コンストラクター の値と同じものが渡される．
	 * @param model Bean
	 * @param value 新しい値
	 */
	protected abstract void setValue(M model, V value);
	
	/**
	 * Two nulls are equal; a null and a non-null value are not.
	 */
	private boolean equals(final V v1, final V v2) {
		if (v1 == null && v2 == null) {
			return true;
		} else if (v1 != null && v2!= null) {
			return v1.equals(v2);
		} else {
			return false;
		}
	}
}

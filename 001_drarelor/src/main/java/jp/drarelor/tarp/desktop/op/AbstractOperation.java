/*
 * Base for Operation implementations: it holds a name, does nothing on dispose, and reports that
 * it cannot repeat. The no-argument constructor gives an empty name.
 */
package jp.drarelor.tarp.desktop.op;

/**
 * {@link Operation} の抽象実装クラス．
 * @see OperationList
 */
public abstract class AbstractOperation implements Operation
{
	private String name;
	
	public AbstractOperation(final String name)
	{
		this.name = name;
	}
	
	public AbstractOperation()
	{
		this("");
	}
	
	@Override
	public void dispose()
	{
		// do nothing
	}
	
	@Override
	public String getName()
	{
		return name;
	}
	
	@Override
	public boolean canRepeat()
	{
		return false;
	}
	
	@Override
	public Operation createCopy()
	{
		// Matches canRepeat returning false, since Operation requires this exception when the
		// operation is not repeatable.
		throw new UnsupportedOperationException();
	}
}

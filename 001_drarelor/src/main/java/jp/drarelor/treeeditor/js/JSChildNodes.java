/*
 * Presents a child list to Rhino scripts as an array-like object. Scripts can index it, read
 * length, call item(i) and iterate it through __iterator__, and every value is read through the
 * abstract getLength and item that subclasses supply. Valid indices and those three names are
 * reported as present and read-only, and any other lookup falls back to ScriptableObject's own
 * properties. item and __iterator__ are found by name through reflection and wrapped as Rhino
 * functions bound to this list.
 */
package jp.drarelor.treeeditor.js;

import java.lang.reflect.Method;
import java.util.Iterator;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeIterator;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrapFactory;

/**
 * JSNode用のノードリストクラス
 */
public abstract class JSChildNodes<T> extends ScriptableObject {
	private static final long serialVersionUID = 1L;

	/**
	 * Used to fetch Rhino's StopIteration object and as the scope for wrapping the iterator.
	 */
	private Scriptable scope;
	
	/**
	 * Reads getLength at each step, so changes to the list during a loop are seen; next past the
	 * end throws StopIteration, which is how Rhino ends a loop over __iterator__.
	 */
	private class IteratorImpl implements Iterator<T> {
		private int index;

		public IteratorImpl() {
			index = 0;
		}

		public boolean hasNext() {
			if (index < getLength()) return true;
			return false;
		}

		public T next() {
			if (index >= getLength()) throw new JavaScriptException(NativeIterator.getStopIterationObject(scope),
					null, 0);

			T obj = item(index);
			index++;

			return obj;
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	public JSChildNodes(Scriptable scope) {
		if (scope == null) throw new IllegalArgumentException();
		
		this.scope = scope;
	}

	@Override
	public Object get(int index, Scriptable start) {
		// Indices outside 0..length-1 go to ScriptableObject, which returns NOT_FOUND unless a
		// value was stored there.
		if (index >= 0 && index < getLength()) return item(index);

		return super.get(index, start);
	}

	@Override
	public Object get(String name, Scriptable start) {
		if ("length".equals(name)) {
			return getLength();
		} else if ("item".equals(name)) {
			// A new function object is built on each read of these names.
			return createFunction("item");
		} else if ("__iterator__".equals(name)) {
			return createFunction("getIterator");
		}
		
		return super.get(name, start);
	}
	
	public Object getIterator(boolean keysOnly) {
		// Needs a Context already bound to the current thread, which holds while Rhino is calling
		// this function from a script.
		Context cx = Context.getCurrentContext();
		WrapFactory factory = cx.getWrapFactory();

		return factory.wrapNewObject(cx, scope, new IteratorImpl());
	}
	
	@Override
	public boolean has(int index, Scriptable start) {
		if (has(index)) return true;
	
		return super.has(index, start);
	}

	@Override
	public boolean has(String name, Scriptable start) {
		if (has(name)) return true;
	
		return super.has(name, start);
	}

	@Override
	public int getAttributes(int index) {
		if (has(index)) return READONLY;
	
		return super.getAttributes(index);
	}

	@Override
	public int getAttributes(String name) {
		if (has(name)) return READONLY;
	
		return super.getAttributes(name);
	}

	@Override
	public String getClassName() {
		// The runtime subclass's fully qualified name.
		return this.getClass().getName();
	}
	
	protected abstract int getLength();
	
	protected abstract T item(int index);

	private FunctionObject createFunction(String methodName) {
		if (methodName == null) {
			throw new IllegalArgumentException();
		}

		Method method = getMethod(methodName);
		if (method == null) {
			throw new IllegalArgumentException();
		}

		return new FunctionObject(method.getName(), method, this);
	}

	/**
	 * Searches public methods, inherited ones included, and then those declared on the runtime
	 * class; the first name match wins, and with overloads the order getMethods returns is not
	 * fixed.
	 */
	private Method getMethod(String methodName) {
		if (methodName == null) {
			throw new IllegalArgumentException();
		}

		Method[] methods = this.getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			Method method = methods[i];
			if (method.getName().equals(methodName)) return method;
		}

		methods = this.getClass().getDeclaredMethods();
		for (int i = 0; i < methods.length; i++) {
			Method method = methods[i];
			if (method.getName().equals(methodName)) return method;
		}

		return null;
	}
	
	private boolean has(int index) {
		if (index >= 0 && index < getLength()) return true;
	
		return false;
	}
	
	private boolean has(String name) {
		if ("length".equals(name)) {
			return true;
		} else if ("item".equals(name)) {
			return true;
		} else if ("__iterator__".equals(name)) {
			return true;
		}
		
		return false;
	}
}

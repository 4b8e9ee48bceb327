/*
 * Test listener that logs each styleUpdated call as an Object array, with the event code in slot 0
 * and the call's arguments after it. The four metadata-definition callbacks log nothing. Tests
 * read the log back by position through getEventCount, getEventCode and getEventParams.
 */
package jp.drarelor.treeeditor.test;

import java.util.ArrayList;

import jp.drarelor.treeeditor.MetadataDef;
import jp.drarelor.treeeditor.config.DocumentStyle;
import jp.drarelor.treeeditor.config.DocumentStyleListener;

/**
 * 
 * {@link DocumentStyleListener}のテスト用Observer
 * <p>
 * メソッドの呼び出しが、どのような
 * パラメータで実行されたかを記録する。
 * </p>
 * 
 */
public class DocumentStyleObserver implements DocumentStyleListener {
	
	/** スタイルの変更。*/
	public static final int STYLE_UPDATED = 0;
	
	/**
	 * Events are kept in the order they arrive, so index 0 is the first call.
	 */
	private ArrayList<Object[]> events = new ArrayList<Object[]>();

	public void metadataDefAdded(DocumentStyle style, MetadataDef def) {
	}

	public void metadataDefChanged(DocumentStyle style, MetadataDef def) {
	}

	public void metadataDefRemoved(DocumentStyle style, MetadataDef def) {
	}

	public void metadataDefsUpdated(DocumentStyle style) {
	}

	public void styleUpdated(DocumentStyle style, int prop) {
		// prop is boxed to an Integer here, which is why tests compare it against Integer.valueOf.
		addEvent(STYLE_UPDATED, new Object[] { style, prop });

	}
	
	public int getEventCount() {
		return events.size();
	}
	
	public int getEventCode(int index) {
		return (Integer)events.get(index)[0];
	}
	
	public Object[] getEventParams(int index) {
		Object[] ev = events.get(index);
		// Drops the code slot, so index 0 of the result is the first argument; a styleUpdated
		// event gives [style, prop].
		Object[] ret = new Object[ev.length - 1];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = ev[i + 1];
		}
		
		return ret;
	}
	
	private void addEvent(int eventCode, Object[] objs) {
		if (objs == null) {
			throw new IllegalArgumentException();
		}
		
		Object[] ev = new Object[objs.length + 1];
		// Slot 0 holds a boxed code, which getEventCode casts back to Integer.
		ev[0] = new Integer(eventCode);
		for (int i = 0; i < objs.length; i++) {
			ev[i + 1] = objs[i];
		}
		events.add(ev);
	}
}

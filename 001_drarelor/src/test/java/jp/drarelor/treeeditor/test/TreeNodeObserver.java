/*
 * Records tree node notifications for tests: only property changes are stored, and the other
 * listener callbacks do nothing. Each stored event is an array whose first slot is the event code
 * and whose remaining slots are the callback arguments, kept in arrival order so tests can read
 * count, code and parameters by index.
 */
package jp.drarelor.treeeditor.test;

import java.util.ArrayList;

import jp.drarelor.treeeditor.Metadata;
import jp.drarelor.treeeditor.TreeNode;
import jp.drarelor.treeeditor.TreeNodeListener;

public class TreeNodeObserver implements TreeNodeListener {
	public static final int PROPERTY_CHANGED = 0;

	/**
	 * Slot 0 of each entry is the event code as an Integer, and the later slots are the callback
	 * arguments.
	 */
	private ArrayList<Object[]> events = new ArrayList<Object[]>();

	@Override
	public void childChanged(TreeNode source, int action, TreeNode child) {
	}

	@Override
	public void metadataAdded(TreeNode source, Metadata metadata) {
	}

	@Override
	public void metadataChanged(TreeNode source, Metadata metadata) {
	}

	@Override
	public void metadataRemoved(TreeNode source, Metadata metadata) {
	}

	@Override
	public void metadatasUpdated(TreeNode source) {
	}

	@Override
	public void parentChanged(TreeNode source, TreeNode parent) {
	}

	@Override
	public void propertyChanged(TreeNode source, int prop, Object value) {
		// The stored entry becomes {0, source, prop, value}, with prop autoboxed.
		addEvent(PROPERTY_CHANGED, new Object[]
			{source, prop, value});
	}

	public int getEventCount() {
		return events.size();
	}

	public int getEventCode(int index) {
		return ((Integer) events.get(index)[0]).intValue();
	}

	public Object[] getEventParams(int index) {
		Object[] ev = events.get(index);
		// Drops the code slot, so a four-slot property entry yields three parameters; an
		// out-of-range index throws from the list lookup.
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
		ev[0] = new Integer(eventCode);
		for (int i = 0; i < objs.length; i++) {
			ev[i + 1] = objs[i];
		}
		events.add(ev);
	}

}

/*
 * A TaskStatus whose begin, progress and end do nothing, so a Task can run without reporting
 * progress.
 */
package jp.drarelor.tarp.desktop.ui;

/**
 * 何も通知しないタスクステータスです。
 * 
 */
public class NullTaskStatus implements TaskStatus {
	/**
	 * @see jp.drarelor.tarp.desktop.ui.TaskStatus#begin(java.lang.String, int, boolean)
	 */
	public void begin(String message, int total, boolean indeterminate) {
	}

	/**
	 * @see jp.drarelor.tarp.desktop.ui.TaskStatus#progress()
	 */
	public void progress() {
	}

	/**
	 * @see jp.drarelor.tarp.desktop.ui.TaskStatus#end()
	 */
	public void end() {
	}

	/**
	 * @see jp.drarelor.tarp.desktop.ui.TaskStatus#beginSubTask(java.lang.String, int)
	 */
	public TaskStatus[] beginSubTask(String message, int count) {
		// Returns count separate NullTaskStatus objects so callers can index the array as usual. A
		// count of 0 gives an empty array, and a negative count throws NegativeArraySizeException.
		TaskStatus[] subStatus = new TaskStatus[count];
		for (int i = 0; i < count; i++) {
			subStatus[i] = new NullTaskStatus();
		}
		return subStatus;
	}
}

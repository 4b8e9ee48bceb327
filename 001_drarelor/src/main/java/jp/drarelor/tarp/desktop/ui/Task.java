package jp.drarelor.tarp.desktop.ui;

/**
 * バックグラウンドで実行する処理です。
 * 
 */
public interface Task {
	/**
	 * タスクの名前を返します。
	 * 
	 * @return タスクの名前。
	 */
	public String getName();

	/**
	 * タスクを実行します。
	 * 
	 * @param status 進捗を通知するステータス。
	 */
	public void run(TaskStatus status);
}

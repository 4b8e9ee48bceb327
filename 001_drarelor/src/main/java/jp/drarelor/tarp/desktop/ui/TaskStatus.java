package jp.drarelor.tarp.desktop.ui;

/**
 * タスクの進捗を通知します。
 * 
 */
public interface TaskStatus {
	/**
	 * タスクを開始します。
	 * 
	 * @param message       メッセージ。
	 * @param total         全体のステップ数。
	 * @param indeterminate 進捗が不定の場合はtrue。
	 */
	public void begin(String message, int total, boolean indeterminate);

	/**
	 * 1ステップ進めます。
	 */
	public void progress();

	/**
	 * タスクを終了します。
	 */
	public void end();

	/**
	 * タスクを指定された数のサブタスクに分けて開始します。
	 * 終了時にはこのステータスのend()を呼び出してください。
	 * 
	 * @param message メッセージ。
	 * @param count   サブタスクの数。
	 * @return サブタスクごとのステータス。
	 */
	public TaskStatus[] beginSubTask(String message, int count);
}

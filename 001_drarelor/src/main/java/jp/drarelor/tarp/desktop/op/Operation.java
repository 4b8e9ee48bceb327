package jp.drarelor.tarp.desktop.op;

/**
 * 汎用的な操作を表すインターフェイス．
 * <p>
 * このインターフェイスは，汎用的なアンドゥ／リドゥのしくみである {@link OperationList} と一緒に
 * 使われる．使用者は，アンドゥ／リドゥできる処理をこのインターフェイスを実装するクラスとして
 * 実装し，{@link OperationList} によって管理する．
 * @see OperationList
 */
public interface Operation
{
	/**
	 * 操作に関するリソースを解放する．
	 * <p>
	 * このメソッドは，操作が保持していたデータを解放するために呼び出される．
	 * <p>
	 * 呼び出されるタイミングは，操作が {@link OperationList} から削除されるとき
	 * （{@link OperationList#dispose()} が呼ばれたときや，
	 * アンドゥリストの最大数に達して古いものから削除されるときなど）である．
	 */
	public void dispose();
	
	/**
	 * 操作の名前を取得する．
	 * @return 操作の名前
	 */
	public String getName();
	
	/**
	 * 操作を実行する．
	 * <p>
	 * 使用者はこのメソッドに処理内容を記述する．
	 * {@link OperationList} の {@link OperationList#execute(Operation)} メソッドを使って処理を実行するとき，
	 * {@link OperationList} はこのメソッドを呼び出す．
	 * 
	 * @see OperationList
	 */
	public void executeDo();

	/**
	 * 操作を取り消す（アンドゥする）．
	 * <p>
	 * 使用者はこのメソッドに取り消し内容を記述する．
	 * このメソッドは {@link OperationList} の各種メソッドから適宜呼び出される．
	 * 
	 * @see OperationList
	 */
	public void executeUndo();

	/**
	 * 現在の操作をもういちど繰り返すことができるかを確認する．
	 * <p>
	 * {@link OperationList#repeat()} は，リストの最後にある {@link Operation} の {@code canRepeat()} から
	 * 判定し，繰り返し可能な場合のみリピートを実行する．
	 * @return 繰り返しができる場合 {@code true}，できない場合は {@code false}
	 */
	public boolean canRepeat();
	
	/**
	 * 現在の操作をもういちど繰り返すためのコピーを作成して返す．
	 * <p>
	 * 繰り返しができない操作オブジェクトに対してこのメソッドが呼び出された場合，
	 * 実装側は {@link UnsupportedOperationException} を投げなければならない．
	 * @return {@link Operation} の新しい実例
	 */
	public Operation createCopy();
}

/*
 * Coordinates drag and drop for a tree editor panel: a drag gesture asks the subclass for a
 * TransferableNode to export, and each drag entering or moving over the drop target asks the
 * subclass for a SelectedData that names the target panel and insert position. The last accepted
 * SelectedData is kept in lastSelectedData and is what drop acts on, so it is cleared on exit and
 * after every drop. A drop onto an open-file target opens each listed file, either in the owner's
 * frame if that frame is empty or in a new frame. Any other drop runs a DnDTask that builds tree
 * nodes from the transfer data and copies them in through CopyNodeOp operations. currentTrans
 * lives from the drag gesture until the source side's dragDropEnd disposes it.
 */
package jp.drarelor.treeeditor;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import jp.drarelor.widget.WidgetMaker;
import jp.drarelor.tarp.desktop.op.CompositeOperation;
import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.widget.ExceptionDialog;
import jp.drarelor.tarp.desktop.ui.Task;
import jp.drarelor.tarp.desktop.ui.TaskStatus;
import jp.drarelor.treeeditor.action.FocusRequester;
import jp.drarelor.treeeditor.action.LoadActionListener;
import jp.drarelor.treeeditor.action.LoadTask;
import jp.drarelor.treeeditor.op.CopyNodeOp;
import jp.drarelor.treeeditor.op.OpUtils;

/**
 * ドラッグアンドドロップのマネージャクラス。DropTarget及びDropTarget継承クラスと関連させる様に設計してあります。
 */
public abstract class AbstractDnDManager implements DragGestureListener, DropTargetListener, DragSourceListener {

	/**
	 * このDnDマネージャを管理する親パネル
	 */
	private TreeEditorPanel owner;
	/**
	 * ドラッグ処理中の転送情報。ドラッグ時に生成され、ドロップ終了時に破棄されます。
	 */
	private TransferableNode currentTrans;
	/**
	 * 直前に選択したデータ情報を保管します
	 */
	private SelectedData lastSelectedData;

	/**
	 * コンストラクタ。
	 * @param owner このDnDマネージャを所有する親パネル
	 * @param dragSourceComp ドラッグ時に使用するコンポーネント。このコンポーネント及びコンポーネントのクラスに
	 * アクセスする可能性があるので、DnDマネージャのクラスとの関連付けが必要です。例えば同一クラス内でのインナークラスや
	 * サブクラスにする、またはコンポーネントのpublicメソッドで情報を取得すること。nullの場合はドラッグを無効化します。
	 * @param dropTargetComp ドロップターゲットとして使用するコンポーネント。このコンポーネント及びコンポーネントのクラスに
	 * アクセスする可能性があるので、DnDマネージャのクラスとの関連付けが必要です。例えば同一クラス内でのインナークラスや
	 * サブクラスにする、またはコンポーネントのpublicメソッドで情報を取得すること。ドロップターゲットは必須です。
	 * ownerかdropTargetCompにnullを渡すとIllegalArgumentExceptionをスローします。
	 */
	public AbstractDnDManager(TreeEditorPanel owner, Component dragSourceComp, Component dropTargetComp) {
		super();
		// Only the owner and the drop target are required; a null drag source simply means this
		// manager never starts drags.
		if (owner == null || dropTargetComp == null) throw new IllegalArgumentException();
		this.owner = owner;
		this.currentTrans = null;
		lastSelectedData = null;

		// ドラッグソース設定
		if (dragSourceComp != null) {
			// The gesture recognizer is created with ACTION_COPY only, while the drop target below
			// accepts both move and copy, so drops from other sources can also be handled.
			DragSource dragSource = new DragSource();
			dragSource.createDefaultDragGestureRecognizer(
					dragSourceComp,
					DnDConstants.ACTION_COPY,
					this
			);
		}

		// ドロップターゲット設定
		new FixedDropTarget(
				dropTargetComp,
				DnDConstants.ACTION_MOVE | DnDConstants.ACTION_COPY,
				this,
				true
		);
	}

	// ------------------------------------ ドラッグアクション受付 ---------------------------------------------------- //

	@Override
	public final void dragGestureRecognized(final DragGestureEvent dge) {
		// ドラッグ可能なオブジェクトを取得
		currentTrans = getDragSource(dge);
		// A null result means the gesture hit nothing draggable, so no drag starts and dragDropEnd
		// later has nothing to dispose.
		if (currentTrans == null) return;
		// dragSourceをdragGestureEventとTransferListenerとひもづける
		dge.startDrag(
				DragSource.DefaultCopyDrop,
				currentTrans,
				this
		);
	}

	@Override
	public final void dragEnter(DropTargetDragEvent dtde) {
		// The target is recomputed from the event's own transferable, so a drop from outside this
		// application is judged the same way as one started here.
		SelectedData data = this.getSelectedData(dtde.getSource(), dtde.getLocation(), dtde.getTransferable());
		if (data == null) {
			dtde.rejectDrag();
			return;
		}
		dtde.acceptDrag(DnDConstants.ACTION_MOVE | DnDConstants.ACTION_COPY);
		this.lastSelectedData = data;
	}

	@Override
	public final void dragOver(DropTargetDragEvent dtde) {
		// Runs on every mouse move, so the insert marker follows the pointer and lastSelectedData
		// always holds the most recent valid target.
		SelectedData data = this.getSelectedData(dtde.getSource(), dtde.getLocation(), dtde.getTransferable());
		if (data == null) {
			dtde.rejectDrag();
			// As after dragExit, a drop here is then rejected.
			this.dragExit(dtde);
			return;
		}
		// An open-file target has no panel or position, so any insert marker is cleared instead of
		// being moved.
		if (data.isOpenFile()) this.resetTarget();
		else {
			int position = data.getPosition();
			TreeNodePanel currentPanel = data.getPanel();
			currentPanel.setInsertPosition(position);
		}
		this.lastSelectedData = data;
	}

	@Override
	public final void dragExit(DropTargetEvent dte) {
		// Clearing lastSelectedData here is what makes a later drop with no new dragOver get
		// rejected.
		this.resetTarget();
		lastSelectedData = null;
	}

	@Override
	public final void drop(DropTargetDropEvent dtde) {
		// The drop does not recompute the target at the drop point; it reuses the result of the
		// last dragEnter or dragOver.
		SelectedData data = lastSelectedData;
		if (data == null) {
			dtde.rejectDrop();
			return;
		}
		dtde.acceptDrop(DnDConstants.ACTION_MOVE | DnDConstants.ACTION_COPY);
		this.invokeDrop(dtde, data);
	}

	@Override
	public final void dropActionChanged(DropTargetDragEvent dtde) {
		// Noop.
	}


	// ------------------------------------ ドラッグ終了受付 ---------------------------------------------------- //

	@Override
	public final void dragDropEnd(DragSourceDropEvent dsde) {
		// The subclass hook runs before the transferable is disposed, so it can still reach the
		// drag data.
		this.dragDropEnd();
		// TransferableNodeを破棄
		if (currentTrans != null) {
			currentTrans.dispose();
			currentTrans = null;
		}
	}

	@Override
	public final void dragEnter(DragSourceDragEvent dsde) {
		// Nothing to do.
	}

	@Override
	public final void dragExit(DragSourceEvent dse) {
		// Nothing to do.
	}

	@Override
	public final void dragOver(DragSourceDragEvent dsde) {
		// Nothing to do.
	}

	@Override
	public final void dropActionChanged(DragSourceDragEvent dsde) {
		// Nothing to do.
	}


	// --------------------------------------- クラス実装 --------------------------------------------------------------- //

	/**
	 * ドラッグソースであるオブジェクトから、ドラッグ時の情報を取得します。
	 * 通常はTransferableNodeを生成して返せばいいでしょう。
	 * ドラッグ可能なソースを示さないのであれば、nullを返します。
	 * この戻り値は、ドロップ時の{@link #getSelectedData(Object, Point, java.awt.datatransfer.Transferable)}メソッドの
	 * trans引数に使用されます。ただし、これが必ずしも同一のTransferableオブジェクトであることは保証されません。
	 * @param e ドラッグイベント
	 * @return ドラッグに使用するTransferableオブジェクト。取得できない時はnull
	 */
	abstract protected TransferableNode getDragSource(DragGestureEvent e);

	/**
	 * ドロップされたオブジェクトから、対象のTreeNodePanelと挿入ポジションを取得します。
	 * dropTarget引数は対象のDropTargetオブジェクトでもよいし、そのDropTargetDropEventクラスが
	 * 持つドロップオブジェクト（＝TargetやSourceと名指されるオブジェクト）<i>“のいずれか”</i>が渡されるはずです。
	 * またtrans引数は、{@code getDragSource}メソッドで生成したものが渡されるとは限りません。
	 * @param dropTarget ターゲットであるコンポーネントオブジェクト（DropTarget等）
	 * @param position コンポーネントにおける対象位置
	 * @param trans ドロップに使用するTransferableオブジェクト
	 * @return このドロップに対応したTreeNodePanelと挿入ポジション、他のメタデータを格納するオブジェクト。
	 * 取得できない時はnullを返す
	 */
	abstract protected SelectedData getSelectedData(Object dropTarget, Point position, Transferable trans);

	/**
	 * ドロップ時の処理を行います。圧縮ファイルとして受け取った場合はファイルのロード処理、TreeNodeとして受け取った場合は
	 * ノードのコピー処理を行います。
	 * このメソッド内でdropCompleteを呼び出すため、オーバーライドの場合は
	 * 必ずこのメソッドを親クラスと同一の引数を与え、呼び出すこと。
	 * @param e ドロップイベント
	 * @param selectedData ドロップ対象情報
	 */
	protected void invokeDrop(DropTargetDropEvent e, SelectedData selectedData) {
		// Overrides must call this with the same arguments, because only this method reports
		// dropComplete to the event.
		if (e == null || selectedData == null) throw new IllegalArgumentException();

		if (selectedData.isOpenFile()) {
			// 圧縮ファイルとして開く
			boolean completed = false;
			try {
				Transferable t = e.getTransferable();
				// Returning here still runs the finally block, which reports the drop as not
				// completed.
				if (!this.isTreeEditorFile(t)) return;
				@SuppressWarnings("unchecked")
				List<File> fileList = (List<File>) t.getTransferData(DataFlavor.javaFileListFlavor);

				// Files are opened one after another; each open waits for its load task, and a
				// file that fails the duplicate check is skipped without stopping the others.
				for (int i = 0; i < fileList.size(); i++) open(fileList.get(i));
				completed = true;
			}
			catch (IOException ex) {
				new ExceptionDialog(ex).show();
			}
			catch (UnsupportedFlavorException ex) {
				new ExceptionDialog(ex).show();
			}
			finally {
				// The finally block reports dropComplete exactly once on the file path, whether
				// loading succeeded, failed with a dialog or was rejected.
				e.dropComplete(completed);
				this.resetTarget();
				lastSelectedData = null;
			}
			return;
		}
		// TreeNodeとして入れる
		DnDTask task = new DnDTask(selectedData.getPanel(), e);
		// execute runs on the calling thread and blocks until the frame's task ends, then finishes
		// the drop itself.
		task.execute();
	}

	/**
	 * 指定したTransferableが、TreeEditor動作で処理可能なファイルのリストを保持しているかを判定します。
	 * このメソッドを利用して、フレーム上に処理可能なファイルがあるかどうかを判定できます。
	 * @param t ターゲット
	 * @return TreeEditor動作で処理可能なファイルリストを保持しているかどうか
	 */
	protected boolean isTreeEditorFile(Transferable t) {
		// A null transferable or one without a file list cannot be opened.
		if (t == null) return false;
		if (!t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) return false;
		try {
			@SuppressWarnings("unchecked")
			List<File> fileList = (List<File>) t.getTransferData(DataFlavor.javaFileListFlavor);
			// Each name must pass TreeNodeDataManager.isZip; with three files where the second
			// fails, false returns at the second and the third is never checked. An empty list
			// passes, because the loop finds nothing to reject.
			for (int i = 0; i < fileList.size(); i++) {
				File file = fileList.get(i);
				if (!TreeNodeDataManager.isZip(file.getName())) return false;
			}
		}
		catch (IOException e) { return false; }
		catch (UnsupportedFlavorException e) { return false; }
		// すべて対象ファイルだった
		return true;
	}

	// --------------------------------------- リソースメソッド --------------------------------------------------------------- //

	/**
	 * 操作オブジェクトの位置をリセットします。通常はドラッグ判定の際に呼び出されます。
	 */
	protected void resetTarget() {}

	/**
	 * ドラッグソースのドロップ処理が完了した時に呼び出されます。
	 * 通常は元のポジションをリセットしたり、ダミーコンポーネントを削除します。
	 */
	protected void dragDropEnd() {}

	/**
	 * Gives subclasses the owning panel, which the constructor guarantees is non-null.
	 */
	protected TreeEditorPanel getPanel() {
		return owner;
	}


	// -------------------------------------- 内部クラス -------------------------------------- //

	/**
	 * このドロップイベントで取得できたすべての対象を取得できる
	 */
	protected class SelectedData {

		/**
		 * A null panel is the marker for an open-file drop; the two-argument constructor never
		 * allows it.
		 */
		private TreeNodePanel panel;

		private int position;

		/**
		 * position is the value later passed to TreeNodePanel.setInsertPosition and CopyNodeOp.
		 */
		public SelectedData(TreeNodePanel panel, int position) {
			super();
			if (panel == null) throw new IllegalArgumentException();
			this.panel = panel;
			this.position = position;
		}

		/**
		 * 全フィールドを未設定（nullあるいは0）で生成するコンストラクタ。<br>
		 * これで生成したオブジェクトは全フィールドのsetterを持たないため、不変です。ただし、すべて未設定なので
		 * このオブジェクトは意味を持たないことになります。<br>
		 * このインスタンスは<i>取得したファイルオブジェクトに対してドロップし、ツリーを開かせる</i>動作
		 * ({@link #isOpenFile() isOpenFile}メソッドがtrueを返す)期待をさせるために使用します。
		 */
		public SelectedData() {
			super();
			this.panel = null;
			this.position = 0;
		}

		public TreeNodePanel getPanel() {
			return panel;
		}

		public int getPosition() {
			return position;
		}

		/**
		 * このドロップにおいて<i>開く</i>動作を期待されるのかどうかを示します。
		 * getPanel()がnullを返す時にtrueを返します。
		 */
		public boolean isOpenFile() {
			// The open-file case depends only on the panel being absent; position is ignored then.
			if (panel == null) return true;
			return false;
		}
	}

	// -------------------------------------------- ↓非同期処理↓ --------------------------------------- //

	/**
	 * ツリーへのノード挿入動作のタスク
	 */
	private class DnDTask implements Task, TransferableTypeSelector {

		/**
		 * The task is driven across two threads: execute fills transObj before the task starts,
		 * run writes completed and reason, and execute reads them again once startTaskAndWait
		 * returns.
		 */
		private TreeNodePanel currentPanel;
		private DropTargetDropEvent event;
		private Object transObj;
		private boolean completed;
		private Exception reason;

		public DnDTask(TreeNodePanel currentPanel, DropTargetDropEvent event) {
			super();
			if (currentPanel == null || event == null) throw new IllegalArgumentException();
			this.currentPanel = currentPanel;
			this.event = event;
			transObj = null;
			this.completed = false;
			reason = null;
		}

		@Override
		public String getName() {
			return "インポート中";
		}

		public void execute() {
			try {
				Transferable trans = event.getTransferable();
				// サポートフレーバーが一致する場合はtransObjが返る。
				// ただし、ファイルだけを開く処理はもう別の場所でやってるから、その他のサポートだけが残ってるはず。
				transObj = TransferableNode.getTransferObject(trans, this);
				// No usable flavor means nothing to import; the finally block still ends the drop
				// as not completed.
				if (transObj == null) return;
				TreeEditorFrame.getFrame(owner).startTaskAndWait(this);
				// Failures caught inside run are rethrown here so the catch below shows them to
				// the user.
				if (reason != null) throw reason;
			}
			catch (Throwable ex) {
				ex.printStackTrace();
				WidgetMaker.alert(
						TreeEditorFrame.getFrame(owner),
						"読み込みに失敗しました: " + ex.getMessage()
				);
				return;
			}
			finally {
				// Whatever the outcome, the drop is finished, the stored target is dropped and the
				// panel's insert marker is reset to ControlLabel.NONE.
				event.dropComplete(completed);
				lastSelectedData = null;
				currentPanel.setInsertPosition(ControlLabel.NONE);
			}
		}

		@Override
		public void run(TaskStatus status) {
			// getContext throws IllegalStateException outside the try, so a missing context leaves
			// completed false and reason null.
			TreeEditorContext context = getContext();
			FileManager systemFileManager = context.getSystemFileManager();
			// 元ノード用のデータストア
			DataStore dataStore = new DefaultDataStore(systemFileManager);

			// Two sub-statuses: the first tracks turning the transfer object into nodes, the
			// second tracks copying them.
			TaskStatus[] subStatus = status.beginSubTask("インポートしています...", 2);

			try {
				TreeNode[] dragNodes = TransferableNode.getTreeNode(
						owner.getModel(),
						transObj,
						systemFileManager,
						dataStore,
						subStatus[0]
				);
				// A null node array still counts as completed, with nothing copied.
				if (dragNodes != null) copyNodes(dragNodes, dataStore, subStatus[1]);
				completed = true;
			}
			catch (Exception ex) {
				reason = ex;
			}
		}

		// 単純にデフォルトフレーバーを返す
		@Override
		public DataFlavor[] selectType(Transferable trans) {
			// Always offers TransferableNode's default flavors, whatever the incoming transferable
			// supports.
			return TransferableNode.getDefaultFlavors();
		}

		// 貼り付け先のテキストエリアは使わない
		@Override
		public JTextComponent getPasteTextArea() {
			return null;
		}

		/**
		 * Operationを使ってコピーの実行
		 * @param dragNodes ドラッグされたノード情報
		 * @param originalStore もとのデータストア
		 * @param status 進捗状況
		 */
		private void copyNodes(TreeNode[] dragNodes, DataStore originalStore, TaskStatus status) {
			// The drop panel's node is the copy destination and the model's data store receives
			// the data, while originalStore holds the source nodes' data.
			TreeNode node = currentPanel.getNode();
			DataStore nodeStore = owner.getModel().getDataStore();
			TreeEditorContext context = getContext();
			// コピー数で開始
			status.begin("コピーしています...", dragNodes.length, false);

			// With several nodes the order is first adjusted against the insert position; a single
			// node needs no sorting.
			if (dragNodes.length != 1) {
				List<Operation> opList = new ArrayList<Operation>();
				// 複数のCopyNodeOpを
				// ソートして
				dragNodes = OpUtils.sortNodesForMoveOp(dragNodes, currentPanel.getInsertPosition());
				for (int i = 0; i < dragNodes.length; i++) {
					// Every operation gets the same insert position, so the sorted order decides
					// how the copies end up arranged at that spot.
					Operation op = new CopyNodeOp(
							owner,
							node,
							nodeStore,
							dragNodes[i],
							originalStore,
							currentPanel.getInsertPosition(),
							status
					);
					opList.add(op);
				}
				// 複合コピーを実行
				context.execute(new CompositeOperation(opList));
			}
			else {
				context.execute(
						new CopyNodeOp(owner, node, nodeStore, dragNodes[0], originalStore, currentPanel.getInsertPosition(), status)
				);
			}
			// The status is begun with the node count and ended here even on the single-node
			// branch.
			status.end();
		}
	}

	// -------------------------------------------- ↑非同期処理↑ --------------------------------------- //

	private TreeEditorContext getContext() {
		TreeEditorFrame frame = TreeEditorFrame.getFrame(owner);
		TreeEditorContext ctx = frame.getContext();
		// Every caller relies on this check instead of checking for null itself.
		if (ctx == null) throw new IllegalStateException();
		return ctx;
	}

	// ----------------------------------------- ファイルオープン関係 ------------------------------------------ //

	/**
	 * 指定したZIPファイルを開きます。当該フレーム（このオブジェクトのowner）が空であればそのフレームを使って、
	 * 空でなければ新たなウィンドウを開きます。
	 * @param file 開くファイル
	 */
	private void open(File file) {
		// Checking for duplicates here, before the background load starts, keeps an already open
		// path from being loaded twice.
		if (file == null) throw new IllegalArgumentException();

		TreeEditorFrame parent = TreeEditorFrame.getFrame(owner);

		// 開く対象が重複しないかチェックする。ロード処理はバックグラウンドでやるのでここで条件チェック
		if (!LoadActionListener.checkDuplicate(parent, null, file.getAbsolutePath())) return;

		// loadMode 1 reloads into the empty parent frame; loadMode 2 loads into a freshly created
		// frame that shares the parent's update service loader and service.
		int loadMode = 0;
		TreeEditorFrame loadTargetFrame = null;
		// 空のツリーだったらloadMode == 1 かつ loadTargetFrame = parent
		// 空でなかったらloadMode == 2 かつ loadTargetFrame = 新ウィンドウ
		if (parent.isEmpty()) {
			loadMode = 1;
			loadTargetFrame = parent;
		}
		else {
			loadMode = 2;
			loadTargetFrame = TreeEditor.createNewFrame(
					parent.getUpdateServiceLoader(),
					parent.getUpdateService()
			);
		}
		// 対象のフレームに対してディレクトリとファイル名を格納:これはディレクトリ設定
		String dir = file.getParentFile().getAbsolutePath();
		// The directory and file name are set on the target frame before loading, so a new frame
		// already knows its file.
		loadTargetFrame.setCurrentDirectory(dir);
		// 対象のフレームに対してディレクトリとファイル名を格納:これはファイル名設定
		String path = file.getAbsolutePath();
		loadTargetFrame.setCurrentFilename(path, 0);

		// The load runs on the parent frame's task runner even when the target is a new frame, and
		// the parent's getNewBounds is passed along for it.
		parent.startTaskAndWait(new LoadTask(loadMode, loadTargetFrame, path, parent.getNewBounds()));

		// ひらいたウィンドウがあれば（parentとロードターゲットが異なれば）フォーカスリクエスト
		if (parent != loadTargetFrame) {
			// Focus is requested later on the event thread, after the load has returned, and only
			// when a separate window was opened.
			SwingUtilities.invokeLater(new FocusRequester(loadTargetFrame));
		}
	}

}

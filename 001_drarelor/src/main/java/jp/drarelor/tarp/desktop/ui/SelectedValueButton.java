/*
 * A Swing panel that shows the selected item of a model holding several lists as an image drawn on
 * a button, and opens a popup menu with one scrollable JList per model list when its arrow part is
 * pressed. Clicking a list cell stores the list index and item in the model, closes and drops the
 * popup, and fires an ActionEvent named "Submit" to the registered listeners. The model reports
 * changes through SVButtonModelListener, and the panel then invalidates itself. Each invalidate or
 * validateTree asks the renderer for a component, paints it into surfaceImage, and the buttons'
 * paint methods centre that image in their area. A nested adapter presents a ComboBoxModel as a
 * model with a single list.
 */
package jp.drarelor.tarp.desktop.ui;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class SelectedValueButton extends JPanel implements SVButtonModelListener {
	private static final long serialVersionUID = 1L;

	/**
	 * init checks for MODE_BUTTON and builds a content button plus a 16-pixel arrow button. Any
	 * other value gets a single arrow button that draws the content itself. Only MODE_COMBOBOX is
	 * handled that way by refreshContent and showPopupMenu.
	 */
	public static final int MODE_BUTTON = 0;
	public static final int MODE_COMBOBOX = 1;
	/**
	 * イベントアクション名
	 */
	private static final String ACTION_NAME = "Submit";

	/**
	 * プルダウンに表示する▼の幅
	 */
	private static final int TRI_WIDTH = 7;

	/**
	 * プルダウンに表示する▼の右マージン
	 */
	private static final int TRI_MARGIN = 8;

	/**
	 * プルダウンに表示する▼の高さ
	 */
	private static final int TRI_HEIGHT = 4;

	/**
	 * A negative row count makes updateList use each list's element count as its visible row
	 * count. A list of 5 items therefore shows all 5 rows.
	 */
	private static final int DEFAULT_VISIBLE_ROW_COUNT = -1;

	/**
	 * ボタンモード
	 */
	private int mode;

	/**
	 * 内容部分のボタンコンポーネント
	 */
	private JContentButton contentButton;

	/**
	 * ▼の部分のボタンコンポーネント
	 */
	private JSelectionButton selectionButton;

	/**
	 * モデル
	 */
	private SVButtonModel valueModel;

	/**
	 * リスト
	 */
	private ArrayList<JList> list;

	/**
	 * ポップアップ中のリスト
	 */
	private ArrayList<JPanel> listContainers;

	/**
	 * ボタンレンダラ
	 */
	private SelectedValueButtonRenderer renderer;

	/**
	 * ボタン描画用画像バッファ
	 */
	private BufferedImage surfaceImage;

	/**
	 * リストの向き
	 */
	private int layoutOrientation;

	/**
	 * リストの表示行数
	 */
	private int visibleRowCount;

	/**
	 * リストセルのレンダラ
	 */
	private ListCellRenderer listCellRenderer;

	/**
	 * 指定したコンポーネントが所属するウィンドウを得る
	 * 
	 * @param component 指定コンポーネント
	 * @return 所属するウィンドウコンポーネント
	 * @exception IllegalArgumentException 引数が不正の場合
	 */
	public static Container getOwnerWindow(Component component) {

		// Walks the parent chain one step per recursive call and returns the first JFrame or
		// JDialog, which may be the argument itself. The chain must reach one of them, or an
		// exception is thrown.
		if (component == null)
			throw new IllegalArgumentException();

		if (component instanceof JFrame) {
			// 親ウインドウもしくは自身がJFrameの場合
			return (JFrame)component;
		}
		else if (component instanceof JDialog) {
			// 親ウインドウもしくは自身がJDialogの場合
			return (JDialog)component;
		}

		Component parent = component.getParent();
		// Reached when the chain ends before any JFrame or JDialog, for example with a component
		// not yet added to a window.
		if (parent == null) {
			throw new IllegalArgumentException("フレームが見つかりません");
		}

		return getOwnerWindow(parent);
	}

	////////////////////////////////////////////////////////////////////////////
	//
	//  内部クラス定義
	//
	////////////////////////////////////////////////////////////////////////////

	/**
	 * ComboBoxModelをListModel(index 0)としてラップするクラス
	 * 
	 */
	private static class SVButtonModelAdapter extends AbstractSVButtonModel implements ListDataListener {
		/**
		 * 内部に保持するモデル
		 */
		private ComboBoxModel model;

		/**
		 * コンストラクタ
		 * 
		 * @param model コンボボックスモデル
		 */
		public SVButtonModelAdapter(ComboBoxModel model) {
			super();

			if (model == null)
				throw new IllegalArgumentException();

			this.model = model;

			// Once registered, every content change, insertion or removal in the combo model
			// copies its current selection into this adapter as the selection of list 0.
			this.model.addListDataListener(this);
		}

		/**
		 * @see javax.swing.event.ListDataListener#contentsChanged(javax.swing.event.ListDataEvent)
		 */
		public void contentsChanged(ListDataEvent e) {
			// The event's range is ignored; only the combo model's selected item is read again.
			// The other two callbacks do the same.
			setSelectedItem(0, model.getSelectedItem());
		}

		/**
		 * @see javax.swing.event.ListDataListener#intervalAdded(javax.swing.event.ListDataEvent)
		 */
		public void intervalAdded(ListDataEvent e) {
			setSelectedItem(0, model.getSelectedItem());
		}

		/**
		 * @see javax.swing.event.ListDataListener#intervalRemoved(javax.swing.event.ListDataEvent)
		 */
		public void intervalRemoved(ListDataEvent e) {
			setSelectedItem(0, model.getSelectedItem());
		}

		/**
		 * @see jp.drarelor.tarp.desktop.ui.SVButtonModel#get(int)
		 */
		public ListModel get(int index) throws ArrayIndexOutOfBoundsException {
			// The index is ignored and the one combo model is always returned. Because size
			// reports 1, the panel's loops only ever ask for index 0.
			return model;
		}

		/**
		 * @see jp.drarelor.tarp.desktop.ui.SVButtonModel#size()
		 */
		public int size() {
			return 1;
		}

		/**
		 * @see jp.drarelor.tarp.desktop.ui.SVButtonModel#getName(int)
		 */
		public String getName(int index) throws ArrayIndexOutOfBoundsException {
			// A null name makes addList add no header label. Since this single list goes first
			// into an empty popup, no separator is added either.
			return null;
		}
	}

	////////////////////////////////////////////////////////////////////////////
	//
	//  メソッド定義
	//
	////////////////////////////////////////////////////////////////////////////

	/**
	 * コンストラクタ
	 * 
	 * @param mode ボタンモード
	 * @param valueModel バリューモデル
	 */
	public SelectedValueButton(int mode, SVButtonModel valueModel) {
		// A null model is rejected before any field is set. init, run last, needs mode and
		// valueModel to be assigned.
		if (valueModel == null)
			throw new IllegalArgumentException();

		this.mode = mode;
		this.valueModel = valueModel;
		this.contentButton = null;
		this.selectionButton = null;
		this.list = new ArrayList<JList>();
		this.listContainers = new ArrayList<JPanel>();
		this.surfaceImage = null;
		this.renderer = new DefaultSelectedValueButtonRenderer();
		this.layoutOrientation = JList.VERTICAL;
		this.visibleRowCount = DEFAULT_VISIBLE_ROW_COUNT;
		this.listCellRenderer = new DefaultListCellRenderer();

		// init builds the buttons and registers this panel as the model's listener, so model
		// notifications can only arrive after both are in place.
		init();
	}

	/**
	 * コンストラクタ
	 * 
	 * @param mode ボタンモード
	 */
	public SelectedValueButton(int mode, ComboBoxModel valueModel) {
		// The adapter constructor throws IllegalArgumentException for a null combo model.
		this(mode, new SVButtonModelAdapter(valueModel));
	}

	/**
	 * コンストラクタ
	 * 
	 * @param valueModel バリューモデル
	 */
	public SelectedValueButton(ComboBoxModel valueModel) {
		this(MODE_BUTTON, valueModel);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param valueModel バリューモデル
	 */
	public SelectedValueButton(SVButtonModel valueModel) {
		this(MODE_BUTTON, valueModel);
	}

	/**
	 * セレクトバリューモデルを取得する
	 * 
	 * @return このボタンに結びつくセレクトバリューモデル
	 */
	public SVButtonModel getModel() {
		return valueModel;
	}

	/**
	 * イベントリスナーを登録する
	 * 
	 * @param l アクションリスナー
	 * @exception IllegalArgumentException 引数が不正の場合
	 */
	public void addActionListener(ActionListener l) {
		if (l == null)
			throw new IllegalArgumentException();

		// listenerList is the EventListenerList inherited from JComponent; processActionEvent
		// reads the same entries back when a Submit event fires.
		listenerList.add(ActionListener.class, l);
	}

	/**
	 * イベントリスナーを解除する
	 * 
	 * @param l アクションリスナー
	 * @exception IllegalArgumentException 引数が不正の場合
	 */
	public void removeActionListener(ActionListener l) {
		if (l == null)
			throw new IllegalArgumentException();

		listenerList.remove(ActionListener.class, l);
	}

	/**
	 * 現在選択中の要素を得る
	 * 
	 * @return 現在選択中の要素
	 */
	public Object getSelectedItem() {
		return valueModel.getSelectedItem();
	}

	/**
	 * 指定のリストのアイテムを選択して選択済みアイテムとする
	 * 
	 * @param index インデックス番号
	 * @param value アイテム
	 */
	public void selectItem(int index, Object value) {
		// The model is updated first, so its selectionChanged callback re-renders the button
		// image. closePopupMenu hides the popup and discards it, so the next arrow click rebuilds
		// it. selectionButton exists in both modes, since init creates it either way.
		valueModel.setSelectedItem(index, value);
		selectionButton.closePopupMenu();

		// ActionEventのディスパッチ
		dispatchSubmit();
	}

	/**
	 * セルリストの向きを設定する
	 * 
	 * @param layoutOrientation JList#HORIZONTAL, JList#HORIZONTAL_WRAP, JList#VERTICAL
	 * （デフォルトはJList#VERTICAL）
	 */
	public void setLayoutOrientation(int layoutOrientation) {
		this.layoutOrientation = layoutOrientation;

		// updateList only changes lists already created. A list created later by getList gets the
		// same settings through getList's own updateList call.
		updateList();
	}

	/**
	 * リストの可視セルの行数を設定する
	 * 
	 * @param rowCount 可視セルの行数。負の値を指定するとリスト要素の数が採用される
	 */
	public void setVisibleRowCount(int rowCount) {
		// The row count is stored as given; a negative value is resolved separately for each list
		// inside updateList.
		visibleRowCount = rowCount;

		updateList();
	}

	/**
	 * リストのセルごとの表示を行うコンポーネントレンダラを設定する
	 * 
	 * @param renderer リストのセルレンダラ（デフォルトはDefaultListCellRenderer）
	 */
	public void setListCellRenderer(ListCellRenderer renderer) {
		listCellRenderer = renderer;

		updateList();
	}

	/**
	 * ボタンのセルごとの表示を行うコンポーネントレンダラを設定する
	 * 
	 * @param renderer ボタンのセルレンダラ（デフォルトはDefaultSelectedValueButtonRenderer）
	 */
	public void setButtonRenderer(SelectedValueButtonRenderer renderer) {
		// No re-render happens here. The new renderer is first used at the next invalidate or
		// validateTree. With a null renderer, prepareContent returns early and the previous image
		// stays on screen.
		this.renderer = renderer;
	}

	/**
	 * @see jp.drarelor.tarp.desktop.ui.SVButtonModelListener#listAdded(jp.drarelor.tarp.desktop.ui.SVButtonModel, javax.swing.ListModel)
	 */
	public void listAdded(SVButtonModel source, ListModel newModel) {
		// nothing to do
	}

	/**
	 * @see jp.drarelor.tarp.desktop.ui.SVButtonModelListener#selectionChanged(jp.drarelor.tarp.desktop.ui.SVButtonModel)
	 */
	public void selectionChanged(SVButtonModel source) {
		// invalidate is overridden to rebuild surfaceImage, and repaint then schedules the buttons
		// to draw it.
		invalidate();
		repaint();
	}

	/**
	 * @see java.awt.Component#invalidate()
	 */
	public void invalidate() {
		super.invalidate();

		// The content image is rebuilt after the standard invalidation, so every invalidation,
		// including the one from selectionChanged, renders the current selection again.
		refreshContent();
	}

	/**
	 * @see java.awt.Container#validateTree()
	 */
	protected void validateTree() {
		super.validateTree();

		// Running after the inherited validateTree means the image is rendered once layout has
		// given the buttons their current sizes.
		refreshContent();
	}

	/**
	 * リストの表示条件を更新する
	 */
	protected void updateList() {
		// Null slots come from the padding added in getList and are skipped. A negative
		// visibleRowCount uses the model size at the moment of this call; it is not recomputed if
		// the list later grows.
		for (int i = 0; i < list.size(); i++) {
			JList listc = list.get(i);
			if (listc != null) {
				listc.setLayoutOrientation(layoutOrientation);
				int rowCount = visibleRowCount;
				if (rowCount < 0) {
					rowCount = listc.getModel().getSize();
				}
				listc.setVisibleRowCount(rowCount);
				listc.setCellRenderer(listCellRenderer);
			}
		}
	}

	/**
	 * ポップアップメニューを初期化する
	 * 
	 * @param popupMenu コンポーネントを設定するポップアップメニュー
	 * @exception IllegalArgumentException 引数が不正の場合
	 */
	protected void initPopupMenu(JPopupMenu popupMenu) {
		if (popupMenu == null) {
			throw new IllegalArgumentException();
		}

		// Lists are appended after whatever the popup already holds. Each addList call returns the
		// next insertion position, so headers, separators and lists stay in model order.
		int targetIndex = popupMenu.getComponentCount();
		for (int i = 0; i < valueModel.size(); i++) {
			targetIndex = addList(popupMenu, targetIndex, i);
		}
	}

	/**
	 * ポップアップメニューを表示する
	 * 
	 * @param popupMenu ポップアップメニューのインスタンス
	 * @exception IllegalArgumentException 引数が不正の場合
	 */
	protected void showPopupMenu(JPopupMenu popupMenu) {
		if (popupMenu == null) {
			throw new IllegalArgumentException();
		}

		// Brings each list's selection in line with the model. Only the list whose index matches
		// the model's selected list index gets the item selected and scrolled into view; every
		// other list is cleared. An equal existing selection is left as is.
		for (int i = 0; i < valueModel.size(); i++) {
			JList list = getList(i);
			Object listSelected = list.getSelectedValue();
			Object modelSelected = getSelectedItem(i, list);
			if (modelSelected != null) {
				if (listSelected == null) {
					list.setSelectedValue(modelSelected, true);
				}
				else if (!listSelected.equals(modelSelected)) {
					list.setSelectedValue(modelSelected, true);
				}
			}
			else {
				list.getSelectionModel().clearSelection();
			}
		}

		// Widens the list containers to the panel width before showing the popup.
		updateSize();

		JButton button = contentButton;
		if (mode == MODE_COMBOBOX) {
			button = selectionButton;
		}

		// The origin (0, button height) opens the popup directly below the button's bottom edge.
		popupMenu.show(button, 0, button.getHeight());
	}

	/**
	 * 初期化処理を行う
	 */
	protected void init() {
		setLayout(new BorderLayout());

		if (mode == MODE_BUTTON) {
			contentButton = new JContentButton();
			selectionButton = new JSelectionButton();
			add(contentButton, BorderLayout.CENTER);
			add(selectionButton, BorderLayout.EAST);
			contentButton.setFocusPainted(false);
			selectionButton.setFocusPainted(false);

			// ▼ボタンは固定長としたいので、最大サイズ、最小サイズ、優先サイズを設定する
			Dimension d = null;
			// Only the width is fixed, to 16, while the default heights are kept. BorderLayout
			// then gives EAST exactly 16 pixels and CENTER the rest.
			d = selectionButton.getMaximumSize();
			selectionButton.setMaximumSize(new Dimension(16, d.height));
			d = selectionButton.getMinimumSize();
			selectionButton.setMinimumSize(new Dimension(16, d.height));
			d = selectionButton.getPreferredSize();
			selectionButton.setPreferredSize(new Dimension(16, d.height));

			selectionButton.setText("");
		}
		else {
			selectionButton = new JSelectionButton();
			add(selectionButton, BorderLayout.CENTER);
			selectionButton.setFocusPainted(false);

			// In combo box mode the single button gets a one-space label rather than an empty one,
			// so its preferred size includes one line of text.
			selectionButton.setText(" ");
		}

		valueModel.addSVButtonModelListener(this);
	}

	/**
	 * 指定の位置のJListインスタンスを得る
	 * 
	 * @param index JListのインデックス番号
	 * @return 指定位置のJListインスタンス
	 */
	protected synchronized JList getList(int index) {
		// Creates lists lazily and caches them by index; later calls return the same JList. The
		// cached list is reused each time the popup is rebuilt and wrapped in a fresh scroll pane.
		JList listc = null;

		if (index < list.size()) {
			listc = list.get(index);
			if (listc != null) {
				return listc;
			}
		}

		listc = new JList(valueModel.get(index));
		// The mouse listener is bound to this index, so a click reports which model list the item
		// came from.
		listc.addMouseListener(new ListSelectionListenerImpl(index, listc));

		// 指定位置まで保持リストをnullで埋めてから設定する
		for (int i = list.size(); i <= index; i++) {
			list.add(null);
		}
		list.set(index, listc);

		// Applies the current orientation, row count and cell renderer to the new list and to all
		// other cached lists.
		updateList();

		return listc;
	}

	/**
	 * @see java.awt.Component#processEvent(java.awt.AWTEvent)
	 */
	protected void processEvent(AWTEvent e) {
		// Component.processEvent does not handle ActionEvent, so this override is what routes the
		// panel's own Submit events to the registered listeners.
		super.processEvent(e);

		if (e instanceof ActionEvent) {
			// 登録されたActionListenerを処理する
			processActionEvent((ActionEvent)e);
		}
	}

	/**
	 * Submitアクションとしてイベントをリスナーに伝搬させる
	 * 
	 * @param e アクションイベント
	 * @exception IllegalArgumentException 引数が不正の場合
	 */
	protected void processActionEvent(ActionEvent e) {
		if (e == null)
			throw new IllegalArgumentException();

		// The listeners are called in array order on the calling thread; an exception from one
		// stops the rest.
		ActionListener[] listeners = listenerList.getListeners(ActionListener.class);
		if (listeners == null) {
			return;
		}

		for (int i = 0; i < listeners.length; i++) {
			ActionListener l = listeners[i];
			l.actionPerformed(e);
		}
	}

	/**
	 * リストのアイテムの選択時イベントをリスナーに伝搬させる
	 * 
	 */
	protected void dispatchSubmit() {
		// The event goes straight through processEvent rather than the event queue, so listeners
		// finish before this returns. It is reached both from a content button click, with the
		// selection unchanged, and from selectItem.
		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ACTION_NAME);
		processEvent(event);
	}

	/**
	 * ポップアップメニューに指定のインデックス番号のリストを追加する
	 * 
	 * @param popupMenu 追加先のポップアップメニュー
	 * @param targetIndex 追加位置
	 * @param index 追加するリストのインデックス番号
	 * @return 次の追加位置を示すインデックス番号
	 * @exception IllegalArgumentException 引数が不正の場合
	 */
	private int addList(JPopupMenu popupMenu, int targetIndex, int index) {
		if (popupMenu == null) {
			throw new IllegalArgumentException();
		}

		// The model's name for the list decides whether a header label or a separator goes in
		// front of it.
		String name = valueModel.getName(index);

		if (name == null) {
			// ヘッダが指定されない場合
			// → セパレータを追加（追加位置が0の場合は何もしない）
			if (targetIndex > 0) {
				Component added = popupMenu.add(new JSeparator(), targetIndex);
				// The position is read back from the popup, so the next insertion lands right
				// after the component just added.
				targetIndex = popupMenu.getComponentIndex(added) + 1;
			}
		}
		else {
			// ヘッダが指定される場合
			// → ヘッダを追加
			JPanel panel = new JPanel(new BorderLayout());
			JLabel label = new JLabel(name);
			label.setBackground(new Color(204, 245, 255));
			// A null family name gives the default font family, here at 10 points.
			label.setFont(new Font(null, Font.PLAIN, 10));
			label.setOpaque(true);
			panel.add(label, BorderLayout.CENTER);
			Component added = popupMenu.add(panel, targetIndex);
			targetIndex = popupMenu.getComponentIndex(added) + 1;
		}

		return addListContainer(popupMenu, targetIndex, index);
	}

	/**
	 * ポップアップメニューにスクロールペインにくるんだ指定のリストを追加する
	 * 
	 * @param popupMenu 追加先のポップアップメニュー
	 * @param targetIndex 追加位置
	 * @param index 追加するリストのインデックス番号
	 * @return 次の追加位置を示すインデックス番号
	 * @exception IllegalArgumentException 引数が不正の場合
	 */
	private int addListContainer(JPopupMenu popupMenu, int targetIndex, int index) {
		if (popupMenu == null) {
			throw new IllegalArgumentException();
		}

		JList list = getList(index);

		JPanel listContainer = new JPanel(new BorderLayout());
		// The cached JList is wrapped in a new borderless scroll pane inside a BorderLayout panel.
		// Only this panel is placed in the popup.
		JScrollPane scrollPane = new JScrollPane(list);
		// 横スクロールは出さない
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		listContainer.add(scrollPane, BorderLayout.CENTER);
		Component added = popupMenu.add(listContainer, targetIndex);

		// When the popup is built from index 0 upward, the container count equals index, so add
		// puts the container at that index. On a rebuild, set replaces the old container so that
		// updateSize resizes the current one.
		if (listContainers.size() <= index) {
			listContainers.add(listContainer);
		}
		else {
			listContainers.set(index, listContainer);
		}

		return popupMenu.getComponentIndex(added) + 1;
	}

	/**
	 * 選択値、リスト情報から、選択アイテムを取得する
	 * モデルが選択した項目の値はリストインデックスとアイテムの二次元座標であるが、
	 * 現在選択しているインデックスと選択値のリストインデックスが一致しない場合は、
	 * 選択値なしとして返す
	 * 
	 * @param listIndex 現在選択中のリストインデックス
	 * @param list 選択中のインデックスに表示しているリスト
	 * @return 選択アイテム。現在のリスト表示と一致しない場合はnullを返す
	 * @exception IllegalArgumentException 引数が不正な場合
	 */
	private Object getSelectedItem(int listIndex, JList list) {
		// The list argument is only checked for null. The model's selection is returned only when
		// the model's selected list index equals listIndex. For example, with selected list index
		// 1, a call with 0 returns null and list 0 is cleared.
		if (list == null)
			throw new IllegalArgumentException();

		Object modelSelected = valueModel.getSelectedItem();
		if (modelSelected == null) {
			return null;
		}

		if (listIndex != valueModel.getSelectedListIndex()) {
			return null;
		}

		return modelSelected;
	}

	/**
	 * ボタン内容の描画内容をイメージバッファーに描画する
	 * 
	 */
	private void refreshContent() {
		// Button mode renders into the content button's full area. Combo box mode renders into the
		// panel width minus 15 pixels for the arrow: a 100x24 panel gives an arrow strip at x=85,
		// 15 wide, and an 85x24 content area.
		if (mode != MODE_COMBOBOX) {
			// contentButton is created only by the MODE_BUTTON branch of init.
			prepareContent(new Rectangle(new Point(0, 0), contentButton.getSize()));
		}
		else {
			// コンボボックスモードでは▼の部分を除いた左側の領域に描画する
			Dimension size = getSize();

			Rectangle triRect = new Rectangle(
					new Point(size.width - TRI_WIDTH - TRI_MARGIN, 0),
					new Dimension(TRI_WIDTH + TRI_MARGIN, size.height));
			Rectangle leftRect = new Rectangle(
					new Point(0, 0),
					new Dimension(size.width - triRect.width, size.height));

			prepareContent(leftRect);
		}
	}

	/**
	 * ボタンに描画する内容をイメージバッファーに描画する
	 * 
	 * @param rect 内容描画矩形
	 * @exception IllegalArgumentException 引数が不正の場合
	 */
	private synchronized void prepareContent(Rectangle rect) {
		// Returns early, keeping the previous image, when there is no renderer, no component, or a
		// non-positive preferred width or height. The rectangle is only passed on to the renderer;
		// the image size comes from the component's preferred size.
		if (rect == null) {
			throw new IllegalArgumentException();
		}

		if (renderer == null)
			return;

		Component comp = renderer.getButtonRendererComponent(this, valueModel.getSelectedItem(), rect);
		if (comp == null)
			return;

		Dimension prefSize = comp.getPreferredSize();
		if (prefSize.width <= 0 || prefSize.height <= 0)
			return;

		// サイズ設定&レイアウト
		comp.setSize(prefSize);
		comp.invalidate();
		comp.doLayout();
		comp.validate();

		Dimension compSize = comp.getSize();

		// A new buffer is allocated on each render and assigned to the field only after painting
		// completes.
		BufferedImage surfaceImage = prepareSurfaceBuffer(compSize);
		Graphics bufg = surfaceImage.getGraphics();

		// レンダラのコンポーネントを描画
		comp.paint(bufg);

		bufg.dispose();
		this.surfaceImage = surfaceImage;
	}

	/**
	 * イメージバッファーを表示する
	 * 
	 * @param g グラフィックス
	 * @param rect 描画矩形
	 * @exception IllegalArgumentException 引数が不正の場合
	 */
	private synchronized void drawContent(Graphics g, Rectangle rect) {
		if (rect == null) {
			throw new IllegalArgumentException();
		}

		// Nothing is drawn until the first successful render.
		if (surfaceImage == null) {
			return;
		}

		Dimension compSize = new Dimension(surfaceImage.getWidth(), surfaceImage.getHeight());
		Dimension size = rect.getSize();

		// compSizeを描画領域sizeにセンタリングするためのオフセットを割り出す
		int offsx = (size.width - compSize.width) / 2 + rect.x;
		int offsy = (size.height - compSize.height) / 2 + rect.y;

		g.drawImage(surfaceImage,
				offsx, offsy, offsx + compSize.width, offsy + compSize.height,
				0, 0, compSize.width, compSize.height,
				null);
	}

	/**
	 * イメージバッファーを用意する
	 * 
	 * @param size 矩形サイズ
	 * @return イメージバッファ
	 */
	private BufferedImage prepareSurfaceBuffer(Dimension size) {
		// TYPE_4BYTE_ABGR has an alpha channel, so pixels the renderer leaves unpainted stay
		// transparent over the button face.
		return new BufferedImage(size.width, size.height, BufferedImage.TYPE_4BYTE_ABGR);
	}

	/**
	 * ポップアップメニュー表示時にスクロールペインが横スクロールしないように横幅制限をかける
	 * 
	 */
	private void updateSize() {
		final int SCROLL_MARGIN = 6;
		// The target width is the panel width minus 6; a 120-pixel panel gives 114.
		int minWidth = getSize().width - SCROLL_MARGIN;

		for (int i = 0; i < listContainers.size(); i++) {
			JPanel listContainer = listContainers.get(i);
			Dimension size = listContainer.getMinimumSize();
			// Minimum, maximum and preferred widths are only raised to the target, never lowered,
			// and heights are kept. A container keeps a wider size from an earlier showing until
			// the popup is rebuilt.
			if (size.width < minWidth) {
				listContainer.setMinimumSize(new Dimension(minWidth, size.height));
			}
			size = listContainer.getMaximumSize();
			if (size.width < minWidth) {
				listContainer.setMaximumSize(new Dimension(minWidth, size.height));
			}
			size = listContainer.getPreferredSize();
			if (size.width < minWidth) {
				listContainer.setPreferredSize(new Dimension(minWidth, size.height));
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////
	//
	//  内部クラス定義
	//
	////////////////////////////////////////////////////////////////////////////

	/**
	 * 内容ボタンのコンポーネント
	 * 
	 */
	private class JContentButton extends JButton implements ActionListener {
		private static final long serialVersionUID = 1L;

		/**
		 * バッファー保持用イメージバッファー
		 */
		private BufferedImage bufImage;

		public JContentButton() {
			super(" ");

			bufImage = null;

			// The button listens to its own clicks and fires Submit without opening the popup or
			// changing the selection.
			addActionListener(this);
		}

		/**
		 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
		 */
		public void actionPerformed(ActionEvent event) {
			dispatchSubmit();
		}

		/**
		 * ボタンの線描画
		 * 
		 * @param g グラフィックス
		 */
		public void paint(Graphics g) {
			// The standard button is painted into an off-screen buffer so that only parts of it
			// are copied to the screen.
			BufferedImage bufImage = prepareBuffer();

			Graphics bufg = bufImage.getGraphics();
			super.paint(bufg);
			bufg.dispose();

			Dimension size = getSize();
			// The left half is copied unchanged. The one-pixel column just left of the middle is
			// then stretched over the right half: at width 100, column 49 fills x 50 to 100, so
			// the normal right border does not appear.
			g.drawImage(bufImage,
					0, 0, size.width / 2, size.height,
					0, 0, size.width / 2, size.height,
					null);
			g.drawImage(bufImage,
					size.width / 2, 0, size.width, size.height,
					size.width / 2 - 1, 0, size.width / 2, size.height,
					null);

			// A light gray line stands in for the right edge, next to the arrow button.
			g.setColor(Color.lightGray);
			g.drawLine(size.width - 1, 1, size.width - 1, size.height - 2);

			// The rendered selection image is drawn last, centred over the whole button.
			drawContent(g, new Rectangle(new Point(0, 0), size));
		}

		/**
		 * 描画用イメージバッファーを得る
		 * 
		 * @return 描画用イメージバッファ
		 */
		private synchronized BufferedImage prepareBuffer() {
			// The buffer is reused while the button size is unchanged and allocated again when it
			// changes. Each button keeps its own buffer.
			Dimension size = getSize();
			if (bufImage == null) {
				bufImage = new BufferedImage(size.width, size.height, BufferedImage.TYPE_4BYTE_ABGR);
			}
			else if (bufImage.getWidth() != size.width
					|| bufImage.getHeight() != size.height) {
				bufImage.flush();
				bufImage = null;
				bufImage = new BufferedImage(size.width, size.height, BufferedImage.TYPE_4BYTE_ABGR);
			}

			return bufImage;
		}
	}

	/**
	 * 選択ボタンのコンポーネント
	 * 
	 */
	private class JSelectionButton extends JButton implements ActionListener {
		private static final long serialVersionUID = 1L;

		/**
		 * バッファー保持用イメージバッファー
		 */
		private BufferedImage bufImage;

		/**
		 * ポップアップメニュー
		 */
		private JPopupMenu popupMenu;

		public JSelectionButton() {
			super("");

			bufImage = null;
			popupMenu = null;

			addActionListener(this);
		}

		/**
		 * The popup is built and filled once and then reused. A popup dismissed by clicking
		 * elsewhere keeps its reference and is shown again as it was; only closePopupMenu, called
		 * from selectItem, forces a rebuild.
		 */
		public synchronized JPopupMenu getPopupMenu() {
			if (popupMenu != null) {
				return popupMenu;
			}

			// ポップアップメニューを生成
			popupMenu = new JPopupMenu();

			// メニューの初期化
			initPopupMenu(popupMenu);

			return popupMenu;
		}

		public synchronized void closePopupMenu() {
			if (popupMenu == null) {
				return;
			}

			popupMenu.setVisible(false);

			// Dropping the reference makes getPopupMenu build a new popup with fresh containers on
			// the next click.
			popupMenu = null;
		}

		/**
		 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
		 */
		public void actionPerformed(ActionEvent event) {
			// Clicking the arrow syncs the list selections with the model and shows the popup,
			// creating it on first use.
			showPopupMenu(getPopupMenu());
		}

		/**
		 * ボタンの線描画
		 * 
		 * @param g グラフィックス
		 */
		public void paint(Graphics g) {
			Rectangle triRect = null;
			if (mode == MODE_BUTTON) {
				BufferedImage bufImage = prepareBuffer();

				Graphics bufg = bufImage.getGraphics();
				super.paint(bufg);
				bufg.dispose();

				Dimension size = getSize();
				// This mirrors the content button: the right half is copied unchanged, and the
				// column just left of the middle is stretched over the left half. At width 16,
				// column 7 fills x 0 to 8, so no left border appears and a white line is drawn at
				// x=0 instead.
				g.drawImage(bufImage,
						size.width / 2, 0, size.width, size.height,
						size.width / 2, 0, size.width, size.height,
						null);
				g.drawImage(bufImage,
						0, 0, size.width / 2, size.height,
						size.width / 2 - 1, 0, size.width / 2, size.height,
						null);

				g.setColor(Color.white);
				g.drawLine(0, 1, 0, size.height - 2);

				triRect = new Rectangle(new Point(0, 0), size);
			}
			else {
				// In combo box mode the button paints normally, the content goes into the left
				// area, and the arrow sits in the right strip, TRI_WIDTH + TRI_MARGIN pixels wide.
				super.paint(g);
				Dimension size = getSize();
				triRect = new Rectangle(
						new Point(size.width - TRI_WIDTH - TRI_MARGIN, 0),
						new Dimension(TRI_WIDTH + TRI_MARGIN, size.height));

				Rectangle leftRect = new Rectangle(
						new Point(0, 0),
						new Dimension(size.width - triRect.width, size.height));

				drawContent(g, leftRect);
			}

			// Centres a 7x4 box in the arrow area, shifted one pixel left. For a 16x24 area: x = 8
			// - 3 - 1 = 4 and y = 12 - 2 = 10, giving (4, 10, 7, 4).
			Rectangle rect = new Rectangle(
					triRect.width / 2 - TRI_WIDTH / 2 - 1 + triRect.x,
					triRect.height / 2 - TRI_HEIGHT / 2 + triRect.y,
					TRI_WIDTH,
					TRI_HEIGHT);

			g.setColor(Color.lightGray);

			Polygon poly = null;

			// A light gray triangle one pixel larger on each side and at the tip is drawn first,
			// and the black triangle on top leaves a gray rim. With the box above, the gray
			// corners are (3,10), (12,10) and (7,15), and the black ones are (4,10), (11,10) and
			// (7,14).
			poly = new Polygon();
			poly.addPoint(rect.x - 1, rect.y);
			poly.addPoint(rect.x + rect.width + 1, rect.y);
			poly.addPoint(rect.x + rect.width / 2, rect.y + rect.height + 1);
			g.fillPolygon(poly);

			g.setColor(Color.black);

			poly = new Polygon();
			poly.addPoint(rect.x, rect.y);
			poly.addPoint(rect.x + rect.width, rect.y);
			poly.addPoint(rect.x + rect.width / 2, rect.y + rect.height);
			g.fillPolygon(poly);
		}

		/**
		 * 描画用イメージバッファーを得る
		 * 
		 * @return 描画用イメージバッファ
		 */
		private synchronized BufferedImage prepareBuffer() {
			Dimension size = getSize();
			if (bufImage == null) {
				bufImage = new BufferedImage(size.width, size.height, BufferedImage.TYPE_4BYTE_ABGR);
			}
			else if (bufImage.getWidth() != size.width
					|| bufImage.getHeight() != size.height) {
				bufImage.flush();
				bufImage = null;
				bufImage = new BufferedImage(size.width, size.height, BufferedImage.TYPE_4BYTE_ABGR);
			}

			return bufImage;
		}
	}

	/**
	 * ポップアップメニュー中のリストアイテムの選択イベントのリスナー
	 * 
	 */
	private class ListSelectionListenerImpl extends MouseAdapter {
		/**
		 * リスト位置を示すインデックス番号
		 */
		private int listIndex;

		/**
		 * リスト
		 */
		private JList list;

		/**
		 * コンストラクタ
		 * 
		 * @param listIndex リストのインデックス番号
		 * @param list 対象のリスト
		 * @exception IllegalArgumentException 引数が不正の場合
		 */
		public ListSelectionListenerImpl(int listIndex, JList list) {
			super();

			if (list == null)
				throw new IllegalArgumentException();

			// listIndex is the model list this JList shows, fixed when getList creates the list.
			this.listIndex = listIndex;
			this.list = list;
		}

		/**
		 * @see java.awt.event.MouseAdapter#mouseClicked(MouseEvent)
		 */
		public void mouseClicked(MouseEvent event) {
			// JList.locationToIndex returns the nearest cell, so a click in empty space below the
			// last item selects that item. It returns -1 only for an empty list.
			int index = list.locationToIndex(event.getPoint());
			if (index < 0) {
				return;
			}

			Object selectedObj = list.getModel().getElementAt(index);
			// A null element is ignored, so the popup stays open and no event fires.
			if (selectedObj == null) {
				return;
			}

			selectItem(listIndex, selectedObj);
		}
	}
}

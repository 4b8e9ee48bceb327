/*
 * Drives a ColorComboBox in a visible frame to check that its popup shows the model's lists and
 * that selecting an item updates the model and fires events. All Swing work runs on the event
 * dispatch thread through invokeAndWait, and two counters record action events and model selection
 * changes.
 */
package jp.drarelor.tarp.desktop.ui.test;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.ListModel;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import jp.drarelor.tarp.desktop.ui.ColorComboBox;
import jp.drarelor.tarp.desktop.ui.ColorComboBoxModel;
import jp.drarelor.tarp.desktop.ui.SVButtonModel;
import jp.drarelor.tarp.desktop.ui.SVButtonModelListener;

import junit.framework.TestCase;

public class ColorComboBoxTest extends TestCase {
	private JFrame frame;
	private ColorComboBoxModel model;
	private ColorComboBox box;
	private int actions;
	private int selectionChanges;

	protected void setUp() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				model = new ColorComboBoxModel();
				// Done before the listeners are added, so this change is not counted and every
				// test starts at zero events.
				model.setSelectedItem(-1, null);
				model.setDefaultColor(Color.blue);
				box = new ColorComboBox(model);
				box.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						actions++;
					}
				});
				model.addSVButtonModelListener(new SVButtonModelListener() {
					public void listAdded(SVButtonModel source, ListModel newModel) {}
					public void selectionChanged(SVButtonModel source) {
						selectionChanges++;
					}
				});
				frame = new JFrame();
				frame.add(box);
				frame.setSize(200, 80);
				frame.setVisible(true);
			}
		});
	}

	protected void tearDown() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.dispose();
			}
		});
	}

	public void testPopupShowsModelLists() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The first JButton in depth-first order is the one clicked to open the popup.
				findAll(box, JButton.class).get(0).doClick();

				// A shown popup is the first element of the menu selection manager's selected
				// path, which lets the test find it without a reference from the box.
				MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
				assertTrue(path.length > 0 && path[0] instanceof JPopupMenu);
				JPopupMenu popup = (JPopupMenu)path[0];
				assertTrue(popup.isShowing());

				ArrayList<JList> lists = findAll(popup, JList.class);
				// 「デフォルト」のリストとパレットのリスト
				assertEquals(2, lists.size());
				for (int i = 0; i < lists.size(); i++) {
					// The popup's lists must use the model's own list models, in the same order.
					assertSame(model.get(i), lists.get(i).getModel());
				}
			}
		});
	}

	public void testSelectItemSetsModelAndFiresAction() throws Exception {
		final Object item = model.get(ColorComboBoxModel.PALETTE_LIST_INDEX).getElementAt(5);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				box.selectItem(ColorComboBoxModel.PALETTE_LIST_INDEX, item);
			}
		});
		assertEquals(ColorComboBoxModel.PALETTE_LIST_INDEX, model.getSelectedListIndex());
		assertSame(item, model.getSelectedItem());
		// One selectItem call must give exactly one action event and one selection-change event.
		assertEquals(1, actions);
		assertEquals(1, selectionChanges);
	}

	private static <T> ArrayList<T> findAll(Container parent, Class<T> type) {
		ArrayList<T> found = new ArrayList<T>();
		// Pre-order search: a match is added before its children are searched, and matching
		// containers such as JButton are searched too.
		for (Component c : parent.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(findAll((Container)c, type));
			}
		}
		return found;
	}
}

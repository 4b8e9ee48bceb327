/*
 * Base panel for a fixed-width color picker that applies the chosen color to every selected tree
 * node in one composite operation. Subclasses say how a node's color is read and changed through
 * getCurrentColor and createOperation, and must call init to build the combo box. The combo box's
 * action events drive actionPerformed, which builds the operations and hands them to the context.
 */
package jp.drarelor.treeeditor.action;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;

import jp.drarelor.tarp.desktop.op.CompositeOperation;
import jp.drarelor.tarp.desktop.op.Operation;
import jp.drarelor.tarp.desktop.ui.ColorComboBox;
import jp.drarelor.tarp.desktop.ui.ColorComboBoxModel;
import jp.drarelor.treeeditor.TreeEditorContext;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeNode;

public abstract class AbstractColorBox extends JPanel implements ActionListener {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Fixed width in pixels reported for minimum, preferred and maximum size; only the height
	 * follows the layout.
	 */
	private static final int WIDTH = 54;

	private TreeEditorContext context;
	private TreeEditorFrame frame;
	/**
	 * Null until init runs. init also registers this panel as the combo box's listener, so
	 * actionPerformed is only reached after init.
	 */
	private ColorComboBox comboBox;

	public AbstractColorBox(
			TreeEditorContext context, TreeEditorFrame frame) {
		super(new BorderLayout());
		if (context == null || frame == null) {
			throw new IllegalArgumentException();
		}
		this.context = context;
		this.frame = frame;
		comboBox = null;
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		Color color = comboBox.getSelectedColor();
		// -1 stands for no color selected. Otherwise the alpha byte is masked off so the value
		// compares with getCurrentColor; for example, opaque red 0xFFFF0000 becomes 0xFF0000.
		int colorValue = -1;
		if (color != null) {
			colorValue = color.getRGB() & 0xffffff;
		}
		TreeNode[] nodes = frame.getTreeEditorPanel().getSelectedNodes(0);
		if (nodes == null) {
			return;
		}
		
		ArrayList<Operation> ops = new ArrayList<Operation>();
		TreeNode lastNode = null;
		for (int i = 0; i < nodes.length; i++) {
			TreeNode node = nodes[i];
			// Nodes that already have this color get no operation, so choosing the same color
			// again changes nothing.
			if (getCurrentColor(node) != colorValue) {
				Operation op = createOperation(node, colorValue);
				ops.add(op);
			}
			
			lastNode = node;
		}
		// Nothing to change, so only the focus returns to the last selected node.
		if (ops.size() == 0) {
			frame.getTreeEditorPanel().setFocusedNode(lastNode, false);
			return;
		}
		// All node changes run through the context as a single composite named after the first
		// operation.
		CompositeOperation cop = new CompositeOperation(ops.get(0).getName(), ops);
		context.execute(cop);
		frame.getTreeEditorPanel().setFocusedNode(lastNode, false);
	}

	@Override
	public Dimension getMaximumSize() {
		Dimension d = super.getMaximumSize();
		if (d == null) {
			return null;
		}
		return new Dimension(WIDTH, d.height);
	}

	@Override
	public Dimension getMinimumSize() {
		Dimension d = super.getMinimumSize();
		if (d == null) {
			return null;
		}
		return new Dimension(WIDTH, d.height);
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		if (d == null) {
			return null;
		}
		return new Dimension(WIDTH, d.height);
	}

	protected void init(Icon icon, Color defaultColor) {
		if ((icon == null) || (defaultColor == null)) {
			throw new IllegalArgumentException();
		}
		ColorComboBoxModel model = context.createColorComboBoxModel();
		model.setSelectedItem(-1, null);
		model.setDefaultColor(defaultColor);
		comboBox = new ColorComboBox(model);
		comboBox.setIcon(icon);
		add(comboBox, BorderLayout.CENTER);
		// Empty 4-pixel margins on the left and right keep the combo box off the panel edges
		// within the fixed width.
		setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
		
		comboBox.addActionListener(this);
	}

	protected abstract Operation createOperation(TreeNode node, int color);
	protected abstract int getCurrentColor(TreeNode node);
}

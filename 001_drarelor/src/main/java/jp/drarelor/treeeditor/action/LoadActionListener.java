/*
 * Handles the open command for the current frame. Once checkUnsavedFile allows it, a file chooser
 * opens, filtered to XML extensions plus whatever ActionUtils.addZipExtension adds. A file that
 * checkDuplicate reports as open is refused; any other file is loaded into this same frame. The
 * static checkDuplicate is shared with LoadNewActionListener.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;

import jp.drarelor.widget.WidgetMaker;
import jp.drarelor.widget.ExceptionDialog;
import jp.drarelor.treeeditor.TreeEditor;
import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorConfig;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeNodeDataManager;

public class LoadActionListener extends TreeEditorActionListener {
	
	private static final String MESSAGE_DUPLICATE = "既に開いています: ";
	
	/**
	 * Returns false after an alert naming the path when TreeEditor.isOpened reports the path as
	 * open for targetFrame; parent must be non-null and only owns the alert. If the check throws
	 * IOException, the error is shown and true is returned, so the caller goes on with the load.
	 */
	public static boolean checkDuplicate(TreeEditorFrame parent,
			TreeEditorFrame targetFrame, String path) {
		if ((parent == null) || (path == null)) {
			throw new IllegalArgumentException();
		}
		try {
			if (TreeEditor.isOpened(targetFrame, path)) {
				WidgetMaker.alert(parent, MESSAGE_DUPLICATE + path);
				return false;
			}
		} catch (IOException e) {
			new ExceptionDialog(e).show();
		}
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// Stops here when checkUnsavedFile(0) returns false, before any dialog appears.
		if (!parent.checkUnsavedFile(0)) {
			return;
		}
		
		TreeEditorFrame parentFrame = parent;
		
		final JFileChooser chooser = new JFileChooser();
		// With no current directory the config default is used. Otherwise the chooser opens in the
		// current directory and preselects the current file if there is one.
		if (parentFrame.getCurrentDirectory() == null) {
			TreeEditorConfig config = context.getConfig();
			chooser.setCurrentDirectory(config.getDefaultFile());
		} else if (parentFrame.getCurrentFilename() != null){
			File file = new File(parentFrame.getCurrentDirectory());
			chooser.setCurrentDirectory(file);
			file = new File(parentFrame.getCurrentFilename());
			chooser.setSelectedFile(file);
		} else {
			File file = new File(parentFrame.getCurrentDirectory());
			chooser.setCurrentDirectory(file);
		}
		
		ExtensionFileFilter filter = new ExtensionFileFilter();
		filter.addExtension("xml");
		// Adds the extension constant with its first character dropped, next to plain xml.
		filter.addExtension(TreeNodeDataManager.EXT_XML.substring(1));
		filter.setDescription("XML TreeEditor files");
		chooser.setFileFilter(filter);

		ActionUtils.addZipExtension(chooser);
		
		if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
			// Checked before the frame's directory and filename are overwritten, so a refused file
			// leaves them unchanged.
			if (!checkDuplicate(parent, parent,
					chooser.getSelectedFile().getAbsolutePath())) {
				return;
			}
			String dir = chooser.getCurrentDirectory().getAbsolutePath();
			parentFrame.setCurrentDirectory(dir);
			String path = chooser.getSelectedFile().getAbsolutePath();
			parentFrame.setCurrentFilename(path, 0);
			// Directory and filename are set before the task starts; mode 1 loads into this same
			// frame.
			parentFrame.startTaskAndWait(new LoadTask(1, parent, path,
					parent.getNewBounds()));
		}
	}
	
}

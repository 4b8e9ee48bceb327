/*
 * Opens a file for the load-new command, using the same chooser setup and duplicate check as
 * LoadActionListener. The file goes into the current frame when that frame is empty and into a
 * newly created frame otherwise. No unsaved-changes check is made, since the current frame's
 * content is only replaced when isEmpty is true.
 */
package jp.drarelor.treeeditor.action;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import jp.drarelor.treeeditor.TreeEditor;
import jp.drarelor.treeeditor.TreeEditorActionListener;
import jp.drarelor.treeeditor.TreeEditorConfig;
import jp.drarelor.treeeditor.TreeEditorFrame;
import jp.drarelor.treeeditor.TreeNodeDataManager;

public class LoadNewActionListener extends TreeEditorActionListener {

	@Override
	public void actionPerformed(ActionEvent event) {
		TreeEditorFrame parentFrame = parent;
		
		final JFileChooser chooser = new JFileChooser();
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
		filter.addExtension(TreeNodeDataManager.EXT_XML.substring(1));
		filter.setDescription("XML TreeEditor files");
		chooser.setFileFilter(filter);

		ActionUtils.addZipExtension(chooser);
		
		if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
			// Passes null as the target frame, where LoadActionListener passes its own frame.
			if (!LoadActionListener.checkDuplicate(parent, null,
					chooser.getSelectedFile().getAbsolutePath())) {
				return;
			}
			TreeEditorFrame loadTargetFrame = null;
			
			int loadMode = 0;
			// Mode 1 reuses the empty current frame. Mode 2 creates a new frame sharing the
			// parent's update service and its loader.
			if (parent.isEmpty()) {
				loadMode = 1;
				loadTargetFrame = parent;
			} else {
				loadMode = 2;
				loadTargetFrame = TreeEditor.createNewFrame(
						parent.getUpdateServiceLoader(),
						parent.getUpdateService());
			}
			
			// Directory and filename go to the target frame, while the task still runs through the
			// parent frame and takes the parent's new bounds.
			String dir = chooser.getCurrentDirectory().getAbsolutePath();
			loadTargetFrame.setCurrentDirectory(dir);
			String path = chooser.getSelectedFile().getAbsolutePath();
			loadTargetFrame.setCurrentFilename(path, 0);
			parentFrame.startTaskAndWait(new LoadTask(loadMode,
					loadTargetFrame, path, parent.getNewBounds()));

			// A new frame is asked for focus later on the event thread, after the task call
			// returns.
			if (parent != loadTargetFrame) {
				SwingUtilities.invokeLater(new FocusRequester(loadTargetFrame));
			}
		}
	}
}

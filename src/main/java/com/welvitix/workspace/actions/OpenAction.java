/*
 * One action serves both opening a chemical sample and importing files into the active project;
 * the isImport flag chooses the mode. The flag also picks the label and tooltip resource keys,
 * both at construction and whenever setImport changes it. Open mode hands off to
 * Workspace.openChemicalSample. Import mode runs a file chooser, remembers the chosen directory,
 * checks that every file has an extension, and passes the files, chosen type and special request
 * to ImportFilesUtil for the active project's folder.
 */
package com.welvitix.workspace.actions;

import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.welvitix.Explorers.ui.ImportFilesUtil;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.actions.CACheAction;
import com.welvitix.dialog.CACheFileChooser;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OpenAction extends CACheAction {

	private static final long serialVersionUID = 1L;

	private final static Logger m_log = LogManager.getLogger(OpenAction.class);

	/**
	 * True selects import behaviour and the FILE_IMPORT label and tooltip; false selects open.
	 */
	private boolean isImport;

	public OpenAction(String unSelectedIconName, String selectedIconName, boolean isImport) {
		super(ResourceManager.getResource(isImport ? "FILE_IMPORT" : "FILE_OPEN"),
				unSelectedIconName, selectedIconName, ResourceManager.getResource(isImport ? "FILE_IMPORT_TOOLTIP" : "FILE_OPEN_TOOLTIP"));
		this.isImport = isImport;
	}

	public void setImport(boolean isImport) {
		// Label and tooltip are reset only when the mode actually changes, so repeated calls with
		// the same value cost nothing.
		if (isImport != this.isImport) {
			if (isImport) {
				setLabel(ResourceManager.getResource("FILE_IMPORT"));
				setToolTip(ResourceManager.getResource("FILE_IMPORT_TOOLTIP"));
			} else {
				setLabel(ResourceManager.getResource("FILE_OPEN"));
				setToolTip(ResourceManager.getResource("FILE_OPEN_TOOLTIP"));
			}
			this.isImport = isImport;
		}
	}

	@Override
	/**
	 * When the user activates this action, this method is called.
	 * @param e the event that activated this action
	 */
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		try {
			WorkspaceMainFrame frame = Workspace.getInstance().getMainFrame();
			if (!isImport) {
				Workspace.getInstance().openChemicalSample(frame);

			} else {
				// Nothing to do if no project is open
				if (ProjectExplorer.getInstance().getActiveProjectNode() == null) {
					return;
				}

				CACheFileChooser chooser = new CACheFileChooser(frame, false, true);
				chooser.setCurrentDirectory(WELVITIXPreferences.getCACheOpenFromPath());
				// Only the import branch reaches this call, so the chooser is always told it is
				// importing.
				int result = chooser.showOpenDialog(isImport);
				if (result != JFileChooser.APPROVE_OPTION) {
					return;
				}
				// The directory is stored only after the user approves, so a cancelled dialog
				// keeps the previous start folder.
				WELVITIXPreferences.setCACheOpenFromPath(chooser.getCurrentDirectory());
				File[] files = chooser.getSelectedFiles();
				if (files == null || files.length == 0) {
					return;
				}
				for (File file : files) {
					// Any name without a dot aborts the whole import before anything is copied.
					// For example, "data" stops everything while "data.csf" passes; a name like
					// ".cfg" also passes, because its dot is at index 0.
					int dotPosition = file.getName().lastIndexOf('.');
					if (dotPosition < 0) {
						JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ResourceManager
								.getResource("FILE_WITHOUT_EXTENSION"),
								ResourceManager.getResource("ERROR_TITLE_KEY"),
								JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
				// The active project node is read again here, after the modal chooser has closed.
				File projectFolder = ProjectExplorer.getInstance().getActiveProjectNode().getFilePath();
				ImportFilesUtil.importFiles(ProjectExplorer.getInstance(),
						projectFolder,
						files,
						chooser.getSelectedType(),
						chooser.getSpecialRequest());
			}
		} catch (Exception e1) {
			// Failures in either mode are routed to AWTExceptionHandler under the FILE_OPEN_ERROR
			// message.
			new AWTExceptionHandler().handle(Workspace.getInstance().getMainFrame(), e1, ResourceManager.getResource("FILE_OPEN_ERROR"));
		}
		m_log.trace("actionPerformed() --> End");
	}

}

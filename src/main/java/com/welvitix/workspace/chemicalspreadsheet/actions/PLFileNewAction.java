/*
 * Creates a new spreadsheet document in the active project folder when the action fires.
 * actionPerformed does nothing without an active project node and reports any exception in an
 * error dialog. openNewDocument, also callable statically, checks the license and creates the
 * document. It then picks a free file name, writes the file and registers it in the project
 * explorer. Optionally it fills the worksheet with the project's .csf samples and writes again.
 */
package com.welvitix.workspace.chemicalspreadsheet.actions;

import com.commonplatform.dataio.Project.ProjectObject;
import com.welvitix.DocumentType;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.actions.CACheAction;
import com.welvitix.install.License;
import com.welvitix.install.SpreadsheetLicense;
import com.welvitix.treemodel.DefaultProjectTreeNode;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderDocument;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
 * 
 * Action that creates a new document.
 * 
 */
public class PLFileNewAction extends CACheAction {

	private static final long serialVersionUID = 1L;
	private static final Logger m_log = LogManager.getLogger(PLFileNewAction.class);

	/**
	 * Constructor
	 */
	public PLFileNewAction(String name, String unSelectedIconName, String selectedIconName, String toolTip,
			char accelerator) {
		super(name, unSelectedIconName, selectedIconName, toolTip, accelerator);
	}

	/**
	 * Create a new document and pop up a new editor.
	 */
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		try {
			// With no active project node, nothing is created and no message is shown.
			DefaultProjectTreeNode projectNode = ProjectExplorer.getInstance().getActiveProjectNode();
			if (projectNode != null) {
				// The new file is named from the "Chemical Spreadsheet" prefix plus the
				// spreadsheet subtype's suffix, and the worksheet stays empty.
				openNewDocument(false, projectNode, "Chemical Spreadsheet", ProjectLeaderDocument.SubType.SPREADSHEET);
			}
		} catch (Exception e1) {
			m_log.error("Could not create the new document", e1);
			JOptionPane.showMessageDialog(null, String.valueOf(e1.getMessage()),
					ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
		}
		m_log.trace("actionPerformed() --> End");
	}

	/**
	 * Returns null if the license check fails; otherwise it returns the saved, unmodified
	 * document. Exceptions from creation or writing propagate to the caller.
	 */
	public static ProjectLeaderDocument openNewDocument(boolean populateFromProject, DefaultProjectTreeNode targetNode,
			String namePrefix, ProjectLeaderDocument.SubType subType) throws Exception {
		// make sure we have a valid license first
		if (!isLicenseValid()) {
			return null;
		}
		ProjectLeaderDocument doc = (ProjectLeaderDocument) Workspace.getInstance()
				.createNewDocument(Workspace.getProjectLeaderWindowTemplate(subType).getName(), true);
		File targetFolder = targetNode.getFilePath();
		File newName = new File(targetFolder, namePrefix + subType.getFileType().getDotSuffix());
		// get a unique name
		if (Util.fileExistsIgnoreCase(newName)) {
			// Numbers 1 to 999 are tried in turn until no file of that name exists, ignoring case.
			// For example, if "Chemical Spreadsheet" and "Chemical Spreadsheet1" (each with the
			// suffix) exist, the second pass picks "Chemical Spreadsheet2". If all 999 names
			// exist, the loop ends on the 999 name.
			for (int i = 1; i < 1000; i++) {
				newName = new File(targetFolder, namePrefix + i + subType.getFileType().getDotSuffix());
				if (!Util.fileExistsIgnoreCase(newName)) {
					break;
				}
			}
		}
		doc.setFilePath(newName);
		doc.setName(newName.getAbsolutePath());
		// Writes the new document to the chosen path; setModified(false) then marks that saved
		// state as unchanged.
		doc.getWindow().writeProject(newName.getAbsolutePath());
		doc.setModified(false);
		ProjectExplorer.getInstance().addItemsToProject(targetNode, newName, DocumentType.SPREADSHEET, true);
		if (populateFromProject) {
			// now populate the contents of this spreadsheet with the .csf
			// files that are in the project
			PLWorksheet worksheet = doc.getActiveWorksheet();
			if (worksheet != null) {
				ArrayList<String> chemPaths = new ArrayList<String>();
				for (ProjectObject obj : targetNode.getProjectItem().getItems()) {
					// Only project items whose file name ends in ".csf" are collected, and the
					// match is case-sensitive.
					if (obj.getFile().getName().endsWith(".csf")) {
						chemPaths.add(obj.getFile().getAbsolutePath());
					}
				}
				if (chemPaths.size() > 0) {
					worksheet.addChemicalSample(chemPaths, null);
				}
			}
			// Writes a second time so the file includes any added samples. This runs even when no
			// worksheet or no .csf item was found.
			doc.getWindow().writeProject(newName.getAbsolutePath());
		}
		return doc;
	}

	/**
	 * @return true if the Spreadsheet license is valid
	 */
	private static boolean isLicenseValid() {
		// If SpreadsheetLicense.getInstance throws a RuntimeException, the assignment never
		// completes, so license is still null in the catch and the message reads "Invalid
		// License".
		License license = null;
		try {
			license = SpreadsheetLicense.getInstance();
			return true;
		} catch (RuntimeException e) {
			String errMessage;
			if (license == null) {
				errMessage = "Invalid License";
			} else {
				errMessage = license.getInValidLicenseErrMsg();
			}
			JOptionPane.showMessageDialog(null, ResourceManager.getResource("INVALID_SPREADSHEET_LICENSE") + "\n"
					+ errMessage, ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);

			return false;
		}
	}
}

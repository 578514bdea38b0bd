package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderDocument;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLAction;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Repairs the sample references of every worksheet whose files are missing, from a folder the user chooses that holds files of the same names.
 */
public class WBFileFixSamplesAction extends PLAction {

	private static final long serialVersionUID = 1L;

	private static final Logger m_log = LogManager.getLogger(WBFileFixSamplesAction.class);

	private WorkspaceMainFrame m_parentWindow;

	/** Asks for a folder; null when cancelled. */
	private File chooseFolder(String titleKey) {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setDialogTitle(ResourceManager.getResource(titleKey));
		return chooser.showDialog(m_parentWindow, ResourceManager.getResource("BUTTON_OK")) == JFileChooser.APPROVE_OPTION
				? chooser.getSelectedFile() : null;
	}

	/**
	 * Sets up the action with its label and tooltip.
	 */
	public WBFileFixSamplesAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		try {
			ProjectLeaderDocument document = getDocument();
			if (document != null) {
				ProjectWindow window = document.getWindow();
				if (window.getProjectPath() == null && !window.save()) {
					return;
				}
				File folder = chooseFolder("WBFILEFIXSAMPLES");
				if (folder != null) {
					for (com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet worksheet : window.getAllWorksheets()) {
						window.fixChemicalSampleReferences(worksheet, folder);
						worksheet.fireTableChanged();
						worksheet.resizeAndRepaint();
					}
					window.setModified(true);
				}
			}
		} catch (CACheException cre) {
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			cre.showErrorModal(m_parentWindow);
		} catch (Exception cee) {
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			JOptionPane.showMessageDialog(m_parentWindow, cee.getMessage(),
					ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
		}
		m_log.trace("actionPerformed() --> End");
	}

	/** @return the document of the active child window when it is a spreadsheet, else null */
	private ProjectLeaderDocument getDocument() {
		MDIChildWindow window = m_parentWindow.getActiveChildWindow();
		Document document = window == null ? null : window.getDocument();
		return document instanceof ProjectLeaderDocument ? (ProjectLeaderDocument) document : null;
	}
}

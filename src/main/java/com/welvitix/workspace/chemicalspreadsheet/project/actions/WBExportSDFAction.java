package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderDocument;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLAction;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Exports the samples of the active worksheet, with their row values, to an SD file.
 */
public class WBExportSDFAction extends PLAction {

	private static final long serialVersionUID = 1L;

	private static final Logger m_log = LogManager.getLogger(WBExportSDFAction.class);

	private WorkspaceMainFrame m_parentWindow;

	/**
	 * Sets up the action with its label and tooltip.
	 */
	public WBExportSDFAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		try {
			ProjectLeaderDocument document = getDocument();
			if (document != null) {
				document.exportSDF();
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

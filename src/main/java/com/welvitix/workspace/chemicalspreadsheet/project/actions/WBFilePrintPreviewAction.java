package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLAction;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Shows a print preview of the active tab of a spreadsheet window.
 */
public class WBFilePrintPreviewAction extends PLAction {

	private static final long serialVersionUID = 1L;

	private static final Logger m_log = LogManager.getLogger(WBFilePrintPreviewAction.class);

	private WorkspaceMainFrame m_parentWindow;

	/** The window the menu was built for (may be null: the active project window is used). */
	private ProjectWindow m_projectWindow;

	/**
	 * Sets up the action with its label and tooltip.
	 */
	public WBFilePrintPreviewAction(WorkspaceMainFrame parentWindow, ProjectWindow projectWindow, String labelKey, String tooltipKey) {
		super(labelKey, tooltipKey);
		m_projectWindow = projectWindow;
		m_parentWindow = parentWindow;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		try {
			ProjectWindow window = m_projectWindow;
			if (window == null || window.isClosed()) {
				window = Workspace.getInstance().getActiveProjectWindow();
			}
			if (window != null) {
				window.printPreview();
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
}

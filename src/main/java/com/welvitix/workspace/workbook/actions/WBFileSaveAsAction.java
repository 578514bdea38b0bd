/*
 * Runs save-as on the chemical sample document that the main frame reports as active, passing
 * false, and skips the call when there is no such document. A CACheException is logged and shown
 * through its own modal. Any other exception is logged and shown in an error dialog with its
 * message.
 */
package com.welvitix.workspace.workbook.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBFileSaveAsAction extends CACheAction {
	private static Logger m_log = LogManager.getLogger(WBFileSaveAsAction.class);

	/**
	 * Asked for the active document on each run rather than holding one.
	 */
	private WorkspaceMainFrame m_parentWindow;

	public WBFileSaveAsAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}

	@Override
	public void destroy() {

		m_parentWindow = null;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");

		try {
			ChemicalSampleDocument document = m_parentWindow.getActiveChemicalSampleDocument();

			// Same guard as the plain save: a null document means nothing is saved and nothing is
			// shown.
			if (document != null) {
				document.saveAs(false);
			}

		} catch (CACheException cre) {
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			cre.showErrorModal(Workspace.getInstance().getMainFrame());

		} catch (Exception cee) {
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), cee.getMessage(),
					ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
		}

		m_log.trace("actionPerformed() --> End");
	}

}

/*
 * Closes the chemical sample document that the main frame reports as active by passing it to the
 * workspace. A CACheException from closing is logged and shown through its own modal. Any other
 * exception is logged and shown in an error dialog with its message, so it does not reach the
 * caller.
 */
package com.welvitix.workspace.workbook.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBFileCloseAction extends CACheAction {
	private static Logger m_log = LogManager.getLogger(WBFileCloseAction.class);

	/**
	 * Asked for the active document each time the action runs, not when the action is built.
	 */
	private WorkspaceMainFrame m_parentWindow;

	public WBFileCloseAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey, char accelerator) {
		super(labelKey, tooltipKey, accelerator);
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
			// Whatever the frame returns is passed straight to closeDocument, with no null check
			// here.
			Workspace.getInstance().closeDocument(m_parentWindow.getActiveChemicalSampleDocument());

		} catch (CACheException cre) {
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			cre.showErrorModal(Workspace.getInstance().getMainFrame());

		}

		catch (Exception cee) {
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), cee.getMessage(),
					ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
		}

		m_log.trace("actionPerformed() --> End");
	}

}

/*
 * Toggles the ribbon of the sequence window this action was created for and shows any failure over
 * the main frame: a CACheException through its own error modal, and other exceptions as an error
 * dialog titled from a resource key. Its undo and redo hooks write trace entries, and canUndo and
 * canRedo always return true.
 */
package com.welvitix.workspace.sequence.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.sequence.SequenceWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SEQOptionsShowRibbonAction extends UndoableCACheAction {

	private static Logger m_log = LogManager.getLogger(SEQOptionsShowRibbonAction.class);

	private SequenceWindow m_parentWindow;

	public SEQOptionsShowRibbonAction(SequenceWindow parentWindow, String labelKey, String tooltipKey) {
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

		Workspace.getInstance().getUndoManager();

		try {

			// If destroy() has already cleared the field, the resulting NullPointerException lands
			// in the generic catch and is shown as an error dialog carrying that exception's
			// message.
			m_parentWindow.toggleShowRibbon();

		} catch (CACheException cre) {
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			cre.showErrorModal(Workspace.getInstance().getMainFrame());

		} catch (Exception cee) {
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(),
					cee.getMessage(), ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
		}

		m_log.trace("actionPerformed() --> End");
	}

	public boolean canUndo() {
		return true;
	}

	public void undo() {
		m_log.trace("undo() --> Start");

		m_log.trace("undo() --> End");
	}

	public boolean canRedo() {
		return true;
	}

	public void redo() {
		m_log.trace("redo() --> Start");

		m_log.trace("redo() --> End");
	}

}

/*
 * Opens the amino acid repository dialog from a sequence window and reports errors over the main
 * frame: a CACheException through its own modal, and any other exception as a titled error dialog.
 * The undo and redo hooks write trace entries, and both capability checks return true
 * unconditionally.
 */
package com.welvitix.workspace.sequence.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.dialog.AminoAcidRepositoryDialog;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.sequence.SequenceWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SEQOptionsAminoAcidRepositoryAction extends UndoableCACheAction {

	private static Logger m_log = LogManager.getLogger(SEQOptionsAminoAcidRepositoryAction.class);

	private SequenceWindow m_parentWindow;

	public SEQOptionsAminoAcidRepositoryAction(SequenceWindow parentWindow, String labelKey, String tooltipKey) {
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

			// The dialog's owner is the static SequenceWindow instance, not the window this action
			// was built with; only its position uses m_parentWindow.
			AminoAcidRepositoryDialog dialog = new AminoAcidRepositoryDialog(SequenceWindow.getInstance());
			// After destroy() the field is null, and Swing then centers the dialog on the screen
			// instead.
			dialog.setLocationRelativeTo(m_parentWindow);
			dialog.setVisible(true);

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

	/**
	 * Reports true whether or not the action has run.
	 */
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

/*
 * Opens a protein sequence view for the workbook window's document and takes part in undo and
 * redo. actionPerformed stores the window's chemical sample and the opened view. undo drops the
 * held view, and redo opens a fresh one. The two alternate on whether m_sequence is null, and both
 * also require the inherited m_alive flag to be true.
 */
package com.welvitix.workspace.workbook.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.sequence.SequenceView;
import com.welvitix.workspace.sequence.SequenceWindow;
import com.welvitix.workspace.workbook.WorkbookWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBViewSequenceAction extends UndoableCACheAction
{
	private static Logger m_log = LogManager.getLogger(WBViewSequenceAction.class);

	private WorkbookWindow m_parentWindow;
	private ChemicalSample m_chemicalSample;
	/**
	 * Non-null means a view is held: undo requires it to be set, and redo requires it to be null.
	 */
	private SequenceView m_sequence;

	public WBViewSequenceAction(WorkbookWindow parentWindow, String labelKey,
			String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}

	public void destroy() {
		m_parentWindow = null;
	}

	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		Workspace.getInstance().getUndoManager();
		
		try{
			m_chemicalSample = m_parentWindow.getChemicalSample();
			// If openSequence throws, m_sequence keeps its earlier value, while m_chemicalSample
			// has already been replaced.
			m_sequence = Workspace.getInstance().openSequence(m_parentWindow.getDocument(),SequenceWindow.SequenceType.PROTEIN);
		
		} catch (CACheException cre) {
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			cre.showErrorModal(Workspace.getInstance().getMainFrame());
		} catch (Exception cee) {
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			JOptionPane.showMessageDialog(Workspace.getInstance()
					.getMainFrame(), // The parent frame
					cee.getMessage(), // The error message
					ResourceManager.getResource("ERROR_TITLE_KEY"), // The
																	// title of
																	// the
																	// dialog
					JOptionPane.ERROR_MESSAGE); // The type of message to
												// display
		}
		m_log.trace("actionPerformed() --> End");
	}

	public boolean canUndo() {
		return true;
	}

	public void undo() {
		m_log.trace("undo() --> Start");
		try {
			// CannotUndoException is not a CACheException, so it leaves this method uncaught
			// whenever the action is not alive or holds no view.
			if (!m_alive || m_sequence==null) {
				throw new CannotUndoException();
			}
			// Undo only drops the reference here; no call is made on the view itself.
			m_sequence = null;
			
		} catch (CACheException cre) {
			cre.showErrorModal(Workspace.getInstance().getMainFrame());
		}
		m_log.trace("undo() --> End");
	}

	public boolean canRedo() {
		return true;
	}

	public void redo() {
		m_log.trace("redo() --> Start");
		try {
			// Redo reopens the view only when none is held and the action is still alive.
			// Otherwise CannotRedoException passes out, because the catch handles only
			// CACheException.
			if (!m_alive || m_sequence!=null){
				throw new CannotRedoException();
			}
			else{
				// Opens a new view rather than restoring the one undo dropped. A CACheException
				// here leaves m_sequence null, so a later redo can try again.
				m_sequence = Workspace.getInstance().openSequence(m_parentWindow.getDocument(),SequenceWindow.SequenceType.PROTEIN);
			}
		} catch (CACheException cre) {
			cre.showErrorModal(Workspace.getInstance().getMainFrame());
		}
		
		m_log.trace("redo() --> End");
	}
}

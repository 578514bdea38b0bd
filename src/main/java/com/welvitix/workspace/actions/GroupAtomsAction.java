/*
 * Undoable action that opens the GroupAtoms dialog on the document of the current chemical sample
 * window. A full copy of the sample is taken before the dialog appears. When the dialog is
 * cancelled the document is restored from that copy; otherwise an undoable edit built from the
 * copy, the action label and the window goes to the undo manager. The action's own undo and redo
 * only write trace messages, and destroy clears the copy.
 */
package com.welvitix.workspace.actions;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.dialog.GroupAtoms;
import com.welvitix.workspace.window3d.actions.WorkspaceUndoableAction;

import java.awt.event.ActionEvent;

import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GroupAtomsAction extends WorkspaceUndoableAction {
	private static Logger m_log=LogManager.getLogger(GroupAtomsAction.class);
	/**
	 * Pre-dialog snapshot of the sample, replaced on every performAction and used both for the
	 * cancel restore and for the recorded edit.
	 */
	private ChemicalSample m_copyForUndo;
	public GroupAtomsAction(WorkspaceMainFrame parentWindow, 
							String labelKey,
							String tooltipKey,
							char accelerator){
		super(parentWindow, labelKey, tooltipKey, accelerator);
		setDisableWhenLocked(true);
	}

	public void destroy() {
		m_copyForUndo = null;
	}
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception {
		m_copyForUndo = CACheUndoManager.copyAll(chemicalSample);

		final ChemicalSampleDocument document = m_chemicalSampleWindow.getDocument(); 
		GroupAtoms dialog = new GroupAtoms(m_parentWindow, document);
		dialog.setLocationRelativeTo(Workspace.getInstance().getMainFrame());
		try {
			// If showing throws, processing still continues to the cancel check below.
			dialog.setVisible(true);
		} catch (Exception cce) {
			// errors raised while showing the dialog are only logged
			m_log.debug("blah blah ", cce);
		}
		
		// Restoring from the copy reverts whatever the dialog changed before it was cancelled; a
		// null copy skips the restore and records an edit instead.
		if (dialog.wasCancelled() && m_copyForUndo != null) {
			m_chemicalSampleWindow.getDocument().undoChemicalSample(m_copyForUndo);
		}
		else{		
			// The recorded edit carries the pre-dialog copy, the action label and the sample
			// window.
			um.undoableEditHappened(
					new UndoableEditEvent(
							e.getSource(), 
							new WorkspaceUndoableEdit(
									m_copyForUndo,
									super.getLabel(), 
									m_chemicalSampleWindow)));
		}
	}
	/**
	 * canUndo and canRedo always return true, while undo and redo here do nothing beyond trace
	 * logging.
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

/*
 * Runs Beautifier.beautifyRings on the chemical sample as one undoable edit. It follows the same
 * sequence as the other beautify actions in this package: lock check, snapshot, beautify, table
 * notification and edit registration. It also defines its own canUndo, canRedo, undo and redo
 * methods, which return true or write trace log lines.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.chemistry.Beautifier;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;

import java.awt.event.ActionEvent;

import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class W3DBeautifyRingsAction extends WorkspaceUndoableAction {

	/**
	 * Class-wide logger, used only by undo and redo for trace messages.
	 */
	private static Logger m_log = LogManager.getLogger(W3DBeautifyRingsAction.class);

	public W3DBeautifyRingsAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);
		setDisableWhenLocked(true);
	}

	/**
	 * Action that beautifies (cleans up) the model by performing a planarity check
	 * of the rings and fusions.
	 */
	@Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception {

		if (chemicalSample.isWriteLocked())
			return;
		Util.setWaitCursor(m_parentWindow, true);

		m_copyForUndo = CACheUndoManager.copyAll(chemicalSample);

		Beautifier.beautifyRings(chemicalSample);

		chemicalSample.fireAllTablesDataChanged();

		um.undoableEditHappened(new UndoableEditEvent(e.getSource(),
				new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(), m_chemicalSampleWindow)));

		Util.setWaitCursor(m_parentWindow, false);
	}

	/**
	 * Returns true whatever state the sample or undo history is in; canRedo below does the same.
	 */
	public boolean canUndo() {
		return true;
	}

	/**
	 * Only logs a start and an end line at trace level; the sample is not touched here, and redo
	 * below behaves the same way.
	 */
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

/*
 * Connects atoms in the current sample as one undoable step: a full snapshot is taken,
 * connectAtoms runs, electrons are re-beautified only when it reports a change, tables are
 * refreshed and the snapshot is registered with the undo manager.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.chemistry.Beautifier;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;

import java.awt.event.ActionEvent;

import javax.swing.event.UndoableEditEvent;

public class W3DEditConnectAtomsAction extends WorkspaceUndoableAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * 
	 * @param parentWindow
	 */
	public W3DEditConnectAtomsAction(WorkspaceMainFrame parentWindow, String labelKey, String iconName,  
			String iconPressedName, String tooltipKey, char accelerator ) {
		super( parentWindow, labelKey ,  iconName,  iconPressedName,  tooltipKey,  accelerator);
		setDisableWhenLocked(true);
	}

	/**
	 * performAction
	 * 
	 * @param e
	 * @throws Exception
	 */
	@Override
	protected void performAction(ActionEvent e, ChemicalSample cs, CACheUndoManager um) throws Exception {
		// a write-locked sample is left unchanged
		if (cs.isWriteLocked())
			return;
		// The snapshot must come before connectAtoms because undo restores this copy; an undo
		// entry is registered even when nothing was connected.
		m_copyForUndo = CACheUndoManager.copyAll(cs);
		boolean connected = cs.connectAtoms();
		if (connected)
			Beautifier.beautifyElectrons(cs);
		cs.fireAllTablesDataChanged();
		um.undoableEditHappened(
				new UndoableEditEvent(e.getSource(), new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(),
						m_chemicalSampleWindow)));
	}

}

/*
 * Takes a full snapshot of the current sample and then removes its selection as one undoable step.
 * Write-locked samples are skipped before the wait cursor is set.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.chemistry.Beautifier;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;

import java.awt.event.ActionEvent;

import javax.swing.event.UndoableEditEvent;

/**
 * Deletes the current selection of atoms/residues.
 *
 */
public class W3DEditDeleteAction extends WorkspaceUndoableAction {


	private static final long serialVersionUID = 1L;

	/**
	 * Copy of chemicalSample before its modification
	 */
	private ChemicalSample m_copyForUndo;
	
	/**
	 * Constructor
	 * 
	 * @param parentWindow
	 */
	public W3DEditDeleteAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey ) {
		super(parentWindow,  labelKey, tooltipKey);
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
		if (cs.isWriteLocked())
			return;
		Util.setWaitCursor( m_parentWindow, true);

		SelFlag selFlag = SelFlag.USELECT;

		// Unlike cut, the snapshot is taken before the selection is extended, so it holds the
		// selection flags as the user left them.
		m_copyForUndo = CACheUndoManager.copyAll(cs);

		if( WELVITIXPreferences.isSuppressHydrogens()) {
			cs.extendSelectionForSuppressedHydrogens(true, false, SelFlag.TSELECT1, selFlag);
			selFlag = SelFlag.TSELECT1;
		}
		cs.selectBondedHydrogens();
		cs.deleteSelectedObjects(selFlag);

		// Electrons are re-beautified after every deletion, even an empty one, before the tables
		// refresh and the undo entry is registered.
		Beautifier.beautifyElectrons(cs);
		m_chemicalSampleWindow.updateStatusLine();
		cs.fireAllTablesDataChanged();
		um.undoableEditHappened(
				new UndoableEditEvent(e.getSource(),
						new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(), m_chemicalSampleWindow)));;
		Util.setWaitCursor( m_parentWindow, false);
	}

}

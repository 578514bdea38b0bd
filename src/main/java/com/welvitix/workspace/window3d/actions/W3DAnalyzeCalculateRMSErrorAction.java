/*
 * Superimposes the sample's selected atoms with SuperimposeEngine, selects the resulting
 * superposition part if one is made, and records the change as one undoable edit. The undo
 * snapshot is taken before the superposition, so undo returns the sample to its prior state.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.SuperimposeEngine;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;

import java.awt.event.ActionEvent;

import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A W3DAnalyzeCalculateRMSErrorAction calculates the RMS
 * (root-mean-squared) error (deviation) of the selected atoms when superimposing
 * the molecule.
 *
 */
public class W3DAnalyzeCalculateRMSErrorAction extends WorkspaceUndoableAction
{
	private static Logger m_log = LogManager.getLogger(W3DAnalyzeCalculateRMSErrorAction.class);
	 
	/**
	 * Constructs W3DAnalyzeCalculateRMSErrorAction
	 */
	public W3DAnalyzeCalculateRMSErrorAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey)
	{
		super(parentWindow, labelKey, tooltipKey);
	}

	/**
	 * Perform action
	 * @see WorkspaceUndoableAction#performAction(ActionEvent,
	 *      ChemicalSample, CACheUndoManager)
	 */
	@Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception
	{
		Util.setWaitCursor(m_parentWindow, true);

		m_copyForUndo = CACheUndoManager.copyAll(chemicalSample);

		// Atoms are taken from the selection stack rather than from the per-atom selection flags.
		PartRef[] selectedAtomPartRefs = chemicalSample.getAtomsOnSelectionStack();
		SuperimposeEngine superimposeEngine = new SuperimposeEngine();
		PartRef superpositionPartRef = superimposeEngine.superimpose(chemicalSample, selectedAtomPartRefs, SelFlag.USELECT, SelFlag.TSELECT1, false);

		// superimpose may return null. In that case nothing new is selected, but tables are still
		// notified and the undo edit is still recorded.
		if (superpositionPartRef != null)
		{
			chemicalSample.selectPartRef(superpositionPartRef);
		}

        chemicalSample.fireAllTablesDataChanged();

		// The edit is labelled "RMS Error " followed by this action's label, and it restores the
		// copy taken before the superposition.
		um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WorkspaceUndoableEdit(m_copyForUndo, "RMS Error " + super.getLabel(), m_chemicalSampleWindow)));

		Util.setWaitCursor(m_parentWindow, false);
	}
}

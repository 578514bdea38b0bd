/*
 * Superimposes atoms taken from the sample's selection stack and records the change for undo. The
 * stack's atoms are reversed and then handed to SuperimposeEngine with the USELECT and TSELECT1
 * flags. Any superposition part that is returned gets selected, tables are refreshed, and an undo
 * edit built from m_copyForUndo is registered. The wait cursor is set on entry and cleared at the
 * end.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.visualization.shader.MissingModernOpenGL;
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
 * Superimposes the atoms on the selection stack.
 */
@MissingModernOpenGL(feature = "superposition label")
public class W3DAnalyzeSuperimposeAction extends WorkspaceUndoableAction {
	private static Logger m_log = LogManager.getLogger(W3DAnalyzeSuperimposeAction.class);

	public W3DAnalyzeSuperimposeAction(WorkspaceMainFrame aMainFrame, String label, String iconName) {
		super(aMainFrame, label, iconName);
	}

	protected void performAction(ActionEvent evt, ChemicalSample aChemicalSample, CACheUndoManager aUndoManager)
			throws Exception {
		Util.setWaitCursor(m_parentWindow, true);
		PartRef[] selectedAtomPartRefs = aChemicalSample.getAtomsOnSelectionStack();
		// The engine receives the atoms in the reverse of the selection-stack order.
		PartRef[] selAtomPartRefs = reversePartRefArray(selectedAtomPartRefs);
		SuperimposeEngine superimposeEngine = new SuperimposeEngine();

		PartRef superpositionPartRef = superimposeEngine.superimpose(aChemicalSample, selAtomPartRefs, SelFlag.USELECT,
				SelFlag.TSELECT1, true);

		// A null result means there is no superposition part to select, but tables are still
		// refreshed and the undo edit recorded.
		if (superpositionPartRef != null) {
			aChemicalSample.selectPartRef(superpositionPartRef);
		}
		aChemicalSample.fireAllTablesDataChanged();

		aUndoManager.undoableEditHappened(new UndoableEditEvent(evt.getSource(),
				new WorkspaceUndoableEdit(m_copyForUndo, "Superimpose " + super.getLabel(), m_chemicalSampleWindow)));
		Util.setWaitCursor(m_parentWindow, false);
	}

	/**
	 * Returns a new array in reverse order and leaves the input untouched: [a, b, c] gives [c, b,
	 * a], and an empty array gives an empty one.
	 */
	private PartRef[] reversePartRefArray(PartRef[] selectedAtomPartRefs) {
		PartRef[] selPartRefs = new PartRef[selectedAtomPartRefs.length];
		int n = selPartRefs.length;
		for (int i = 0; i < n; i++) {
			selPartRefs[i] = selectedAtomPartRefs[n - 1 - i];
		}
		return selPartRefs;
	}
}

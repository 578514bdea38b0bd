/*
 * Lets the user edit the surface attributes of the active 3D window and records the change for
 * undo. A full copy of the sample is taken before the dialog opens. Only when the dialog is not
 * cancelled are the attributes written back for this window's part reference, the sample marked
 * modified, tables refreshed and an undo edit built from that copy registered.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SurfaceAttributes;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.dialog.SurfaceAttributesDialog;

import java.awt.event.ActionEvent;

import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Brings up the surface attributes dialog.
 */
public class W3DAnalyzeSurfaceAttributesAction extends WorkspaceUndoableAction {
	private static Logger m_log = LogManager.getLogger(W3DAnalyzeSurfaceAttributesAction.class);

	public W3DAnalyzeSurfaceAttributesAction(WorkspaceMainFrame aMainFrame, String label, String iconName) {
		super(aMainFrame, label, iconName);
	}

	protected void performAction(ActionEvent e, ChemicalSample aChemicalSample, CACheUndoManager aUndoManager)
			throws Exception {
		// The copy is taken before the dialog so the undo edit holds the state from before any
		// attribute change.
		m_copyForUndo = CACheUndoManager.copyAll(aChemicalSample);
		SurfaceAttributes surfaceAttributes = aChemicalSample
				.getSurfaceAttributes(m_chemicalSampleWindow.getWindowPartRef());

		SurfaceAttributesDialog dialog = new SurfaceAttributesDialog(m_chemicalSampleWindow, surfaceAttributes);

		dialog.setLocationRelativeTo(m_parentWindow);
		dialog.setVisible(true);

		if (!dialog.isCancelled()) {
			// Attributes are written back under the same window part reference they were read
			// from, so other windows' attributes are left as they were.
			surfaceAttributes.setInChemicalSample(aChemicalSample, m_chemicalSampleWindow.getWindowPartRef());
			aChemicalSample.setIsModified(true);
			aChemicalSample.fireAllTablesDataChanged();
			aUndoManager.undoableEditHappened(new UndoableEditEvent(e.getSource(),
					new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(), m_chemicalSampleWindow)));
		}
	}
}

/*
 * Clears the geometry labels of a conformation 3D window as an undoable workspace action, then
 * tells the chemical sample that all of its tables changed.
 */
package com.welvitix.workspace.conformation3d.actions;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.conformation3d.Conformation3DChildWindow;
import com.welvitix.workspace.window3d.actions.WorkspaceUndoableAction;

import java.awt.event.ActionEvent;

public class C3DAdjustClearGeometryLabelsAction extends WorkspaceUndoableAction {
	private static final long serialVersionUID = 1L;

	/**
	 * Default Constructor
	 * 
	 * @param parentWindow
	 */
	public C3DAdjustClearGeometryLabelsAction(WorkspaceMainFrame parentWindow,
			String labelKey, String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);
	}

	@Override
	protected void performAction(ActionEvent e,
			ChemicalSample chemicalSample, CACheUndoManager um) throws Exception {
		// The shared window field may hold another window type; in that case nothing is cleared
		// and no change is fired.
		if (m_chemicalSampleWindow instanceof Conformation3DChildWindow) {
			((Conformation3DChildWindow) m_chemicalSampleWindow).clearGeometryLabels();
			// Runs only after the labels are cleared, so any refresh it triggers sees the cleared
			// state.
			chemicalSample.fireAllTablesDataChanged();
			}

	}
	}

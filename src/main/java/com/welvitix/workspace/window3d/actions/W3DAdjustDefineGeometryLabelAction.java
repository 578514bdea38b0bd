/*
 * Adds a geometry label to the sample as one undoable step, unless the sample is write-locked. The
 * snapshot is taken before createGeometryLabel, so undo restores the sample without the new label.
 * The tables are then notified, the sample is flagged modified and the status line is refreshed
 * before the edit goes to the undo manager.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;

import java.awt.event.ActionEvent;

import javax.swing.event.UndoableEditEvent;

@SuppressWarnings("serial")
public class W3DAdjustDefineGeometryLabelAction extends WorkspaceUndoableAction {
	private static final long serialVersionUID = 1L;

	public W3DAdjustDefineGeometryLabelAction(final WorkspaceMainFrame parentWindow, final String labelKey, final String iconName, final String iconPressedName, final String tooltipKey, final char accelerator) {
		super(parentWindow, labelKey, iconName, iconPressedName, tooltipKey, accelerator);
	}

	
	@Override
	protected void performAction(final ActionEvent e, final ChemicalSample sample, final CACheUndoManager um) throws Exception {
		if (sample.isWriteLocked()) {
			return;
		}

		m_copyForUndo = CACheUndoManager.copyAll(sample);

		sample.createGeometryLabel();
		sample.fireAllTablesDataChanged();
		sample.setIsModified(true);
		m_chemicalSampleWindow.updateStatusLine(); 
		um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(), m_chemicalSampleWindow)));
	}
	
}

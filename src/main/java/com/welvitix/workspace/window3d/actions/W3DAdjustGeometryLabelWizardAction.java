/*
 * Runs the geometry label wizard and, unless it is cancelled, generates dihedral search labels
 * from the wizard's search parameters and terminal groups as one undoable edit. The snapshot is
 * taken only after the wizard closes with a result, just before the labels are generated. It
 * therefore captures the sample as it stood when the wizard returned. A cancelled wizard changes
 * nothing here and records nothing.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SearchParams;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.dialog.GeometryLabelWizard;

import java.awt.event.ActionEvent;

import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("serial")
public class W3DAdjustGeometryLabelWizardAction extends WorkspaceUndoableAction {

	private static Logger m_log = LogManager.getLogger(W3DAdjustGeometryLabelWizardAction.class);

	public W3DAdjustGeometryLabelWizardAction(final WorkspaceMainFrame parentWindow, final String labelKey, final String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);
	}

	@Override
	protected void performAction(final ActionEvent e, final ChemicalSample chemicalSample, final CACheUndoManager um) throws Exception {
		final GeometryLabelWizard dialog = new GeometryLabelWizard(m_chemicalSampleWindow);
		
		dialog.setLocationRelativeTo(m_parentWindow);
		dialog.setVisible(true);

		if (!dialog.isCancelled()) {
			m_copyForUndo = CACheUndoManager.copyAll(chemicalSample);

			final SearchParams[] searchParams = dialog.getSearchParams();

			chemicalSample.generateDihedralSearchLabels(searchParams, dialog.getTerminalGroups());
			// The sample is flagged modified and the tables are notified before the edit is
			// registered, so the undo entry covers exactly the label generation.
			chemicalSample.setIsModified(true);    
			chemicalSample.fireAllTablesDataChanged();
		
			um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(), m_chemicalSampleWindow)));

		}

	}
}

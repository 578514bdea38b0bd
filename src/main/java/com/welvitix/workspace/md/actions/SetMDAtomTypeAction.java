/*
 * Lets the user assign MD atom types through a dialog, as an undoable change to the chemical
 * sample. The sample is snapshotted first, its atoms are grouped and the grouping is reported. If
 * the user cancels, the sample is rolled back to the snapshot. Otherwise an undo edit is
 * registered, and if the dialog trimmed the sample, the atoms are regrouped and the 3D view is
 * refreshed.
 */
package com.welvitix.workspace.md.actions;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.md.dialog.MDAtomTypeDialog;
import com.welvitix.workspace.window3d.actions.MDMEActionTool;
import com.welvitix.workspace.window3d.actions.WorkspaceUndoableAction;

import java.awt.event.ActionEvent;

import javax.swing.event.UndoableEditEvent;

/** Action to invoke the Set MD Atom Type dialog.
 */
public class SetMDAtomTypeAction extends WorkspaceUndoableAction {


	/**
	 * Construct an instance.
	 * 
	 * @param parentWindow
	 * @param labelKey
	 * @param tooltipKey
	 */
	public SetMDAtomTypeAction(WorkspaceMainFrame parentWindow,
			String labelKey, String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);
		setDisableWhenLocked(true);
	}

	/* (non-Javadoc)
	 * @see com.welvitix.workspace.window3d.actions.WorkspaceUndoableAction#performAction(java.awt.event.ActionEvent, com.welvitix.chemicalsample.ChemicalSample, com.welvitix.workspace.CACheUndoManager)
	 */
	@Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample,
			CACheUndoManager um) {
		
		// The snapshot is taken before grouping, so a cancel also reverts any changes that the
		// grouping made.
		m_copyForUndo = CACheUndoManager.copyAll(chemicalSample);
		Groupper groupper = new Groupper(chemicalSample);
		groupper.groupAtoms();
		MDMEActionTool.showInfoOfGroupingResults(this.m_parentWindow, groupper);
		MDAtomTypeDialog dialog = new MDAtomTypeDialog(this.m_parentWindow, chemicalSample);
		dialog.setLocationRelativeTo(this.m_parentWindow);
		dialog.setVisible(true);
		// On cancel the snapshot is restored directly and no undo edit is recorded.
		if ( (dialog.isCancelled()) && (m_copyForUndo != null) ) {
			m_chemicalSampleWindow.getDocument().undoChemicalSample(m_copyForUndo);
		} else {
			// The edit holds the pre-dialog snapshot and this action's label, so a later undo
			// returns the sample to its state before grouping.
			um.undoableEditHappened(new UndoableEditEvent(e.getSource(),
					new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(), 
							m_chemicalSampleWindow)));
			// Trimming changes the atom set, so grouping is recomputed. The cached view data is
			// cleared and vertex regeneration is flagged before the repaint, so the view shows the
			// trimmed sample.
			if (dialog.isSampleTrimmed()) {
				groupper = new Groupper(chemicalSample);
				groupper.groupAtoms();
				ViewSettings viewSettings = chemicalSample.getViewSettings(
						m_chemicalSampleWindow.getWindowPartRef());
				viewSettings.clearCaches();
				viewSettings.setVertexRegenerationNeeded(true);
				m_chemicalSampleWindow.getView().repaint();
				MDMEActionTool.showInfoOfGroupingResults(this.m_parentWindow, groupper);
			}			
		}
		
	}

}

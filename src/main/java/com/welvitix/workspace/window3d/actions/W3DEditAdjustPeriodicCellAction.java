/*
 * Edits the periodic box of the sample shown in the active 3D window. performAction groups the
 * atoms and reports the result before it checks for a box, so the grouping report appears even
 * when no box exists. With a box, it copies the sample for undo, shifts the box to the origin,
 * refreshes the views and opens EditMDBoxDialog. The dialog's flags then decide whether the copy
 * is restored, registered as an undo edit, or dropped.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.chemicalsample.MDBoxTools;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.md.dialog.EditMDBoxDialog;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

public class W3DEditAdjustPeriodicCellAction extends WorkspaceUndoableAction {

	private static final long serialVersionUID = 1L;

	public W3DEditAdjustPeriodicCellAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);
	}

	@Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um)
			throws Exception {
	    JFrame owner = Workspace.getInstance().getFrame();
		MDIChildWindow activeWindow = Workspace.getInstance().getMainFrame().getActiveChildWindow();
		String title = ResourceManager.getString("EDIT_MD_BOX");
		// MDMEActionTool reports the unexpected window class, and nothing is changed.
		if(!(activeWindow instanceof Workspace3DChildWindow)) {
			MDMEActionTool.showErrorOfActiveWinClass(owner, activeWindow, title);
			return;
		}
		ChemicalSampleDocument csDoc = ((Workspace3DChildWindow)activeWindow).getDocument();
		ChemicalSample cs = csDoc.getChemicalSample();
		Groupper groupper = new Groupper(cs);
		groupper.groupAtoms();
		MDMEActionTool.showInfoOfGroupingResults(owner, groupper);		
		// Only a sample whose MDBox part holds a box goes on; otherwise an error titled from the
		// md package's ResourceManager is shown.
		if (csDoc.getChemicalSample().getMDBoxPart().getBox() != null) {			
			// The copy is taken before shiftTo, so the shift and the dialog's edits are undone
			// together.
			ChemicalSample copyForUndo = CACheUndoManager.copyAll(cs);
			// The box is moved so that it sits at {0, 0, 0} before the dialog edits it.
			MDBoxTools.shiftTo(csDoc.getChemicalSample(), new double[] {0, 0, 0});
			csDoc.updateAllViews();
			ViewSettings vset = cs.getViewSettings(((Workspace3DChildWindow)activeWindow).getWindowPartRef());
			EditMDBoxDialog dlg = new EditMDBoxDialog(owner, vset, csDoc);
			dlg.setVisible(true);

			// isUndoNeeded is checked first and restores the copy directly, with no undo entry.
			// isSubmitUndo registers the copy as an undo edit. If neither is set, the changes stay
			// and no undo entry is made.
			if(dlg.isUndoNeeded()) {
				csDoc.undoChemicalSample(copyForUndo);
			} else if(dlg.isSubmitUndo()) {
				MDMEActionTool.registerUndoableEvent(this, copyForUndo, 
						com.welvitix.workspace.md.ResourceManager.getString("EDIT_MD_BOX"));
			}
			
		} else {
			MDMEActionTool.showErrorOfMDCellPresence(owner, com.welvitix.workspace.md.ResourceManager.getString("EDIT_MD_BOX"));
		}
	}
}

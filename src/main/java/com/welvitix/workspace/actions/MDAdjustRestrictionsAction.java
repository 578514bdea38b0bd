/*
 * Opens the atom attributes dialog for the chemical sample in the active document, with undo
 * support. Atoms are grouped first so that they are classified before editing, and the grouping
 * results are shown. When the sample has an MD box, a full copy is taken before the dialog opens
 * and the views are refreshed. After the dialog closes, that copy is either restored or registered
 * as an undoable edit.
 */
package com.welvitix.workspace.actions;

import com.commonplatform.framework.mdi.Document;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.dialog.AtomAttributesDialog;
import com.welvitix.workspace.window3d.actions.MDMEActionTool;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MDAdjustRestrictionsAction  extends CACheAction {
	private static final long serialVersionUID = 1L;
    Logger m_log = LogManager.getLogger(EditProcedureAction.class);
    
    public MDAdjustRestrictionsAction(String name, String unSelectedIconName,
    		String selectedIconName, String toolTip) {
		super(name, unSelectedIconName, selectedIconName, toolTip);
		this.setDisableWhenLocked(true);
	}
    
    public void destroy() {
		// nothing to destroy
	}
    
    @Override
    public void actionPerformed(ActionEvent e) {
    	JFrame owner = Workspace.getInstance().getFrame();
    	Document document = Workspace.getInstance().getActiveDocument();
		if (!(document instanceof ChemicalSampleDocument)) {
			MDMEActionTool.showErrorOfActiveDocClass(owner, document);
			return;
		}
		//group atoms in case they have not been classified as yet
		ChemicalSampleDocument csDoc = (ChemicalSampleDocument) document;
		ChemicalSample cs = csDoc.getChemicalSample();
        Groupper groupper = new Groupper(cs);
	    // Grouping and its info dialog run before the box test, so they happen even when the
	    // action then reports a missing MD cell.
	    groupper.groupAtoms();
	    MDMEActionTool.showInfoOfGroupingResults(owner, groupper);
	    //test availability of nonzero MDBox
		if (csDoc.getChemicalSample().getMDBoxPart().getBox() != null) {
			// The copy must be taken before the dialog edits cs in place; it is the state restored
			// on undo or handed to the undo manager.
			ChemicalSample copyForUndo = CACheUndoManager.copyAll(cs);
			csDoc.updateAllViews();
			AtomAttributesDialog dlg = new AtomAttributesDialog(owner, cs);
			dlg.setVisible(true);
			// isUndoNeeded takes precedence: the sample reverts to the copy and no undo event is
			// recorded; otherwise an event is registered only when isSubmitUndo returns true.
			if (dlg.isUndoNeeded()) {
				csDoc.undoChemicalSample(copyForUndo);
			} else {
				if (dlg.isSubmitUndo()) {
					MDMEActionTool.registerUndoableEvent(this, copyForUndo, ResourceManager.getString("EDIT_MD_ATTR"));
				}
			}
		} else {
			MDMEActionTool.showErrorOfMDCellPresence(owner, ResourceManager.getString("EDIT_MD_ATTR") );
		}
    }

}

/*
 * Runs the MD conditions wizard on the active document's chemical sample and either commits the
 * result as one undo step or rolls the sample back. The handler requires a ChemicalSampleDocument
 * whose sample has an MD box. It groups the atoms and reports the grouping result, then snapshots
 * the sample and shows the wizard. A finished wizard refreshes every view and registers the
 * snapshot for undo; any other outcome restores the snapshot through the document.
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
import com.welvitix.workspace.md.dialog.ConditionsWizard;
import com.welvitix.workspace.window3d.actions.MDMEActionTool;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class MDConditionsWizardAction.
 */
public class MDConditionsWizardAction extends CACheAction {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;
	
	/** The m log. */
	Logger m_log = LogManager.getLogger(EditProcedureAction.class);

	/**
	 * Instantiates a new Conditions wizard action.
	 * 
	 * @param name              the name
	 * @param unSelectedIconName the un selected icon name
	 * @param selectedIconName   the selected icon name
	 * @param toolTip            the tip
	 */
	public MDConditionsWizardAction(String name, String unSelectedIconName, String selectedIconName, String toolTip) {
		super(name, unSelectedIconName, selectedIconName, toolTip);
		setDisableWhenLocked(true);

	}
	
	/* (non-Javadoc)
	 * @see com.welvitix.actions.CACheAction#destroy()
	 */
	@Override
	public void destroy() {

	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		
		JFrame owner = Workspace.getInstance().getFrame();
		
		Document document = Workspace.getInstance().getActiveDocument();
		if (!(document instanceof ChemicalSampleDocument)) {
			MDMEActionTool.showErrorOfActiveDocClass(owner, document);
			return;
		}
		
		ChemicalSampleDocument csDoc = (ChemicalSampleDocument) document;
		ChemicalSample cs = csDoc.getChemicalSample();
		
		if (cs.getMDBoxPart().getBox() == null) {			
			MDMEActionTool.showErrorOfMDCellPresence(owner, ResourceManager.getString("MD_COND_WIZ"));
			return;
		}
				
		Groupper groupper = new Groupper(cs);
		// Grouping runs before the snapshot is taken, so restoring the copy on cancel returns the
		// sample to its state after grouping, not before it.
		groupper.groupAtoms();
		
		// Check whether there are open groups:
		MDMEActionTool.showInfoOfGroupingResults(owner, groupper);
		
		ChemicalSample copyForUndo = CACheUndoManager.copyAll(cs);
		ConditionsWizard wizard = new ConditionsWizard(owner, cs);
		// isFinished is read straight after show, so any exit that is not a finish, such as
		// closing or cancelling, falls to the rollback branch.
		wizard.show();
		if(wizard.isFinished()) {
			csDoc.updateAllViews();
			MDMEActionTool.registerUndoableEvent(this, copyForUndo, ResourceManager.getString("MD_COND_WIZ"));
		}
		else {
			// Rollback replaces the sample with the copy taken before the wizard opened, dropping
			// the edits the wizard made.
			csDoc.undoChemicalSample(copyForUndo);			
		}
	}

}

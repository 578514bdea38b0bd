/*
 * Runs the potential assignment builder wizard on the active chemical sample and treats the whole
 * wizard session as one undoable edit. After the document and MD-box checks, the atoms are grouped
 * and the result is reported. A copy of the sample is then taken, and the MD_ME engine is looked
 * up for its plugin directory. Finishing the wizard refreshes all views and registers the copy for
 * undo; leaving it unfinished restores the copy.
 */
package com.welvitix.workspace.actions;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.plugin.AbstractEngine;
import com.commonplatform.plugin.PluginManager;
import com.welvitix.CACheException;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.install.KnownEngines;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.potential.wizard.PotentialAssignmentBuilderWizard;
import com.welvitix.workspace.window3d.actions.MDMEActionTool;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class MDPotentialAssignmentWizardAction.
 */
public class MDPotentialAssignmentWizardAction extends CACheAction {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;
	
	/** The m log. */
	Logger m_log = LogManager.getLogger(EditProcedureAction.class);

	/**
	 * Instantiates a new potential assignment wizard action.
	 * 
	 * @param name              the name
	 * @param unSelectedIconName the un selected icon name
	 * @param selectedIconName   the selected icon name
	 * @param toolTip            the tip
	 */
	public MDPotentialAssignmentWizardAction(String name, String unSelectedIconName, String selectedIconName, String toolTip) {
		super(name, unSelectedIconName, selectedIconName, toolTip);
		setDisableWhenLocked(true);

	}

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
		final ChemicalSample cs = csDoc.getChemicalSample();

		if (cs.getMDBoxPart().getBox() == null) {			
			MDMEActionTool.showErrorOfMDCellPresence(owner, ResourceManager.getString("MD_POT_WIZ"));
			return;
		}

		Groupper groupper = new Groupper(cs);
		groupper.groupAtoms();
		
		// Check whether there are open groups:
		MDMEActionTool.showInfoOfGroupingResults(owner, groupper);

		// The copy is taken after grouping but before the engine check, so a missing engine leaves
		// the sample grouped and the copy unused.
		ChemicalSample copyForUndo = CACheUndoManager.copyAll(cs);

		IComputeEngine mdmeEngine = PluginManager.getInstance().getEngine(KnownEngines.MD_ME);
		if (mdmeEngine == null) {
			// The failure is thrown rather than shown in a dialog, so it reaches whatever invoked
			// the handler.
			throw new CACheException("Missing " + KnownEngines.MD_ME.getName() + " engine");
		}		
		
		PotentialAssignmentBuilderWizard wizard = new PotentialAssignmentBuilderWizard(
				owner, cs, ((AbstractEngine)mdmeEngine).getPluginDirectory());
		wizard.show();
		// Only a finished wizard counts as a commit; every other exit goes through the rollback
		// branch and leaves no undo entry.
		if(wizard.isFinished()) {
			csDoc.updateAllViews();
			MDMEActionTool.registerUndoableEvent(this, copyForUndo, ResourceManager.getString("MD_POT_WIZ"));
		}
		else {
			csDoc.undoChemicalSample(copyForUndo);
		}
	}
}

/*
 * Opens the potential assignment dialog for the active chemical sample, giving it the MD_ME
 * engine's plugin directory, and turns the outcome into an undo step or a rollback. The guards
 * require a ChemicalSampleDocument with an MD box. A missing MD_ME engine raises a CACheException
 * instead of showing a message. The sample is copied before the atoms are grouped; then the
 * grouping results are shown and the dialog opens.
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
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.install.KnownEngines;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.dialog.PotentialDialog;
import com.welvitix.workspace.window3d.actions.MDMEActionTool;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class MDPotentialAssignmentAction.
 */
public class MDPotentialAssignmentAction extends CACheAction {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;
	
	/** The m log. */
	Logger m_log = LogManager.getLogger(EditProcedureAction.class);

	/**
	 * Instantiates a new potential assignment action.
	 * 
	 * @param name              the name
	 * @param unSelectedIconName the un selected icon name
	 * @param selectedIconName   the selected icon name
	 * @param toolTip            the tip
	 */
	public MDPotentialAssignmentAction(String name, String unSelectedIconName, String selectedIconName, String toolTip) {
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
		ChemicalSample cs = csDoc.getChemicalSample();
		
		MDBox currentMDBox = cs.getMDBoxPart().getBox();
		if (currentMDBox == null) {			
			MDMEActionTool.showErrorOfMDCellPresence(owner, ResourceManager.getString("MD_POT"));
			return;
		}

		// The copy is taken before grouping here, so a rollback also returns the sample to its
		// state before groupAtoms ran.
		ChemicalSample copyForUndo = CACheUndoManager.copyAll(cs);
		
		Groupper groupper = new Groupper(cs);
		groupper.groupAtoms();
		
		// Check whether there are open groups:
		MDMEActionTool.showInfoOfGroupingResults(owner, groupper);
		
		IComputeEngine mdmeEngine = PluginManager.getInstance().getEngine(KnownEngines.MD_ME);
		if (mdmeEngine == null) {
			// Unlike the document and box checks, this failure leaves the handler as an exception
			// rather than as an error dialog.
			throw new CACheException("Missing " + KnownEngines.MD_ME.getName() + " engine");
		}		

		// The engine is cast to AbstractEngine only to get its plugin directory for the dialog.
		PotentialDialog dialog = new PotentialDialog (owner, cs, ((AbstractEngine)mdmeEngine).getPluginDirectory());
		dialog.setVisible(true);
		
		// There are three outcomes. A confirmed dialog with a modified sample registers the undo
		// step, and a cancelled dialog restores the copy. A confirmed dialog with an unmodified
		// sample does nothing, so no empty undo step is recorded.
		if(cs.isModified() == true && !dialog.isCancelled()) {
			MDMEActionTool.registerUndoableEvent(this, copyForUndo, ResourceManager.getString("MD_POT"));
		}
		else if(dialog.isCancelled()){
			csDoc.undoChemicalSample(copyForUndo);
		}
	}

}

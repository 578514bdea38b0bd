/*
 * Lets the user run the molecule gun dialog on the active chemical sample and keeps the result
 * undoable. The handler checks in turn that the active document is a ChemicalSampleDocument, that
 * the active view's window is a 3D child window and that the sample has an MD box. It stops with
 * an error at the first check that fails. It then groups the atoms, reports the grouping,
 * snapshots the sample and opens the dialog with the 3D window and the active project. Cancel
 * restores the snapshot; otherwise the snapshot becomes an undo step. Views refresh in either
 * case.
 */
package com.welvitix.workspace.actions;

import com.commonplatform.dataio.Project.Project;
import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.Window;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.actions.CACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.dialog.MoleculeGunDialog;
import com.welvitix.workspace.window3d.actions.MDMEActionTool;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

public class MDMoleculeGunAction extends CACheAction {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a new molecule gun action.
	 * 
	 * @param name              the name
	 * @param unSelectedIconName the un selected icon name
	 * @param selectedIconName   the selected icon name
	 * @param toolTip            the tip
	 */
	public MDMoleculeGunAction(String name, String unSelectedIconName, String selectedIconName, String toolTip) {
		super(name, unSelectedIconName, selectedIconName, toolTip);
		setDisableWhenLocked(true);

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

		// The window comes from the active view, not from the document, so a correct document is
		// still refused when its active view is not a 3D window.
		Window activeWindow = Workspace.getInstance().getActiveView().getWindow();
		if (!(activeWindow instanceof Workspace3DChildWindow)) {
			MDMEActionTool.showErrorOfActiveWinClass(owner, activeWindow, ResourceManager.getString("MOLECULE_GUN"));
			return;
		}

		final Workspace3DChildWindow ownerWindow = (Workspace3DChildWindow) activeWindow;
		final Project selectedProject = ProjectExplorer.getInstance().getActiveProject();

		if (cs.getMDBoxPart().getBox() == null) {
			MDMEActionTool.showErrorOfMDCellPresence(owner, ResourceManager.getString("MOLECULE_GUN"));
			return;
		}

		Groupper groupper = new Groupper(cs);
		groupper.groupAtoms();

		// Check whether there are open groups:
		MDMEActionTool.showInfoOfGroupingResults(owner, groupper);

		// The snapshot follows grouping, so cancelling returns the sample to its state after
		// grouping.
		ChemicalSample copyForUndo = CACheUndoManager.copyAll(cs);

		MoleculeGunDialog dlg = new MoleculeGunDialog(owner, ownerWindow, selectedProject, cs);
		dlg.setVisible(true);

		if (dlg.isCancelled()) {
			csDoc.undoChemicalSample(copyForUndo);
		}
		else {
			MDMEActionTool.registerUndoableEvent(this, copyForUndo, ResourceManager.getString("MOLECULE_GUN"));
		}		
		// The refresh runs after both branches, so the views show either the restored copy or the
		// dialog's changes.
		csDoc.updateAllViews();
	}
}

/*
 * Opens the cleave-surface dialog for the active document's chemical sample, which must have an MD
 * cell box. It ignores the sample passed in and works on the active document's sample instead.
 * Atoms are grouped and the grouping result is shown first. Then a full copy of the unshifted
 * sample is taken, the live sample is shifted to the origin and redrawn, and the dialog receives
 * both the document and the copy; a sample with no box gets an error message.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.Document;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.chemicalsample.MDBoxTools;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.dialog.CleaveSurfaceDialog;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

public class W3DEditCleaveSurfaceAction extends WorkspaceUndoableAction {


	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * 
	 * @param parentWindow
	 */
	public W3DEditCleaveSurfaceAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
		super(parentWindow,  labelKey, tooltipKey);
	}

	@Override
	protected void performAction(ActionEvent e, ChemicalSample cs, CACheUndoManager um) throws Exception {
		JFrame owner = Workspace.getInstance().getFrame();

		// we can do the cleaving operation only in an MDE window/document
		Document document = Workspace.getInstance().getActiveDocument();
		if (!(document instanceof ChemicalSampleDocument)) {
			MDMEActionTool.showErrorOfActiveDocClass(owner, document);
			return;
		}

		ChemicalSampleDocument csDoc = (ChemicalSampleDocument) document;

		ChemicalSample cs1 = csDoc.getChemicalSample();

		// Grouping and its info message come before the box check, so a sample without a cell
		// still shows the grouping result before the error.
		Groupper groupper = new Groupper(cs1);
		groupper.groupAtoms();

		MDMEActionTool.showInfoOfGroupingResults(owner, groupper);

		// we can do the cleaving operation only for Molecule with MD Cell
		if (csDoc.getChemicalSample().getMDBoxPart().getBox() != null) {
			// Copied before the shift, so the dialog gets the sample's original coordinates
			// alongside the shifted live sample.
			ChemicalSample cs2 = CACheUndoManager.copyAll(cs1);
			MDBoxTools.shiftTo(csDoc.getChemicalSample(), new double[] { 0.0, 0.0, 0.0 });
			csDoc.getActiveChemicalSampleView().centerInWindow();
			csDoc.updateAllViews();

			CleaveSurfaceDialog dlg = new CleaveSurfaceDialog(owner, csDoc, cs2);

			dlg.setVisible(true);
		} else {
			MDMEActionTool.showErrorOfMDCellPresence(owner, ResourceManager.getString("CLEAVE_SURF"));
		}
	}
}

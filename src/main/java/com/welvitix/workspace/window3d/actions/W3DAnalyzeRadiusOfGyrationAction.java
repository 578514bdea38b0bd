/*
 * Opens the radius of gyration dialog on the first map of the active map document's chemical
 * sample. If the active document is not a map document, an error message is shown and the action
 * returns.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.Document;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.map3d.MapDocument;
import com.welvitix.workspace.md.analysis.dialog.RadiusOfGyrationDialog;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

public class W3DAnalyzeRadiusOfGyrationAction extends WorkspaceUndoableAction {

	private static final long serialVersionUID = 1L;

	public W3DAnalyzeRadiusOfGyrationAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);
	}

	@Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception {

		JFrame owner = Workspace.getInstance().getFrame();
		Document document = Workspace.getInstance().getActiveDocument();
		// A null active document fails instanceof as well and is reported the same way.
		if (!(document instanceof MapDocument)) {
			MDMEActionTool.showErrorOfActiveDocClass(owner, document);
			return;
		}
		MapDocument mapDoc = (MapDocument) document;

		// Map 0 is analysed; the dialog is created with the owner frame and false, then shown.
		RadiusOfGyrationDialog dialog = new RadiusOfGyrationDialog(owner,
				mapDoc.getChemicalSample().getMap(0),false);
		dialog.setVisible(true);

	}

}

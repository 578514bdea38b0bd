/*
 * Opens the pair correlation function dialog on the first map of the active map document's
 * chemical sample, using the scope fixed when the action was built. If the active document is not
 * a MapDocument, including when there is none, an error message is shown instead and the action
 * returns.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.Document;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.map3d.MapDocument;
import com.welvitix.workspace.md.analysis.dialog.PairCorrelationFunctionDialog;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

public class W3DAnalyzePairCorrelationFunctionAction extends WorkspaceUndoableAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Scope handed unchanged to the dialog, so separate instances of this action can open it with
	 * different scopes.
	 */
	private PairCorrelationFunctionDialog.Scope scope;

	public W3DAnalyzePairCorrelationFunctionAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey,
			PairCorrelationFunctionDialog.Scope scope) {
		super(parentWindow, labelKey, tooltipKey);
		this.scope = scope;
	}

	@Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception {

		JFrame owner = Workspace.getInstance().getFrame();
		Document document = Workspace.getInstance().getActiveDocument();
		if (!(document instanceof MapDocument)) {
			MDMEActionTool.showErrorOfActiveDocClass(owner, document);
			return;
		}
		MapDocument mapDoc = (MapDocument) document;

		// Map 0 of the sample is analysed; the stored scope and false are the remaining dialog
		// arguments.
		PairCorrelationFunctionDialog dialog = new PairCorrelationFunctionDialog(owner,
				mapDoc.getChemicalSample().getMap(0), scope,false);
		dialog.setVisible(true);

	}
}

/*
 * Opens the viscosity function dialog on the first map of the active map document's chemical
 * sample. If the active document is not a MapDocument, including when there is none, an error
 * message is shown and the action returns without a dialog.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.Document;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.map3d.MapDocument;
import com.welvitix.workspace.md.analysis.dialog.ViscosityFunctionDialog;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class W3DAnalyzeShearViscosityAction extends WorkspaceUndoableAction {

	
	private static final long serialVersionUID = 1L;

	private static Logger m_log = LogManager.getLogger(W3DAnalyzeLabelHbondsAction.class);

	public W3DAnalyzeShearViscosityAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);
	}

	@Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception {

		JFrame owner = Workspace.getInstance().getFrame();
		Document document = Workspace.getInstance().getActiveDocument();
		// A null document fails this test as well, so the cast below only sees map documents.
		if (!(document instanceof MapDocument)){
			MDMEActionTool.showErrorOfActiveDocClass(owner,document); 
			return;
		}
		MapDocument mapDoc=(MapDocument)document;
		// Map 0 is the one analysed; the dialog gets the owner frame and false and is shown
		// immediately.
		ViscosityFunctionDialog dialog=new ViscosityFunctionDialog(owner,mapDoc.getChemicalSample().getMap(0),false);
		dialog.setVisible(true);

	}

	
}

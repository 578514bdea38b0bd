/*
 * Opens the interference function dialog for the first map in the active document's sample. Only a
 * MapDocument is accepted; for any other active document, or none, MDMEActionTool reports the
 * wrong document class and nothing else happens. The sample is not changed and no undo edit is
 * recorded.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.Document;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.map3d.MapDocument;
import com.welvitix.workspace.md.analysis.dialog.InterferenceFunctionDialog;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class W3DAnalyzeInterferenceFunctionAction extends WorkspaceUndoableAction  {

	private static final long serialVersionUID = 1L;

	/** The logger. */
	private static Logger m_log = LogManager.getLogger(W3DAnalyzeLabelHbondsAction.class);

	public W3DAnalyzeInterferenceFunctionAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);
	}

	@Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception {

		JFrame owner = Workspace.getInstance().getFrame();
		// The document comes from the workspace's active document; the chemicalSample argument is
		// not used here.
		Document document = Workspace.getInstance().getActiveDocument();

		if (!(document instanceof MapDocument)) {
			MDMEActionTool.showErrorOfActiveDocClass(owner, document);
			return;
		}

		MapDocument mapDoc = (MapDocument)document;

		// Only map index 0 is analyzed.
		InterferenceFunctionDialog dialog = new InterferenceFunctionDialog(owner, mapDoc.getChemicalSample().getMap(0), false);
		dialog.setVisible(true);

	}
}

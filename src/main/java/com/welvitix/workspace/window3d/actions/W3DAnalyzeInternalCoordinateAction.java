/*
 * Opens the internal coordinates dialog for the first map in the active document's sample,
 * provided getKMolB() on that map is positive. A document that is not a MapDocument is rejected
 * through MDMEActionTool. A map that fails the count check gets an information message instead of
 * the dialog. No undo edit is recorded.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.Document;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.map3d.MapDocument;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.analysis.dialog.InternalCoordinatesDialog;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class W3DAnalyzeInternalCoordinateAction extends WorkspaceUndoableAction {

	private static final long serialVersionUID = 1L;

	/** The logger. */
	private static Logger m_log = LogManager.getLogger(W3DAnalyzeLabelHbondsAction.class);

	public W3DAnalyzeInternalCoordinateAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);
	}

	@Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception {

		JFrame owner = Workspace.getInstance().getFrame();
		// The document comes from the workspace's active document, not from the chemicalSample
		// argument.
		Document document = Workspace.getInstance().getActiveDocument();

		if (!(document instanceof MapDocument)) {
			MDMEActionTool.showErrorOfActiveDocClass(owner, document);
			return;
		}

		MapDocument mapDoc = (MapDocument)document;
		// Only map index 0 is checked and shown.
		int numMolbonds=mapDoc.getChemicalSample().getMap(0).getKMolB();
		if(numMolbonds>0)
		{
			InternalCoordinatesDialog dialog = new InternalCoordinatesDialog(owner, mapDoc.getChemicalSample().getMap(0), false);
			dialog.setVisible(true);
		}
		else
		{
			// The message strings come from the md package's ResourceManager.
			JOptionPane.showMessageDialog(m_parentWindow,
					ResourceManager.getString("ANA_COND_INT_WARNING"),
					ResourceManager.getString("ANA_COND_INT"),
					JOptionPane.INFORMATION_MESSAGE);
		}
	}


}

/*
 * Opens the rotation autocorrelation function dialog for the first map of the active map document.
 * The dialog opens only when that map reports a positive count from getKMolB; otherwise an
 * information message is shown and nothing opens. A document that is not a MapDocument gets an
 * error message before any of this.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.Document;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.map3d.MapDocument;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.analysis.dialog.RotationAutocorrelationFunctionDialog;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class W3DAnalyzeRotationAutoCorrelationFunctionAction extends WorkspaceUndoableAction {

	private static final long serialVersionUID = 1L;

	private static Logger m_log = LogManager.getLogger(W3DAnalyzeLabelHbondsAction.class);

	public W3DAnalyzeRotationAutoCorrelationFunctionAction(WorkspaceMainFrame parentWindow, String labelKey,
			String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);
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
		// The count from map 0 gates the dialog; zero or a negative value leads to the message
		// branch.
		int numMolbonds = mapDoc.getChemicalSample().getMap(0).getKMolB();
		if (numMolbonds > 0) {
			RotationAutocorrelationFunctionDialog dialog = new RotationAutocorrelationFunctionDialog(owner,
					mapDoc.getChemicalSample().getMap(0),false);
			dialog.setVisible(true);
		} else {
			// This message is parented to m_parentWindow, while the error path and the dialog use
			// the workspace frame.
			JOptionPane.showMessageDialog(m_parentWindow, ResourceManager.getString("ANA_COND_ROT_WARNING"),
					ResourceManager.getString("ANA_COND_ROT"), JOptionPane.INFORMATION_MESSAGE);
		}
	}

}

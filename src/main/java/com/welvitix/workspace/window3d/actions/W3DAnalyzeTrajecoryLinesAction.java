/*
 * Opens the trajectory lines dialog when the active document is a map document shown in a 3D
 * conformation window. The dialog is given the workspace frame as owner, the map document's
 * chemical sample and that window. No undo edit is recorded here. Any other combination of
 * document and window is reported through MDMEActionTool.showErrorOfActiveDocClass.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.conformation3d.Conformation3DChildWindow;
import com.welvitix.workspace.map3d.MapDocument;
import com.welvitix.workspace.md.visualization.SetTrajectoryDialog;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Brings up the Trajectory Lines dialog.
 */
public class W3DAnalyzeTrajecoryLinesAction extends WorkspaceUndoableAction {
	private static final long serialVersionUID = 1L;
	private static Logger m_log = LogManager.getLogger(W3DAnalyzeLabelHbondsAction.class);

	public W3DAnalyzeTrajecoryLinesAction(WorkspaceMainFrame aMainFrame, String label, String iconName) {
		super(aMainFrame, label, iconName);
	}

	@Override
	protected void performAction(ActionEvent e, ChemicalSample aChemicalSample, CACheUndoManager aUndoManager)
			throws Exception {

		// The document and the window are both taken from the Workspace singleton rather than from
		// the sample passed in.
		JFrame owner = Workspace.getInstance().getFrame();
		Document document = Workspace.getInstance().getActiveDocument();

		// Both checks must pass, the document being a MapDocument and the active child window a
		// Conformation3DChildWindow; failing either one shows the same error for the active
		// document.
		if (document instanceof MapDocument mapDoc) {
			MDIChildWindow activeWindow = Workspace.getInstance().getMainFrame().getActiveChildWindow();

			if (activeWindow instanceof Conformation3DChildWindow docWindow) {

				SetTrajectoryDialog dialog = new SetTrajectoryDialog(owner, mapDoc.getChemicalSample(), docWindow);

				dialog.setVisible(true);

			} else {
				MDMEActionTool.showErrorOfActiveDocClass(owner, document);
			}
		} else {
			MDMEActionTool.showErrorOfActiveDocClass(owner, document);
		}
	}
}

/*
 * Opens the mean square displacement analysis dialog for the first map of the active map
 * document's chemical sample. Before that, it checks that the active document is a MapDocument;
 * any other document gets an error message and the action returns without opening anything.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.Document;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.map3d.MapDocument;
import com.welvitix.workspace.md.analysis.dialog.MeanSquareDisplacementDialog;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class W3DAnalyzeMeanSquareDisplacementAction extends WorkspaceUndoableAction {

	private static final long serialVersionUID = 1L;

	private static Logger m_log = LogManager.getLogger(W3DAnalyzeLabelHbondsAction.class);

	public W3DAnalyzeMeanSquareDisplacementAction(WorkspaceMainFrame parentWindow, String labelKey,
			String tooltipKey) {
		super(parentWindow, labelKey, tooltipKey);
	}

	@Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception {

		// The owner frame is fetched first because it parents both the error report and the
		// dialog.
		JFrame owner = Workspace.getInstance().getFrame();
		Document document = Workspace.getInstance().getActiveDocument();
		// A null active document also fails instanceof, so having no document takes this error
		// path and returns before the cast.
		if (!(document instanceof MapDocument)) {
			MDMEActionTool.showErrorOfActiveDocClass(owner, document);
			return;
		}
		MapDocument mapDoc = (MapDocument) document;

		// Map index 0 is the one analysed; the dialog gets the owner frame, that map and false,
		// and is shown right after it is built.
		MeanSquareDisplacementDialog dialog = new MeanSquareDisplacementDialog(owner,
				mapDoc.getChemicalSample().getMap(0),false);
		dialog.setVisible(true);

	}
}

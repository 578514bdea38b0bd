/*
 * Opens a dialog that sets velocity vectors for the active map document's sample, together with
 * the part reference of the active child window. Two checks must pass in order: the active
 * document must be a MapDocument, and the active child window must be a ChemicalSampleChildWindow.
 * If either fails, the same error is shown and the action returns. The dialog title comes from the
 * md ResourceManager rather than the general one.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.map3d.MapDocument;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.visualization.SetVelocityVectorDialog;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class W3DAnalyzeVelocityVectorsAction extends WorkspaceUndoableAction {

	private static final long serialVersionUID = 1L;

	private static Logger	 m_log = LogManager.getLogger(W3DAnalyzeLabelHbondsAction.class);

    public W3DAnalyzeVelocityVectorsAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
        super(parentWindow, labelKey, tooltipKey);
    }

	@Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception {

		JFrame owner = Workspace.getInstance().getFrame();
		Document document = Workspace.getInstance().getActiveDocument();
		MapDocument mapDoc;

		// instanceof is false for null, so having no active document also ends in the error.
		if (document instanceof MapDocument) {

			mapDoc = (MapDocument) document;
		}

		else {

			MDMEActionTool.showErrorOfActiveDocClass(owner, document);
			return;
		}

		MDIChildWindow activeWindow = Workspace.getInstance().getMainFrame().getActiveChildWindow();

		// The document and the window are fetched separately, and the window's part reference is
		// passed to the dialog along with the document's sample.
		if (activeWindow instanceof ChemicalSampleChildWindow) {

			PartRef windowRef = ((ChemicalSampleChildWindow) activeWindow).getWindowPartRef();

			SetVelocityVectorDialog dialog = new SetVelocityVectorDialog(owner, mapDoc.getChemicalSample(), windowRef,
					ResourceManager.getString("VELOCITY_VECTORS"));

			dialog.setVisible(true);
		}

		else {

			MDMEActionTool.showErrorOfActiveDocClass(owner, document);
			return;
		}

	}
	
}

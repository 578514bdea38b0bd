/*
 * Opens a velocity autocorrelation function dialog for the first map of the active document's
 * sample. The active workspace document must be a MapDocument; for any other document,
 * MDMEActionTool shows an error and the action returns. The chemicalSample argument is not used.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.Document;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.map3d.MapDocument;
import com.welvitix.workspace.md.analysis.dialog.VelocityAutocorrelationFunctionDialog;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class W3DAnalyzeVelocityAutoCorrelationFunctionAction extends WorkspaceUndoableAction {

	private static final long serialVersionUID = 1L;

	private static Logger	 m_log = LogManager.getLogger(W3DAnalyzeLabelHbondsAction.class);

    public W3DAnalyzeVelocityAutoCorrelationFunctionAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
        super(parentWindow, labelKey, tooltipKey);
    }

    @Override
	protected void performAction (ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception {

		JFrame owner	= Workspace.getInstance().getFrame();
    	Document document	= Workspace.getInstance().getActiveDocument();
    	MapDocument mapDoc;

    	// instanceof is false for null, so having no active document also ends in the error.
    	if(document instanceof MapDocument) {

    		mapDoc = (MapDocument)document;
    	}

    	else {

    		MDMEActionTool.showErrorOfActiveDocClass(owner,document);
    		return;
    	}
    	
    	// Only the map at index 0 is handed to the dialog, so a sample with several maps is
    	// analysed through its first one.
    	VelocityAutocorrelationFunctionDialog dialog = new VelocityAutocorrelationFunctionDialog(owner,mapDoc.getChemicalSample().getMap(0),
        		false);

        dialog.setVisible(true);
    }
	
}

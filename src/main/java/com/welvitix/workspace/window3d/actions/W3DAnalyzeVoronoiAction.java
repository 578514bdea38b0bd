/*
 * Opens a Voronoi analysis dialog for the first map of the active document's sample. The active
 * workspace document must be a MapDocument; otherwise, including when there is none,
 * MDMEActionTool shows an error and nothing opens. The chemicalSample argument is not used.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.Document;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.map3d.MapDocument;
import com.welvitix.workspace.md.analysis.dialog.VoronoiDialog;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

public class W3DAnalyzeVoronoiAction extends WorkspaceUndoableAction {

	private static final long serialVersionUID = 1L;

    public W3DAnalyzeVoronoiAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
        super(parentWindow, labelKey, tooltipKey);
    }

    @Override
	protected void performAction (ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception {

		JFrame owner	= Workspace.getInstance().getFrame();
    	Document document	= Workspace.getInstance().getActiveDocument();
    	MapDocument mapDoc;

    	if(document instanceof MapDocument) {

    		mapDoc = (MapDocument)document;
    	}

    	else {

    		MDMEActionTool.showErrorOfActiveDocClass(owner,document);
    		return;
    	}
    	
    	// Only the map at index 0 is passed on, so a sample with several maps is analysed through
    	// its first one.
    	VoronoiDialog dialog = new VoronoiDialog(owner,mapDoc.getChemicalSample().getMap(0),
        		false);

        dialog.setVisible(true);
    }
	
}

/*
 * Opens the surface legend dialog for one chemical sample window and records the outcome for undo.
 * A full copy of the sample is taken before the dialog opens, so it holds the state to return to.
 * If the dialog made changes and was cancelled, that copy is restored directly. If it was
 * accepted, a workspace undoable edit built from the copy is pushed and the document is marked
 * modified.
 */
package com.welvitix.workspace.actions;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.dialog.SurfaceLegend;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.event.UndoableEditEvent;

/**
 * Set the appearance of the legend drawn on the surface.
 *
 */
public class SurfaceLegendAction extends AbstractAction{  
	private static final long serialVersionUID = 1L;
	private ChemicalSampleChildWindow chemicalSampleWindow;
	public String label;
	
    public SurfaceLegendAction(String label, String tooltip, ChemicalSampleChildWindow cs) {
        super(label);
        putValue(SHORT_DESCRIPTION, tooltip);
        this.label = label;
        chemicalSampleWindow = cs;
    }

    public void actionPerformed(ActionEvent e) {
    	ChemicalSample cs = chemicalSampleWindow.getChemicalSample();
    	ChemicalSample copyForUndo = CACheUndoManager.copyAll(cs);
        SurfaceLegend dlg = new SurfaceLegend(chemicalSampleWindow);
	    dlg.setLocationRelativeTo(chemicalSampleWindow);
	    dlg.setVisible(true);
	    // With no changes made, the copy is simply dropped and nothing is recorded or restored.
	    if (dlg.isChangesMade()){
	    	if (dlg.isCancelled()){
			   chemicalSampleWindow.getDocument().undoChemicalSample(copyForUndo);
		    }else{
			  CACheUndoManager um = Workspace.getInstance().getUndoManager();
			  um.undoableEditHappened(
				new UndoableEditEvent(e.getSource(), new WorkspaceUndoableEdit(copyForUndo, label, chemicalSampleWindow)));
		      chemicalSampleWindow.getDocument().setModified(true);
		    }
	    }
    }
}

/*
 * Runs the multiply-cell dialog on the active chemical sample document as one undoable step.
 * performAction needs the active document to be a ChemicalSampleDocument and the active view's
 * window to be a Workspace3DChildWindow; if either check fails it shows an error and returns.
 * Otherwise it groups the sample's atoms and reports the grouping, then takes a full copy of the
 * sample before the dialog opens. Once the dialog closes, its flags decide whether that copy is
 * restored at once or registered as an undoable edit.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.Window;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groupper;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.md.ResourceManager;
import com.welvitix.workspace.md.dialog.MultiplyMDCellDialog;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

public class W3DEditMultiplyCellAction extends WorkspaceUndoableAction
{
    private static final long serialVersionUID = 1L;

    public W3DEditMultiplyCellAction(WorkspaceMainFrame parentWindow,
            String labelKey, String tooltipKey)
    {
        super(parentWindow, labelKey, tooltipKey);
    }
	
    @Override
    protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um)
            throws Exception
    {
    	// This frame is the parent of every error and info message shown by this method.
    	final JFrame owner = Workspace.getInstance().getFrame();
    	
    	// Retrieve the active document
    	Document document = Workspace.getInstance().getActiveDocument();
    	
    	ChemicalSampleDocument csDoc = null;
    	if (document instanceof ChemicalSampleDocument)
    	{
    		csDoc = (ChemicalSampleDocument) document;
    	}
    	else
    	{
    		MDMEActionTool.showErrorOfActiveDocClass(owner, document);
    		return;
    	}
    	
    	final ChemicalSample cs = csDoc.getChemicalSample();

        // Retrieve the active window, which must be a 3D window
        Window activeWindow = Workspace.getInstance().getActiveView().getWindow();
        
        Workspace3DChildWindow ownerWindow = null;
        if (activeWindow instanceof Workspace3DChildWindow)
        {
        	ownerWindow = (Workspace3DChildWindow) activeWindow;
        }
        else
        {
        	MDMEActionTool.showErrorOfActiveWinClass(owner, activeWindow, ResourceManager.getString("MULTIPLY_MD_CELL"));
        	return;
        }
        
        
    	
    	// Group the atoms and report the grouping results
    	Groupper groupper = new Groupper(csDoc.getChemicalSample());
    	// Grouping runs before the snapshot is taken, so any change it makes to the sample is part
    	// of the copy and is not reverted by the dialog's undo path.
    	groupper.groupAtoms();
    	
    	MDMEActionTool.showInfoOfGroupingResults(Workspace.getInstance().getFrame(), groupper);
    	
    	// Save states of ChemicalSample before modification
    	ChemicalSample copyForUndo = CACheUndoManager.copyAll(cs);

    	MultiplyMDCellDialog dialog = new MultiplyMDCellDialog(
    			owner,
    			ownerWindow,
    			csDoc.getChemicalSample());
    	
	    // The flags are read as soon as setVisible returns, so the code expects the dialog to have
	    // finished by then.
	    dialog.setVisible(true);
	    

        // isUndoNeeded takes precedence: when it is true, the snapshot is restored and
        // isSubmitUndo is never checked.
        if (dialog.isUndoNeeded())
        {
            csDoc.undoChemicalSample(copyForUndo);
        }
        else
        {
        	if (dialog.isSubmitUndo())
        	{
        		// The edit is registered only when the active window is also a
        		// ChemicalSampleChildWindow; otherwise the dialog's changes stay but no undo entry
        		// is recorded.
        		if (activeWindow instanceof ChemicalSampleChildWindow)
        		{
	                MDMEActionTool.registerUndoableEvent(this, copyForUndo,
	                        ResourceManager.getString("MULTIPLY_MD_CELL"));
        		}
        	}
        }
    }
}

/*
 * Runs the replace/insert atom-or-molecule dialog on the active sample with undo support.
 * performAction sets a wait cursor, then checks in turn for a ChemicalSampleDocument, a
 * Workspace3DChildWindow as the active view's window, and an active project that is neither
 * archived nor locked. At the first failed check it shows a message and returns. It then snapshots
 * the sample, runs the dialog, and afterwards either restores the snapshot or hands it to the undo
 * manager, depending on the dialog's flags.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.dataio.Project.Project;
import com.commonplatform.framework.mdi.Document;
import com.commonplatform.framework.mdi.Window;
import com.commonplatform.framework.ui.MessageDialog;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.dialog.ReplaceInsertAtomMoleculeDialog;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

/**
 * 
 * Replace an atom or molecule.
 * 
 */
public class W3DEditReplaceAtomMoleculeAction extends
        WorkspaceUndoableAction
{
    private static final long serialVersionUID = 1L;

    public W3DEditReplaceAtomMoleculeAction(
            WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey)
    {
        super(parentWindow, labelKey, tooltipKey);
    }

    @Override
    protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um)
            throws Exception
    {
    	Util.setWaitCursor(m_parentWindow, true);
    	final JFrame owner = Workspace.getInstance().getFrame();
    	
    	// Retrieve the active document
    	final Document document = Workspace.getInstance().getActiveDocument();
    	ChemicalSampleDocument csDoc = null;
    	if (document instanceof ChemicalSampleDocument)
    	{
    		csDoc = (ChemicalSampleDocument) document;
    	}
    	else
    	{
    		// Each early return leaves the sample unchanged and records no undo entry.
    		JOptionPane.showMessageDialog(owner, "Active document is not a valid cell.", ResourceManager.getResource("INTERFACE_CELL_BUILDER"), JOptionPane.INFORMATION_MESSAGE);
    		return;
    	}

    	// Retrieve the active window, which must be a 3D window
        final Window activeWindow = Workspace.getInstance().getActiveView().getWindow();
        Workspace3DChildWindow ownerWindow = null;
        if (activeWindow instanceof Workspace3DChildWindow)
        {
        	ownerWindow = (Workspace3DChildWindow) activeWindow;
        }
        else
        {
        	JOptionPane.showMessageDialog(owner, "Internal error: unexpected active window class:\n" + activeWindow.getClass().getName(), ResourceManager.getResource("INTERFACE_CELL_BUILDER"), JOptionPane.INFORMATION_MESSAGE);
        	return;
        }
        
        // Check the active project
        Project selectedProject = ProjectExplorer.getInstance().getActiveProject();
        // The project checks run in the order null, archived, locked, so a project that is both
        // archived and locked gets the archived message.
        if (selectedProject == null)
        {
        	MessageDialog.showErrorDialog(owner, "Insert Atom/Molecule", "Select the project you want to work with.");
        	return;
        }
        else if (selectedProject.isArchived())
        {
        	MessageDialog.showErrorDialog(owner, "Insert Atom/Molecule", "You cannot add items to archived projects.");
        	return;
        }
        else if (selectedProject.isLocked())
        {
        	MessageDialog.showErrorDialog(owner, "Insert Atom/Molecule", "You cannot add items to locked projects.");
        	return;
        }
        
    	// Save states of ChemicalSample before modification
    	ChemicalSample copyForUndo = null;
    	// The snapshot is taken from the chemicalSample argument before the dialog can change
    	// anything; it is either restored or registered below.
    	copyForUndo = CACheUndoManager.copyAll(chemicalSample);
    	
        ReplaceInsertAtomMoleculeDialog dialog = new ReplaceInsertAtomMoleculeDialog(
        		owner,
        		csDoc.getChemicalSample(),
        		selectedProject,
        		ownerWindow);
        dialog.setVisible(true);
	    
        // Undo afterward if the dialog asks for it
        if (dialog.isUndoNeeded())
        {
            // Restoring takes precedence: when isUndoNeeded is true, isSubmitUndo is never
            // consulted.
            csDoc.undoChemicalSample(copyForUndo);
        }
        else
        {
        	if (dialog.isSubmitUndo())
        	{
        		// This check is what makes the cast below valid, since WorkspaceUndoableEdit needs
        		// a ChemicalSampleChildWindow.
        		if (activeWindow instanceof ChemicalSampleChildWindow)
        		{
	        		// The edit is labelled with the EDIT_INSERT_ATOM_MOL resource instead of the
	        		// action's own label.
	        		um.undoableEditHappened( new UndoableEditEvent( true,
	                        new WorkspaceUndoableEdit( copyForUndo,
	                        		ResourceManager.getResource("EDIT_INSERT_ATOM_MOL"),
	                                (ChemicalSampleChildWindow) activeWindow ) ) );
        		}
        	}
        }
    }
}

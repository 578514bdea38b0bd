/*
 * Replaces the active sample's selection with its backbone and makes that change undoable.
 * performAction shows a wait cursor, saves the current selection, and calls selectBackbone. It
 * then notifies all table listeners, registers a WorkspaceSelectionUndoableEdit with the saved
 * selection, and clears the wait cursor. Undo restores only the selection, not any atom data.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SavedSelection;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceSelectionUndoableEdit;

import java.awt.event.ActionEvent;

import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class W3DEditSelectBackboneAction extends WorkspaceUndoableAction
{
    private static Logger m_log                = LogManager.getLogger(W3DEditSelectBackboneAction.class);
    private SavedSelection m_savedSelection;
    
    public W3DEditSelectBackboneAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey)
    {
        super(parentWindow, labelKey, tooltipKey);
    }
	
    /**
     * Clears the saved selection before the base teardown.
     */
    public void destroy()
    {
        m_savedSelection = null;
        super.destroyCACheAction();
    }
	
    protected void performAction( ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um )
    {
    	Util.setWaitCursor( m_parentWindow, true );
    	// The selection is saved before selectBackbone replaces it, so the undo edit holds the
    	// state from before the action.
    	m_savedSelection = chemicalSample.saveSelection();
    	chemicalSample.selectBackbone();
    	chemicalSample.fireAllTablesDataChanged();
    	um.undoableEditHappened( new UndoableEditEvent( e.getSource(), 
    			new WorkspaceSelectionUndoableEdit( m_savedSelection, super.getLabel(), m_chemicalSampleWindow ) ) );
    	Util.setWaitCursor( m_parentWindow, false );
    }
    
    /**
     * Reports that undo is available, whether or not performAction has run.
     */
    public boolean canUndo()
    {
        return true;
    }
}

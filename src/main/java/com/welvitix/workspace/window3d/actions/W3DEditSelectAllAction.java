/*
 * Selects everything in the active sample and keeps the previous selection so the change can be
 * undone. performAction stores the current selection in m_savedSelection, selects all, and
 * notifies the table listeners. It then passes the saved selection to a
 * WorkspaceSelectionUndoableEdit. Only the selection is kept for undo, not a copy of the sample.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SavedSelection;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceSelectionUndoableEdit;

import java.awt.event.ActionEvent;

import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class W3DEditSelectAllAction extends WorkspaceUndoableAction
{
	private static Logger m_log                = LogManager.getLogger(W3DEditSelectAllAction.class);

    
    private SavedSelection m_savedSelection;
	
	public W3DEditSelectAllAction(WorkspaceMainFrame parentWindow,
			String labelKey, String tooltipKey, char accelerator)
	{
		super(parentWindow, labelKey, tooltipKey, accelerator);
	}
	
	/**
	 * Drops the reference to the last saved selection.
	 */
	public void destroy()
	{
		m_savedSelection = null;
	}
	
	protected void performAction( ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um )
	{
		// The old selection must be saved before selectAll overwrites it, or undo would have
		// nothing to return to.
		m_savedSelection = chemicalSample.saveSelection();
        chemicalSample.selectAll();
        chemicalSample.fireAllTablesDataChanged();
        um.undoableEditHappened( new UndoableEditEvent( e.getSource(), 
                new WorkspaceSelectionUndoableEdit( m_savedSelection, super.getLabel(), m_chemicalSampleWindow ) ) );
	}
	
}

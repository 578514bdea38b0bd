/*
 * Reverses the direction of the selected coordinate bonds in the active sample as one undoable
 * step. performAction copies the whole sample into m_copyForUndo, then has the bonds table reverse
 * the coordinate bonds that carry the user-selection flag. It then refreshes the window's status
 * line and all table listeners, and registers a WorkspaceUndoableEdit holding the copy. The action
 * is flagged to be disabled while locked.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.chemicalsample.Bonds;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;

import java.awt.event.ActionEvent;

import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class W3DEditReverseCoordinateBondsAction extends WorkspaceUndoableAction
{
    private static Logger m_log = LogManager.getLogger(W3DEditReverseCoordinateBondsAction.class);
    private WorkspaceMainFrame m_parentWindow;
    /**
     * ChemicalSample copy for undo.
     */
    private ChemicalSample m_copyForUndo;
    
    public W3DEditReverseCoordinateBondsAction(WorkspaceMainFrame parentWindow,
            String labelKey, String tooltipKey)
    {
        super(parentWindow, labelKey, tooltipKey);
        setDisableWhenLocked( true );
    }
	
    @Override
    protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um)
            throws Exception
    {
    	// The copy is taken before the bonds change, so undo brings back their earlier direction.
    	m_copyForUndo = CACheUndoManager.copyAll( chemicalSample );
    	Bonds bonds = chemicalSample.getBondsTable();
        // Only bonds marked with SelFlag.USELECT are reversed; with no such bonds selected, the
        // copy and the undo entry are still made.
        bonds.reverseSelectedCoordinateBonds( SelFlag.USELECT );
    	m_chemicalSampleWindow.updateStatusLine();
    	chemicalSample.fireAllTablesDataChanged();
    	um.undoableEditHappened( new UndoableEditEvent( e.getSource(),
    			new WorkspaceUndoableEdit( m_copyForUndo, super.getLabel(),
    					m_chemicalSampleWindow ) ) );
    }
}

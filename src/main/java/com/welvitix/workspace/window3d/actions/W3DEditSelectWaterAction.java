/*
 * Adds the sample's water to the user selection and records the change for undo. performAction
 * shows a wait cursor and saves the selection into a field. It then calls selectWater with USELECT
 * as both flags, notifies table listeners, posts a WorkspaceSelectionUndoableEdit built from the
 * saved selection and restores the normal cursor. destroy drops the saved selection reference
 * before the base cleanup runs.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SavedSelection;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceSelectionUndoableEdit;

import java.awt.event.ActionEvent;

import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class W3DEditSelectWaterAction.
 *
 */
public class W3DEditSelectWaterAction extends WorkspaceUndoableAction {

    /** Logger object for this class. */
    private static Logger m_log = 
            LogManager.getLogger(W3DEditSelectWaterAction.class);
    
    /** The m_saved selection. */
    private SavedSelection m_savedSelection;
    
    /**
     * Instantiates a new select water action.
     *
     * @param parentWindow the parent window
     * @param labelKey the label key
     * @param tooltipKey the tooltip key
     */
    public W3DEditSelectWaterAction(WorkspaceMainFrame parentWindow, 
                                        String labelKey, 
                                        String tooltipKey) {
        super(parentWindow, labelKey, tooltipKey);
    }
    
    /**
     * Destroy.
     */
    @Override
    public void destroy() {
    	// Releases the saved selection, so a destroyed action no longer holds it.
    	m_savedSelection = null;
    	super.destroyCACheAction();
    }
    
    @Override
    protected void performAction(ActionEvent e, ChemicalSample chemicalSample,
    		CACheUndoManager um) throws Exception {
        Util.setWaitCursor(m_parentWindow, true);
        
        // Saved before selectWater so undo restores the selection as it was before water was
        // added.
        m_savedSelection = chemicalSample.saveSelection();
        
        chemicalSample.selectWater(SelFlag.USELECT, SelFlag.USELECT);
        
        // Fired after selectWater so views and tables show the new selection before the undo entry
        // is posted.
        chemicalSample.fireAllTablesDataChanged();
        
        um.undoableEditHappened(new UndoableEditEvent(e.getSource(), 
        		new WorkspaceSelectionUndoableEdit(m_savedSelection, super.getLabel(), m_chemicalSampleWindow)));        
        // The normal cursor is restored only when every earlier call returns without throwing.
        Util.setWaitCursor(m_parentWindow, false);
    }
}

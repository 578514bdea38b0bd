/*
 * Deletes from a sequence window's chemical sample, choosing what to remove by the editing mode.
 * In INSERT_RESIDUE_MODE the window's deleteResidue is called; in any other mode the
 * USELECT-flagged objects are removed. A snapshot of the whole sample is taken before the lock
 * check. After either deletion, the tables, status line and window are refreshed and an undo edit
 * holding that snapshot is recorded. A locked selection only produces a message.
 */
package com.welvitix.workspace.sequence.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.sequence.SequenceWindow;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This object deletes any selected elements on the parent's viewer.
 *    
 */
public class SEQEditDeleteAction extends UndoableCACheAction {
    
    private static Logger m_log = LogManager.getLogger (SEQEditDeleteAction.class);
 
    /** Reference to the parent sequence window */
    private SequenceWindow m_parentWindow;
 
    /** Instantiates a Chemical sample used for the undo */
    private ChemicalSample m_copyForUndo;
    
 

    /**
     * Instantiates a new sEQ edit delete action.
     *
     * @param parentWindow the parent window
     * @param labelKey the label key
     * @param tooltipKey the tooltip key
     */
    public SEQEditDeleteAction (SequenceWindow parentWindow, String labelKey, String tooltipKey) {
        super (labelKey, tooltipKey);
        
        m_parentWindow = parentWindow;            
        // Binds the Delete key with no modifiers as this action's accelerator.
        this.putValue (Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke (java.awt.event.KeyEvent.VK_DELETE, 0));
        
        // The action is flagged with setDisableWhenLocked(true), as the cut action is.
        setDisableWhenLocked (true);
    }
    
    
    @Override
    public void destroy() {
        m_parentWindow = null;
    }
    
        
    @Override
    public void actionPerformed (ActionEvent e) {
        m_log.trace ("actionPerformed() --> Start");
        CACheUndoManager um = Workspace.getInstance().getUndoManager();
        
        try {
            ChemicalSample chemsamp = m_parentWindow.getChemicalSample ();
            // The snapshot is taken before the lock check, so it is made even when the deletion is
            // then refused. It must precede any deletion to hold the unchanged state.
            m_copyForUndo = CACheUndoManager.copyAll(chemsamp);
           
            if (!chemsamp.isSelectionLocked()) {   
            //------------------------------------------------------------------------------
            // Editing mode 3 deletes the residue, any other mode deletes
            // the selected objects
            //------------------------------------------------------------------------------
                if(SequenceWindow.get_editingMode() != SequenceWindow.INSERT_RESIDUE_MODE) {
                    // get_editingMode is a static call on SequenceWindow, not a call on
                    // m_parentWindow; any mode other than INSERT_RESIDUE_MODE takes this branch
                    // and removes every USELECT-flagged object.
                    chemsamp.deleteSelectedObjects (SelFlag.USELECT);
                    chemsamp.fireAllTablesDataChanged();
                    
                    // Update the status line information
                    this.m_parentWindow.updateStatusLine();
                    this.m_parentWindow.repaint();  
                    
                    // Both branches record the same kind of edit: the pre-delete snapshot, this
                    // action's label, and the 3D child window found for the sample's path.
                    Workspace3DChildWindow window = Workspace.getInstance().
                    getWorkspace3DChildWindow(chemsamp.getPath());
                    um.undoableEditHappened (new UndoableEditEvent(e.getSource(), 
                        new WorkspaceUndoableEdit (m_copyForUndo, super.getLabel(), window)));
                }
                else {
                    // The residue removal itself is left to the window; only the refresh and undo
                    // steps are shared with the other branch.
                    m_parentWindow.deleteResidue();
                    chemsamp.fireAllTablesDataChanged();
                    
                    // Update the status line information
                    this.m_parentWindow.updateStatusLine();
                    this.m_parentWindow.repaint();  
                    
                    Workspace3DChildWindow window = Workspace.getInstance().
                    getWorkspace3DChildWindow(chemsamp.getPath());
                    um.undoableEditHappened (new UndoableEditEvent(e.getSource(), 
                        new WorkspaceUndoableEdit (m_copyForUndo, super.getLabel(), window)));   
                }
            } 
            else {
                // Nothing is deleted and no undo edit is recorded; the snapshot taken above is
                // simply dropped in the finally block.
                JOptionPane.showMessageDialog (Workspace.getInstance().getMainFrame(), 
                        ResourceManager.getResource ("SELECTION_CONTAINS_LOCKED_OBJECTS"));
            }
        }
        
        catch (CACheException cre) {
            // The specific CACheException must come before the generic Exception catch. It shows
            // its own modal error, while other exceptions are shown with their message and the
            // ERROR_TITLE_KEY title.
            m_log.error ("actionPerformed() --> Caught an exception: ", cre);
            cre.showErrorModal(Workspace.getInstance().getMainFrame());
        }
        
        catch (Exception cee) {
            m_log.error ("actionPerformed() --> Caught an exception: ", cee);
            JOptionPane.showMessageDialog (Workspace.getInstance().getMainFrame(), cee.getMessage (), 
                ResourceManager.getResource ("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
        }
        
        finally {
            // Runs on success, refusal and failure alike; the recorded edit keeps its own
            // reference, so dropping the field does not affect undo.
            try {
            //----------------------------------------------------------------------------------
            // Releasing copy of chemical sample used in undo/redo
            //----------------------------------------------------------------------------------
                m_copyForUndo = null;
            }
            catch (CACheException cre) {
                m_log.error ("actionPerformed() --> Caught an exception trying to recover from failed action: ", cre);
                cre.showErrorModal(Workspace.getInstance().getMainFrame());
            }
        }
        
        m_log.trace ("actionPerformed() --> End");
    }
    

}

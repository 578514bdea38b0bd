/*
 * Cuts the selected objects of a sequence window's chemical sample. It snapshots the whole sample,
 * copies the USELECT selection to the workspace clip sample, deletes that selection, refreshes the
 * tables and the window, and records an undo edit holding the snapshot. These steps run only when
 * the selection is not locked; otherwise a message is shown and nothing changes. Errors are logged
 * and shown in a dialog, and the snapshot field is cleared in every case once the method ends.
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

import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
 * Cut the selected objects to the workspace clip sample.
 */
public class SEQEditCutAction extends UndoableCACheAction {
    
    /** Static logger reference */
    private static Logger m_log = LogManager.getLogger (SEQEditCutAction.class);
    
    private SequenceWindow m_parentWindow;
    
    /** Chemical sample used for undo/redo */
    private ChemicalSample m_copyForUndo;
    
    /**
     * Receives the sample returned by Workspace.setClipSample; it is set during a cut, but the
     * undo edit uses m_copyForUndo instead.
     */
    private ChemicalSample m_undoClipSample;
    
    private Transferable m_undoClipContents;
    
    private Transferable m_redoClipContents;
    
    /**
     * Instantiates a new SEQ edit cut action.
     *
     * @param parentWindow the parent window
     * @param labelKey the label key
     * @param iconName the icon name
     * @param iconPressedName the icon pressed name
     * @param tooltipKey the tooltip key
     * @param accelerator the accelerator
     */
    public SEQEditCutAction (SequenceWindow parentWindow, String labelKey, String iconName,
            String iconPressedName, String tooltipKey, char accelerator) {
        
        super (labelKey, iconName, iconPressedName, tooltipKey, accelerator);
        
        m_parentWindow = parentWindow;            
        // Cut is marked with setDisableWhenLocked(true); the copy action does not set this flag.
        setDisableWhenLocked (true);
    }
    
    
    /* (non-Javadoc)
     * @see com.welvitix.actions.UndoableCACheAction#destroy()
     */
    @Override
    public void destroy() {
        m_parentWindow = null;
        m_copyForUndo  = null;
        
        m_undoClipSample   = null;
        m_undoClipContents = null;
        m_redoClipContents = null;    
    }
    
        
    /* (non-Javadoc)
     * @see com.welvitix.actions.UndoableCACheAction#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed (ActionEvent e) {
    	m_log.trace ("actionPerformed() --> Start");
    	CACheUndoManager um = Workspace.getInstance().getUndoManager();
        
        try {
            ChemicalSample chemsamp = m_parentWindow.getChemicalSample ();
        
            //---------------------------------------------------------------------
            // Check for any locked selected atoms
            //---------------------------------------------------------------------
            if (!chemsamp.isSelectionLocked()) {   
            //-------------------------------------------------------------
            // Save a copy of the chemical sample for undo/redo
            //-------------------------------------------------------------
                m_copyForUndo = CACheUndoManager.copyAll(chemsamp);
            
                // The snapshot above must be taken before anything is deleted. The clip copy must
                // also be made before deleteSelectedObjects, because afterwards the USELECT
                // objects are gone and nothing would reach the clip sample.
                ChemicalSample clipSample = m_parentWindow.getChemicalSample().copy(null, SelFlag.USELECT);
                m_undoClipSample = Workspace.setClipSample(clipSample);
                // Removes the same USELECT-flagged objects that were just copied;
                // fireAllTablesDataChanged then tells table views to reload from the changed
                // sample.
                chemsamp.deleteSelectedObjects (SelFlag.USELECT);
                chemsamp.fireAllTablesDataChanged();
            
                // Update the status line information
                this.m_parentWindow.updateStatusLine();
                this.m_parentWindow.repaint();    
            
                // Unlike the copy action, the window is looked up by the parent sample's path, and
                // the edit carries the pre-cut snapshot rather than the clip sample.
                Workspace3DChildWindow window = Workspace.getInstance().
                            getWorkspace3DChildWindow(chemsamp.getPath());
                um.undoableEditHappened (new UndoableEditEvent(e.getSource(), 
                    new WorkspaceUndoableEdit (m_copyForUndo, super.getLabel(), window)));
          
            }
            else {
                // A locked selection stops the cut after the lock check, so no clip copy, deletion
                // or undo edit happens.
                JOptionPane.showMessageDialog (Workspace.getInstance().getMainFrame(), ResourceManager.getResource ("SELECTION_CONTAINS_LOCKED_OBJECTS"));
            }
        }
        
        catch (CACheException cre) {
            // CACheException is caught first so it can show its own modal error; any other
            // exception falls to the generic dialog that uses its message.
            m_log.error ("actionPerformed() --> Caught an exception: ", cre);
            cre.showErrorModal(Workspace.getInstance().getMainFrame());
        }
        
        catch (Exception cee) {
            m_log.error ("actionPerformed() --> Caught an exception: ", cee);
            JOptionPane.showMessageDialog (Workspace.getInstance().getMainFrame(), cee.getMessage (), 
                ResourceManager.getResource ("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
        }
        
        finally {
        
            // Clearing the field does not discard the snapshot, since the recorded undo edit
            // already holds its own reference to it; it only stops this action from keeping the
            // sample alive between runs.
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

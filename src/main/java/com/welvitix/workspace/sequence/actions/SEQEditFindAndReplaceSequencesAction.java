/*
 * Opens the find-and-replace-sequences dialog on a sequence window and turns the outcome into
 * either an undo edit or a rollback. A full snapshot of the chemical sample is taken before the
 * dialog is shown. If the dialog is not cancelled, the snapshot becomes the undo edit's saved
 * state. If it is cancelled, the snapshot is put back into the window's shared container as the
 * current sample. The status line and window are refreshed in both cases, and errors are logged
 * and shown.
 */
package com.welvitix.workspace.sequence.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.dialog.FindReplaceSequences;
import com.welvitix.workspace.sequence.SequenceWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This object shows the find and replace sequences dialog for the parent's viewer
 *    
 */
public class SEQEditFindAndReplaceSequencesAction extends UndoableCACheAction {
   
	private static Logger m_log = LogManager.getLogger (SEQEditFindAndReplaceSequencesAction.class);
    
    /** Reference to the parent sequence window */
    private SequenceWindow m_parentWindow;
    
    
    /** Holds a copy of the chemical sample before selected atoms are changed. Only for undo/redo */
    private ChemicalSample m_copyForUndo;
    
  
    
    /**
     * Instantiates a new sEQ edit find and replace sequences action.
     *
     * @param parentWindow the parent window
     * @param labelKey the label key
     * @param tooltipKey the tooltip key
     */
    public SEQEditFindAndReplaceSequencesAction (SequenceWindow parentWindow, String labelKey, String tooltipKey) {
        super (labelKey, tooltipKey);
        
        m_parentWindow = parentWindow;     
                     
        setDisableWhenLocked (true);
    }
    
    
    @Override
    public void destroy() {
        m_parentWindow = null;
        m_copyForUndo  = null;      
    }
    
        
    @Override
    public void actionPerformed (ActionEvent e) {
        m_log.trace ("actionPerformed() --> Start");
        CACheUndoManager um = Workspace.getInstance().getUndoManager();

        try {
            ChemicalSample chemicalSample = m_parentWindow.getChemicalSample ();           
            // The snapshot must be taken before the dialog opens, since it serves both as the undo
            // state and as the rollback state on cancel.
            m_copyForUndo = CACheUndoManager.copyAll(chemicalSample);
                 
            FindReplaceSequences dialog = new FindReplaceSequences(m_parentWindow);
            // dialog.isCancelled is read right after setVisible returns, so the refresh and the
            // branch below act on whatever the dialog has changed by then.
            dialog.setVisible(true);
                   
            // Update the status line information
            m_parentWindow.updateStatusLine();
            // The refresh runs before the cancel check, so on cancel the window is repainted
            // before the snapshot is swapped back in.
            m_parentWindow.repaint();
             
            if(!dialog.isCancelled()) {
                // Update the atom and bond tables
                chemicalSample.fireAllTablesDataChanged();
            
                Workspace3DChildWindow window = Workspace.getInstance().
                        getWorkspace3DChildWindow(chemicalSample.getPath());
                um.undoableEditHappened (new UndoableEditEvent(e.getSource(),  
                    new WorkspaceUndoableEdit (m_copyForUndo, super.getLabel(), window)));
            } 
            else {
                // On cancel no undo edit is recorded; instead the snapshot replaces the sample in
                // the shared container, returning it to its pre-dialog state.
                ChemSampSharedContainer chemSampSharedContainer = m_parentWindow.getChemSampSharedContainer();
                
                // Without a shared container the cancel path does nothing further, and the
                // snapshot is dropped in the finally block.
                if(chemSampSharedContainer != null) {                         
                    chemSampSharedContainer.setChemicalSample(m_copyForUndo);
                    // The table notification goes to the snapshot, which is now the container's
                    // current sample, not to the edited original.
                    m_copyForUndo.fireAllTablesDataChanged();
                }
            }
            
                     
        }
        
        catch (CACheException cre) {
            m_log.error ("actionPerformed() --> Caught an exception: ", cre);
            cre.showErrorModal(Workspace.getInstance().getMainFrame());
        }
        
        catch (Exception cee) {
            m_log.error ("actionPerformed() --> Caught an exception: ", cee);
            JOptionPane.showMessageDialog (Workspace.getInstance().getMainFrame(), cee.getMessage (), 
                ResourceManager.getResource ("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
        }
        
        finally {
            // Clearing the field only drops this action's reference; after a cancel the container
            // still holds the snapshot, and after completion the undo edit does.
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

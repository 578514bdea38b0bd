/*
 * Inserts a residue through the sequence window's insertResidue and records the change for undo. A
 * full snapshot of the chemical sample is taken first. After the insertion, the 3D child window
 * for the sample's path refits its view, and an undo edit with the snapshot and the INSERT_RESIDUE
 * label is registered. The undo and redo methods here only trace, while canUndo and canRedo always
 * return true.
 */
package com.welvitix.workspace.sequence.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.ViewSettings;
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
 * This object inserts a residue into the parent sequence window.
 *    
 */
public class SEQEditInsertAction extends UndoableCACheAction {
	
    private static Logger m_log = LogManager.getLogger (SEQEditInsertAction.class);
    
    /** Reference to the parent sequence window */
    private SequenceWindow m_parentWindow;
    
  
    
    /**
     * Instantiates a new sEQ edit insert action.
     *
     * @param parentWindow the parent window
     * @param labelKey the label key
     * @param tooltipKey the tooltip key
     */
    public SEQEditInsertAction (SequenceWindow parentWindow, String labelKey, String tooltipKey) {
        super (labelKey, tooltipKey);
        this.putValue (Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke (155, 0));
        m_parentWindow = parentWindow;            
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
            ChemicalSample chemicalSample = m_parentWindow.getChemicalSample ();	        
            // The snapshot is a local here rather than a field, and it is taken before
            // insertResidue so the edit holds the state before the residue was added.
            ChemicalSample copyForUndo = CACheUndoManager.copyAll(chemicalSample);
           
            m_parentWindow.insertResidue();
                
            Workspace3DChildWindow window = Workspace.getInstance().
                    getWorkspace3DChildWindow(chemicalSample.getPath());
            // Refits the 3D view after the insertion so it frames the changed sample.
            window.getView().fitInWindow(ViewSettings.ResetViewStyle.FIT);
            // The edit label comes from the INSERT_RESIDUE resource rather than this action's own
            // label, unlike the other sequence edit actions.
            um.undoableEditHappened (new UndoableEditEvent(e.getSource(), 
                    new WorkspaceUndoableEdit(copyForUndo, 
                    ResourceManager.getResource("INSERT_RESIDUE"),
                    window)));
         
         }
        
        catch (CACheException cre) {
            // CACheException shows its own modal error; any other failure, including one from
            // insertResidue, is shown with its message under ERROR_TITLE_KEY.
            m_log.error ("actionPerformed() --> Caught an exception: ", cre);
            cre.showErrorModal(Workspace.getInstance().getMainFrame());
        }
        
        catch (Exception cee) {
            m_log.error ("actionPerformed() --> Caught an exception: ", cee);
            JOptionPane.showMessageDialog (Workspace.getInstance().getMainFrame(), cee.getMessage (), 
                ResourceManager.getResource ("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
        }
        
        m_log.trace ("actionPerformed() --> End");
    }


    /**
     * Returns true unconditionally, without checking any recorded state.
     */
    public boolean canUndo() {
        return true;
    }

    // Only traces; the undo is done by the WorkspaceUndoableEdit
    public void undo() {
        m_log.trace ("undo() --> Start");


        m_log.trace ("undo() --> End");
    }

    /**
     * Likewise returns true whether or not an undo has happened.
     */
    public boolean canRedo() {
        return true;
    }

    // Only traces; the redo is done by the WorkspaceUndoableEdit
    public void redo() {
        m_log.trace ("redo() --> Start");
 
        
        m_log.trace ("redo() --> End");
    }
    

    

}

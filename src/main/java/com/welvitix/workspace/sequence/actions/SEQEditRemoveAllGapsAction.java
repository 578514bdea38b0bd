package com.welvitix.workspace.sequence.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SequenceInterface;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.sequence.SequenceWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Action to remove all gap residues from a sequence
 *
 */
public class SEQEditRemoveAllGapsAction extends UndoableCACheAction {
    /**
     * Unlike the paste, renumber and select-all actions, this one fires no table refresh and no
     * status line update after the change.
     */
    private static Logger m_log = LogManager.getLogger(SEQEditRemoveAllGapsAction.class);
    private SequenceWindow m_parentWindow;
    private ChemicalSample m_copyForUndo;
    
    /**
     * Create a new Action
     * @param parentWindow the SequenceWindow to which this Action belongs
     * @param labelKey the label for the menu item
     * @param tooltipKey the label for the tooltip
     */
    public SEQEditRemoveAllGapsAction(SequenceWindow parentWindow, String labelKey, String tooltipKey){
        super(labelKey, tooltipKey);
        m_parentWindow = parentWindow;
        // Asks the base action to disable this action while locked; actionPerformed checks no lock
        // itself.
        super.setDisableWhenLocked(true);
    }
    
    /**
     * Destroy any circular references so this object can be garbage collected
     */
    public void destroy(){
        m_parentWindow = null;
        m_copyForUndo = null;
    }
    
    /**
     * Cause this action to be performed
     * @param e the ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        m_log.trace("actionPerformed() --> Start");
        CACheUndoManager um = Workspace.getInstance().getUndoManager();
        try{
            ChemicalSample chemicalSample = m_parentWindow.getChemicalSample();
            //save state for undo
            m_copyForUndo = CACheUndoManager.copyAll(chemicalSample);
            // The snapshot above is taken before removeGaps, so undo brings the removed gap
            // residues back.
            SequenceInterface sequenceInterface = chemicalSample.fetchSequence();
            sequenceInterface.removeGaps(); 
            Workspace3DChildWindow window = Workspace.getInstance().getWorkspace3DChildWindow(chemicalSample.getPath());
            // The undo entry is recorded only when removeGaps completes without an exception.
            um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WorkspaceUndoableEdit(m_copyForUndo,super.getLabel(),window)));
        } catch (CACheException cre) {
            m_log.error("actionPerformed() --> Caught an exception: ", cre);
            cre.showErrorModal(Workspace.getInstance().getMainFrame());
        } catch (Exception cee) {
            m_log.error("actionPerformed() --> Caught an exception: ", cee);
            JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), cee.getMessage(), ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
        } finally {
            try{
                // The snapshot is dropped on every path; after a failure no edit holds it.
                m_copyForUndo = null;
            } catch (CACheException cre) {
                m_log.error("actionPerformed() --> Caught an exception trying to recover from failed action: ", cre);
                cre.showErrorModal(Workspace.getInstance().getMainFrame());
            }
        }
        m_log.trace("actionPerformed() --> End");
    }
}

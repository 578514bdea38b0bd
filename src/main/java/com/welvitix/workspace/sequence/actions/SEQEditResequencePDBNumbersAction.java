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
 * This action renumbers the PDB residue numbers of a sequence
 *
 */
public class SEQEditResequencePDBNumbersAction extends UndoableCACheAction {
    /**
     * Renumbers the PDB residue numbers of this window's sequence and records the change as one
     * undoable edit, restored from a full copy of the sample.
     */
    private static Logger m_log = LogManager.getLogger(SEQEditResequencePDBNumbersAction.class);
    private SequenceWindow m_parentWindow;
    private ChemicalSample m_copyForUndo;
    
    /**
     * Creates an action for renumbering the PDB residue numbers of the sequence
     * @param parentWindow the parent SequenceWindow of this Action
     * @param labelKey key for the text description of this action
     * @param tooltipKey key for the tooltip description of this action
     */
    public SEQEditResequencePDBNumbersAction(SequenceWindow parentWindow, String labelKey, String tooltipKey){
        // Does not call setDisableWhenLocked, unlike the paste and gap-removal actions, and
        // actionPerformed checks no lock.
        super(labelKey, tooltipKey);
        m_parentWindow = parentWindow;
    }
    
    /**
     * Destroy any circular references so this object can be garbage collected
     */
    public void destroy(){
        // m_copyForUndo is not cleared here; actionPerformed always clears it in its finally
        // block.
        m_parentWindow = null;
    }
    
    /**
     * Causes the action to be performed
     * @param e the ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        m_log.trace("actionPerformed() --> Start");
        CACheUndoManager um = Workspace.getInstance().getUndoManager();
        try{
            ChemicalSample chemicalSample = m_parentWindow.getChemicalSample();
            //save state for undo
            m_copyForUndo = CACheUndoManager.copyAll(chemicalSample);
            // The snapshot above is taken before reorderPDBNumbers, so undo restores the old
            // numbering.
            SequenceInterface sequence = chemicalSample.fetchSequence();
            sequence.reorderPDBNumbers(); 
            // The status line and tables are refreshed after renumbering and before the undo edit
            // is registered.
            m_parentWindow.updateStatusLine();
            Workspace3DChildWindow window = Workspace.getInstance().getWorkspace3DChildWindow(chemicalSample.getPath());
            chemicalSample.fireAllTablesDataChanged();
            // Reached only when renumbering and both refreshes succeed; an exception leaves no
            // undo entry.
            um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WorkspaceUndoableEdit(m_copyForUndo,super.getLabel(),window)));
        } catch (CACheException cre) {
            m_log.error("actionPerformed() --> Caught an exception: ", cre);
            cre.showErrorModal(Workspace.getInstance().getMainFrame());
        } catch (Exception cee) {
            m_log.error("actionPerformed() --> Caught an exception: ", cee);
            JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), cee.getMessage(), ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
        } finally {
            try{
                // The snapshot is dropped on every path; the registered edit keeps its own
                // reference to it.
                m_copyForUndo = null;
            } catch (CACheException cre) {
                m_log.error("actionPerformed() --> Caught an exception trying to recover from failed action: ", cre);
                cre.showErrorModal(Workspace.getInstance().getMainFrame());
            }
        }
        m_log.trace("actionPerformed() --> End");
    }
}

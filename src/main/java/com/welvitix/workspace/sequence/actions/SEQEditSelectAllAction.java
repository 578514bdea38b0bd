package com.welvitix.workspace.sequence.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.chemicalsample.SavedSelection;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.actions.WorkspaceSelectionUndoableEdit;
import com.welvitix.workspace.sequence.SequenceWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This action selects the complete set of objects in a sequence
 *
 */
public class SEQEditSelectAllAction extends UndoableCACheAction {
    /**
     * Selecting all changes only the selection, so undo saves just the selection instead of a full
     * copy of the sample.
     */
    private static Logger m_log = LogManager.getLogger(SEQEditSelectAllAction.class);
    private SequenceWindow m_parentWindow;
    private SavedSelection  m_savedSelection;
    
    
     /**
     * Creates an action for selecting all objects 
     * @param parentWindow the parent SequenceWindow of this Action
     * @param labelKey key for the text description of this action
     * @param tooltipKey key for the tooltip description of this action
     * @param accelerator the short cut key
     */
     public SEQEditSelectAllAction(final SequenceWindow parentWindow, String labelKey, final String tooltipKey, final char accelerator){
        // No setDisableWhenLocked call and no lock check, so this action runs on locked samples
        // too.
        super(labelKey, tooltipKey, accelerator);
        m_parentWindow = parentWindow;
    }
     
    /**
     * Destroy any circular references so this object can be garbage collected
     */
    public void destroy(){
        m_parentWindow = null;
    }
    
    /**
     * Cause this action to be performed
     * @param e the ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        m_log.trace("actionPerformed() --> Start");
        CACheUndoManager um = Workspace.getInstance().getUndoManager();
        try{
            // Saved before selectAll so undo restores the earlier selection. The field is never
            // cleared and keeps the last snapshot until the next run.
            m_savedSelection = m_parentWindow.getChemicalSample().saveSelection();
            m_parentWindow.getChemicalSample().selectAll();
            m_parentWindow.getChemicalSample().fireAllTablesDataChanged();
            Workspace3DChildWindow window = Workspace.getInstance().getWorkspace3DChildWindow(m_parentWindow.getChemicalSample().getPath());
            // Registered only after selectAll and the table refresh succeed; an exception leaves
            // no undo entry.
            um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WorkspaceSelectionUndoableEdit(m_savedSelection,super.getLabel(),window)));
        } catch (CACheException cre) {
            m_log.error("actionPerformed() --> Caught an exception: ", cre);
            cre.showErrorModal(Workspace.getInstance().getMainFrame());
        } catch (Exception cee) {
            m_log.error("actionPerformed() --> Caught an exception: ", cee);
            JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), cee.getMessage(), ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
        } 
        m_log.trace("actionPerformed() --> End");
    }
}

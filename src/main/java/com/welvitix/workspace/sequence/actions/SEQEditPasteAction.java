package com.welvitix.workspace.sequence.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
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
 * Pastes the clipboard sample into this window's chemical sample, at the part shown by its 3D
 * window, as one undoable edit.
 */
public class SEQEditPasteAction extends UndoableCACheAction {
    private static Logger m_log = LogManager.getLogger(SEQEditPasteAction.class);
    private SequenceWindow m_parentWindow;
    private ChemicalSample m_copyForUndo;
    
    /**
     * Creates an action for pasting the clipboard contents into the sequence
     * @param parentWindow the parent SequenceWindow of this Action
     * @param labelKey key for the text description of this action
     * @param iconName the name of the icon file
     * @param iconPressedName the name of the depressed icon file
     * @param tooltipKey key for the tooltip description of this action
     * @param accelerator the short cut key
     */
    public SEQEditPasteAction(final SequenceWindow parentWindow, String labelKey, String iconName, String iconPressedName, final String tooltipKey, char accelerator){
        super(labelKey, iconName, iconPressedName, tooltipKey, accelerator);
        m_parentWindow = parentWindow;
        // Asks the base action to disable this action while locked; actionPerformed still checks
        // the selection lock itself.
        super.setDisableWhenLocked(true);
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
            // With nothing to paste, the action does nothing: no message and no undo entry.
            if(Workspace.canPaste()){
                ChemicalSample chemsamp = m_parentWindow.getChemicalSample();
                //check whether locked
                if(!chemsamp.isSelectionLocked()){
                    //save state for undo
                    m_copyForUndo = CACheUndoManager.copyAll(chemsamp);
    
                    // The snapshot above must be taken before paste changes the sample, or undo
                    // would restore the pasted state.
                    Workspace3DChildWindow window = Workspace.getInstance().getWorkspace3DChildWindow(chemsamp.getPath());
                    chemsamp.paste(window.getView().getWindowPartRef(),Workspace.getClipSample());
                    chemsamp.fireAllTablesDataChanged();
                    m_parentWindow.updateStatusLine();
                    // Registered only after the paste, the table refresh and the status line
                    // update all succeed.
                    um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WorkspaceUndoableEdit(m_copyForUndo,super.getLabel(),window)));
                }
                else{
                    // A locked selection gets a warning only; the sample and undo history are
                    // unchanged.
                    JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("SELECTION_CONTAINS_LOCKED_OBJECTS"));
                }
            }
        } catch (CACheException cre) {
            m_log.error("actionPerformed() --> Caught an exception: ", cre);
            cre.showErrorModal(Workspace.getInstance().getMainFrame());
        } catch (Exception cee) {
            m_log.error("actionPerformed() --> Caught an exception: ", cee);
            JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), cee.getMessage(), ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
        } finally {
            try{
                m_copyForUndo = null;
            } catch (CACheException cre) {
                m_log.error("actionPerformed() --> Caught an exception trying to recover from failed action: ", cre);
                cre.showErrorModal(Workspace.getInstance().getMainFrame());
            }
        }
        m_log.trace("actionPerformed() --> End");
    }
}

/*
 * Copies the per-residue selection of one sequence onto another, position by position, after the
 * user picks both sequences in a dialog. actionPerformed snapshots the second sample with
 * CACheUndoManager.copyAll before any change, then calls matchSelection. It then registers a
 * WorkspaceUndoableEdit holding that snapshot with the workspace undo manager. Exceptions are
 * logged and shown in an error dialog instead of propagating.
 */
package com.welvitix.workspace.sequence.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.Residue;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.SequenceInterface;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.dialog.MatchSequenceSelection;
import com.welvitix.workspace.sequence.SequenceWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SEQEditMatchSelectionAction extends UndoableCACheAction {
    private static final long serialVersionUID = 1L;
    private static Logger m_log = LogManager.getLogger(SEQEditMatchSelectionAction.class);
    private SequenceWindow m_parentWindow;
    /**
     * Holds the pre-change snapshot only while actionPerformed runs; the finally block always
     * clears it.
     */
    private ChemicalSample m_copyForUndo;
    
    /**
     * Creates an action for matching the selection of one sequence onto another
     * @param parentWindow the parent SequenceWindow of this Action
     * @param labelKey key for the text description of this action
     * @param tooltipKey key for the tooltip description of this action
     */
    public SEQEditMatchSelectionAction(final SequenceWindow parentWindow, String labelKey, final String tooltipKey){
        super(labelKey, tooltipKey);
        m_parentWindow = parentWindow;
    }
    
    /**
     * Destroy any circular references so this object can be garbage collected
     */
    public void destroy(){
        m_parentWindow = null; 
        m_copyForUndo = null;
    }
    
    /**
     * Causes the action to be performed
     * @param e the ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        m_log.trace("actionPerformed() --> Start");
        CACheUndoManager um = Workspace.getInstance().getUndoManager();
        try{
            MatchSequenceSelection dialog = new MatchSequenceSelection(m_parentWindow);
            dialog.setLocationRelativeTo(Workspace.getInstance().getMainFrame());
            dialog.setVisible(true);
            // A cancelled dialog leaves the second sample untouched and adds no undo edit.
            if(!dialog.wasCancelled()){
                ChemSampSharedContainer chemSampCont = dialog.getSecondSequence();
                ChemicalSample chemsamp = chemSampCont.getChemicalSample();
                //save state for undo
                m_copyForUndo = CACheUndoManager.copyAll(chemsamp);
                SequenceInterface masterSeq = dialog.getFirstSequence().getChemicalSample().fetchSequence();
                SequenceInterface changedSeq = chemsamp.fetchSequence();
                // The snapshot above must be taken before this call, because the undo edit is
                // built from it.
                matchSelection(masterSeq,changedSeq);
                
                Workspace3DChildWindow window = Workspace.getInstance().getWorkspace3DChildWindow(chemsamp.getPath());
                // The edit is registered only after matchSelection returns normally; if it throws,
                // the catch blocks run and no edit is added.
                um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WorkspaceUndoableEdit(m_copyForUndo,super.getLabel(),window)));
            }
        } catch (CACheException cre) {
            m_log.error("actionPerformed() --> Caught an exception: ", cre);
            cre.showErrorModal(Workspace.getInstance().getMainFrame());
        } catch (Exception cee) {
            m_log.error("actionPerformed() --> Caught an exception: ", cee);
            JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), cee.getMessage(), ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
        } finally {
            try{
                // Runs on every path, so this action keeps no reference to the snapshot once the
                // call ends.
                m_copyForUndo = null;
            } catch (CACheException cre) {
                m_log.error("actionPerformed() --> Caught an exception trying to recover from failed action: ", cre);
                cre.showErrorModal(Workspace.getInstance().getMainFrame());
            }
        }
        m_log.trace("actionPerformed() --> End");
    }    

    
    /**
     * Select the residues of the second sequence to match the selection of the master sequence
     */
    private void matchSelection(SequenceInterface masterSeq,SequenceInterface newSelectionSeq) {
        int numMasterResidues = masterSeq.size();
        int numTargetResidues = newSelectionSeq.size();
        ChemicalSample newSelectionChemicalSample = newSelectionSeq.getChemicalSample();
        Groups newSelectionGroups = newSelectionChemicalSample.getGroups();  
        // A target with no residues gets no change at all, not even emptySelection or a table
        // refresh.
        if (numTargetResidues > 0) {
            // Clearing first ensures that target residues beyond the shorter length end up
            // unselected.
            newSelectionChemicalSample.emptySelection();
            if (numMasterResidues > 0) {
                // Only positions that exist in both sequences are compared; for example, a
                // 10-residue master and a 7-residue target give a limit of 7, covering positions 0
                // to 6.
                int limit = ((numMasterResidues < numTargetResidues) ? numMasterResidues : numTargetResidues);
                for (int j = 0; j < limit; j++) {
                    Residue masterRes = masterSeq.get(j);
                    Residue newSelectionRes = newSelectionSeq.get(j);
                    PartRef newSelectionPartRef = newSelectionRes.getGroupPartRef();
                    // A residue without a group part ref skips group selection but still receives
                    // the master's state at the end of the loop.
                    if(newSelectionPartRef != null) {
                        // Refreshed so the state read on the next line reflects the master's
                        // current selection.
                        masterRes.refreshSelectionState();
                        // A master position marked "-" or "*" unselects the target group even when
                        // the master residue itself is selected.
                        if((masterRes.getselectionState() == 0) || masterRes.getAACode().equals("-") || 
                                       masterRes.getAACode().equals("*")) {
                            newSelectionGroups.unSelectObjectsInGroup(newSelectionPartRef,SelFlag.USELECT,SelFlag.USELECT);
                        } else {
                            newSelectionGroups.selectObjectsInGroup(newSelectionPartRef,SelFlag.USELECT,SelFlag.USELECT);
                            // After the objects are selected, the group itself is marked selected
                            // if all of its atoms now are.
                            newSelectionGroups.selectGroupIfAllAtomsSelected(newSelectionPartRef,SelFlag.USELECT,SelFlag.USELECT);
                        }
                    }
                    // The master's state is copied as-is, whichever branch ran above.
                    newSelectionRes.setSelectionState(masterRes.getselectionState());
                }
            }
            // Fired once, after the loop, so that table listeners are notified of all the
            // per-residue changes together.
            newSelectionChemicalSample.fireAllTablesDataChanged();
        }
    }
}

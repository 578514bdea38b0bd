/*
 * Inverts the chirality of the chemical sample through ChiralEngine, asking for confirmation first
 * when many atoms are selected. The whole sample is copied before the change and registered as one
 * undoable edit. The undo, redo, canUndo and canRedo members here only log or return true.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.chemistry.ChiralEngine;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class W3DEditInvertChiralityAction extends WorkspaceUndoableAction {

    private static Logger m_log = LogManager.getLogger(W3DEditInvertChiralityAction.class);

    /**
     * the copy of the chemical sample made for undo
     */

    private ChemicalSample m_copyForUndo;

    public W3DEditInvertChiralityAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey, char accelerator) {
        super(parentWindow, labelKey, tooltipKey, accelerator);
        this.setDisableWhenLocked(true);
    }

    @Override
    public void destroy() {
        m_copyForUndo = null;
        super.destroyCACheAction();
    }

    @Override
    protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager caCacheUndoManagerCopy) throws Exception {
        // This return comes before the wait cursor is set, so a locked sample leaves the cursor
        // untouched.
        if (chemicalSample.isWriteLocked()) {
            return;
        }
        Util.setWaitCursor(m_parentWindow, true);

        // YES_OPTION and OK_OPTION share the same value in JOptionPane. With 50 or fewer selected
        // atoms no dialog appears and the check below passes; with 51 the dialog decides, and
        // Cancel or closing it skips the edit.
        int choice = JOptionPane.YES_OPTION; // suppress warning by default

        // ask for confirmation when many atoms are selected
        if (chemicalSample.getSelectedAtomCount() > 50)
            choice = JOptionPane.showConfirmDialog(m_parentWindow, ResourceManager.getResource("INVERT_CHIRALITY_WARNING"), ResourceManager.getResource("INVERT_CHIRALITY_WARNING_TITLE"), JOptionPane.OK_CANCEL_OPTION);

        if (choice == JOptionPane.OK_OPTION) {
            // Undo Action...
            m_copyForUndo = CACheUndoManager.copyAll(chemicalSample);

            ChiralEngine chiralEngine = new ChiralEngine(chemicalSample);
            chiralEngine.invertChirality();
            // This runs after the inversion, so the chiral centers are derived from the inverted
            // sample.
            chiralEngine.chiralCenters();

            // The label cache is dropped before the change event, so the refresh that the event
            // triggers does not show labels from before the inversion.
            chemicalSample.getAtomViewTable().destroyLabelCache();
            chemicalSample.fireAllTablesDataChanged();

            caCacheUndoManagerCopy.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(), m_chemicalSampleWindow)));
        }
        Util.setWaitCursor(m_parentWindow, false);

    }

    public boolean canUndo() {
        return true; // we do not yet handle this
    }

    public void undo() {
        m_log.trace("undo() --> Start");
        m_log.trace("undo() --> End");
    }

    public boolean canRedo() {
        return true; // we do not yet handle this
    }

    public void redo() {
        m_log.trace("redo() --> Start");
        m_log.trace("redo() --> End");
    }

}

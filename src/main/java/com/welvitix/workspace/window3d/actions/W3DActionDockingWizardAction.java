/*
 * Runs the docking wizard on the current sample as one undoable step. performAction skips
 * write-locked samples and offers to save a modified sample first, keeping its atom selection. It
 * then snapshots the sample, stores the event, sample and undo manager in fields, and opens the
 * wizard. A window listener then restores the snapshot if the wizard was cancelled or registers it
 * as an undo edit if it finished, and clears the wait cursor set before the wizard opened. When
 * the wizard reports a reloaded sample, undo history is discarded.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.Document;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.CACheRedoAction;
import com.welvitix.workspace.actions.CACheUndoAction;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.dialog.DockingWizardDialog;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class W3DActionDockingWizardAction extends WorkspaceUndoableAction {
    private static final long serialVersionUID = 1L;

    private static Logger m_log = LogManager.getLogger(W3DActionDockingWizardAction.class);

    public W3DActionDockingWizardAction(final WorkspaceMainFrame parentWindow, final String labelKey, final String tooltipKey) {
        super(parentWindow, labelKey, tooltipKey);
    }

    /**
     * This field and the four below carry state from performAction to the windowClosed callback,
     * and each run of the action overwrites them.
     */
    public ChemicalSample chemicalSample;

    private ChemicalSample copyForUndo;
    private CACheUndoManager undoManager;
    private ActionEvent actionEvent;
    private DockingWizardDialog wizardDialog;

    @Override
    protected void performAction(final ActionEvent e, final ChemicalSample cs, final CACheUndoManager um) throws Exception {

        if (cs.isWriteLocked()) {
            return;
        }

        // Preserve atom selection in case sample is saved
        final PartRef[] selectedAtoms = cs.getSelectedAtoms().toArray();

        // Declining to save, a save that returns false, or an IOException (logged) ends the action
        // with the sample unchanged and no wait cursor set.
        if (cs.isModified()) {
            final Document document = Workspace.getInstance().getActiveDocument();
            final int choice = JOptionPane.showConfirmDialog(m_parentWindow, "Chemical sample is modified. Would you like to save it now and proceed?",
                    "Prepare receptor for docking", JOptionPane.OK_CANCEL_OPTION);
            if (choice != JOptionPane.OK_OPTION) {
                return;
            }

            try {
                final boolean savedOK = document.save();
                if (!savedOK) {
                    return;
                }
            } catch (final IOException ioe) {
                m_log.error("Failed to save sample", ioe);
                return;
            }
        }

        // Restore sample selection
        cs.clearAllSelectionFlag(SelFlag.USELECT);
        cs.selectPartRefs(selectedAtoms);

        Util.setWaitCursor(m_parentWindow, true);
        // The snapshot is taken after any save, so both cancel and undo return to the saved state.
        copyForUndo = CACheUndoManager.copyAll(cs);

        actionEvent = e;
        chemicalSample = cs;
        undoManager = um;

        wizardDialog = new DockingWizardDialog(m_chemicalSampleWindow, chemicalSample);

        wizardDialog.setLocationRelativeTo(m_parentWindow);
        wizardDialog.setVisible(true);

        // The label is read here because getLabel inside the anonymous adapter would not resolve
        // to this action's label.
        final String label = super.getLabel();
        wizardDialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(final WindowEvent e) {
                if (wizardDialog.wasCancelled()) {
                    // Wizard was cancelled - undo any changes to the sample
                    m_chemicalSampleWindow.getDocument().undoChemicalSample(copyForUndo);
                    m_chemicalSampleWindow.updateStatusLine();
                    // chemicalSample is re-read from the document after undoChemicalSample, so
                    // later calls act on the sample the document now holds.
                    chemicalSample = m_chemicalSampleWindow.getDocument().getChemicalSample();
                    chemicalSample.fireAllTablesDataChanged();
                    if (wizardDialog.isSampleReloaded()) {

                        // Save the restored sample without valence warnings
                        try {
                            // The suppress-valence-warning preference is switched on only if it
                            // was off, and the finally block switches it back only in that case. A
                            // user who already suppressed the warning keeps that setting even if
                            // save throws.
                            final boolean ignoreValenceWarnings = WELVITIXPreferences.isDontShowSaveWarnOnUnsatisfiedValence();
                            if (!ignoreValenceWarnings) {
                                WELVITIXPreferences.setDontShowSaveWarnOnUnsatisfiedValence(true);
                            }
                            try {
                                m_chemicalSampleWindow.getDocument().save();
                            } finally {
                                if (!ignoreValenceWarnings) {
                                    WELVITIXPreferences.setDontShowSaveWarnOnUnsatisfiedValence(false);
                                }
                            }
                        } catch (final IOException ioe) {
                            m_log.error("Failed to save sample", ioe);
                        }

                        // After a reload, undo history is emptied and the undo and redo actions
                        // refresh their enabled state to match.
                        undoManager.discardAllEdits();
                        CACheUndoAction.getInstance().updateEnabled();
                        CACheRedoAction.getInstance().updateEnabled();
                    }
                } else {
                    m_chemicalSampleWindow.updateStatusLine();
                    chemicalSample.fireAllTablesDataChanged();
                    if (wizardDialog.isSampleReloaded()) {
                        undoManager.discardAllEdits();
                        CACheUndoAction.getInstance().updateEnabled();
                        CACheRedoAction.getInstance().updateEnabled();
                        // After a reload the snapshot is flagged modified, so undoing back to it
                        // leaves the document marked as changed. The edit is then registered with
                        // the original event source.
                        copyForUndo.setIsModified(true);
                    }
                    undoManager.undoableEditHappened(
                            new UndoableEditEvent(actionEvent.getSource(), new WorkspaceUndoableEdit(copyForUndo, label, m_chemicalSampleWindow)));
                }
                // The wait cursor set before the wizard opened is cleared on both the cancel and
                // finish paths.
                Util.setWaitCursor(m_parentWindow, false);
            }
        });

    }
}

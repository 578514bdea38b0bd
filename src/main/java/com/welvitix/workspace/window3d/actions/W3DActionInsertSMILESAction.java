/*
 * Asks for a SMILES string, converts it with RDKit to a full 3D structure and inserts it into the
 * active chemical sample window's document as one undoable edit. It does nothing, silently, when
 * the sample is write-locked or the active child window is not a ChemicalSampleChildWindow.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.dataio.RDKitToolkit;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SuppressWarnings("serial")
public class W3DActionInsertSMILESAction extends WorkspaceUndoableAction {

    public W3DActionInsertSMILESAction(final WorkspaceMainFrame parentWindow, final String labelKey, final String iconName, final String iconPressedName,
            final String tooltipKey) {
        super(parentWindow, labelKey, iconName, iconPressedName, tooltipKey);
        setDisableWhenLocked(true);
    }

    private static Logger log = LogManager.getLogger(W3DActionInsertSMILESAction.class);

    @Override
    protected void performAction(final ActionEvent e, final ChemicalSample chemicalSample, final CACheUndoManager um) throws Exception {

        if (chemicalSample.isWriteLocked()) {
            return;
        }

        final MDIChildWindow activeWindow = m_parentWindow.getActiveChildWindow();

        if (activeWindow != null && activeWindow instanceof ChemicalSampleChildWindow) {

            String smiles = JOptionPane.showInputDialog(activeWindow, ResourceManager.getString("SMILES_IMPORT_SPECIFY"));

            // A cancelled prompt (null) or blank input does nothing; otherwise surrounding
            // whitespace is trimmed, e.g. "  CCO " becomes "CCO".
            if (smiles != null && smiles.trim().length() > 0) {
                smiles = smiles.trim();

                try {
                    final RDKitToolkit.Result result = RDKitToolkit.smilesToMOL(smiles, RDKitToolkit.ThreeD.FULL);
                    // A result can carry a MOL and a non-OK status together, so the structure is
                    // inserted whenever a MOL exists and the status message is shown afterward.
                    if (result.getMOL() != null) {
                        final ChemicalSample convertedSMILES = RDKitToolkit.molToChemicalSample(result.getMOL());

                        // The snapshot is taken only once a MOL exists, so a conversion that
                        // yields nothing adds no undo edit.
                        m_copyForUndo = CACheUndoManager.copyAll(chemicalSample);

                        m_chemicalSampleWindow.getDocument().insertChemicalSample(convertedSMILES, new double[3]);

                        um.undoableEditHappened(
                                new UndoableEditEvent(e.getSource(), new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(), m_chemicalSampleWindow)));
                    }
                    // The message is built from the trimmed SMILES, so the user sees the exact
                    // string that was converted.
                    if (result.getStatus() != RDKitToolkit.Status.OK) {

                        JOptionPane.showMessageDialog(activeWindow, result.getStatus().getMessage(smiles), getLabel(), JOptionPane.INFORMATION_MESSAGE);

                    }

                } catch (final Exception ex) {
                    // Any exception from conversion or insertion is logged and its message shown;
                    // the sample is not otherwise rolled back here.
                    log.error("SMILES conversion failed", ex);
                    final String message = ResourceManager.getMessage("SMILES_IMPORT_EXCEPTION", ex.getMessage());
                    JOptionPane.showMessageDialog(activeWindow, message, getLabel(), JOptionPane.INFORMATION_MESSAGE);
                }
            }
        }
    }

}

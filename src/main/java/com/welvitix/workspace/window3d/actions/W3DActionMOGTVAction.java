/*
 * Marks the single selected atom of the active 3D window's sample as either the 000 point or Tv,
 * chosen by the Target given at construction, through MOGTranslationVector. It checks the window
 * type, snapshots the sample and requires exactly one selected atom. For Tv it also rejects an
 * atom already marked Tv or a selection the tool finds unsuitable. Only when a mark is made is the
 * sample flagged modified, its view caches cleared, the view repainted and the snapshot registered
 * as an undo edit.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.framework.mdi.Window;
import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MOGTranslationVector;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.dialog.MessageDialog;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

public class W3DActionMOGTVAction extends WorkspaceUndoableAction {
    private static final long serialVersionUID = 1L;

    /**
     * Each action instance is fixed to one Target, which decides whether selectAs000 or selectAsTv
     * runs.
     */
    public static enum Target {
        _000, Tv
    }

    public W3DActionMOGTVAction(final WorkspaceMainFrame parentWindow, final String labelKey, final String tooltipKey, final Target target) {
        super(parentWindow, labelKey, tooltipKey);
        this.target = target;
    }

    private Target target;

    @Override
    protected void performAction(final ActionEvent e, final ChemicalSample chemicalSample, final CACheUndoManager um) throws Exception {

        final JFrame owner = Workspace.getInstance().getFrame();

        Window activeWindow = Workspace.getInstance().getActiveView().getWindow();
        if (!(activeWindow instanceof Workspace3DChildWindow)) {
            JOptionPane.showMessageDialog(owner, "Internal error: unexpected active window class:\n" + activeWindow.getClass().getName(), getLabel(),
                    JOptionPane.INFORMATION_MESSAGE);

            return;
        }
        final Workspace3DChildWindow ownerWindow = (Workspace3DChildWindow) activeWindow;

        ChemicalSample copyForUndo = null;
        // The snapshot is taken before any check, so on a rejected selection it is simply dropped.
        copyForUndo = CACheUndoManager.copyAll(chemicalSample);
        // The tool edits the sample, so keep a copy to allow undo

        final MOGTranslationVector tvTool = new MOGTranslationVector(chemicalSample, ownerWindow.getWindowPartRef());

        // Zero or several selected atoms, e.g. 2, get the MOG_TV_SELECT_SINGLE message and no
        // change.
        if (tvTool.getSelectedAtomCount() != 1) {
            JOptionPane.showMessageDialog(owner, ResourceManager.getResource("MOG_TV_SELECT_SINGLE"), getLabel(), JOptionPane.INFORMATION_MESSAGE);

        } else {
            // updated stays false on every rejection path, so those paths set no modified flag, do
            // no repaint and add no undo edit.
            boolean updated = false;
            if (target == Target._000) {
                tvTool.selectAs000();
                updated = true;
            } else if (target == Target.Tv) {
                // The already-Tv check comes first, so an atom that is already Tv gets that
                // message even if it would also fail the suitability test.
                if (tvTool.isTvSelected()) {
                    JOptionPane.showMessageDialog(owner, ResourceManager.getResource("MOG_TV_TV_SELECTED"), getLabel(), JOptionPane.INFORMATION_MESSAGE);
                } else if (!tvTool.isSelectionSuitableForTv()) {
                    JOptionPane.showMessageDialog(owner, ResourceManager.getResource("MOG_TV_TV_INVALID"), getLabel(), JOptionPane.INFORMATION_MESSAGE);
                } else {
                    tvTool.selectAsTv();
                    updated = true;
                }
            }
            if (updated) {
                chemicalSample.setIsModified(true);
                final ViewSettings vset = chemicalSample.getViewSettings(ownerWindow.getWindowPartRef());
                vset.clearCaches();
                ownerWindow.getView().repaint();
                // activeWindow is the same object as ownerWindow, cast here to the type the undo
                // edit takes.
                um.undoableEditHappened(
                        new UndoableEditEvent(true, new WorkspaceUndoableEdit(copyForUndo, getLabel(), (ChemicalSampleChildWindow) activeWindow)));

                // The 000 info message appears only after the edit is registered, and only for
                // that target.
                if (target == Target._000) {
                    MessageDialog.showMessage(owner, getLabel(), ResourceManager.getResource("MOG_TV_000_INFO"), "ACTION_MOG_TV_000",
                            JOptionPane.INFORMATION_MESSAGE);
                }
            }

        }

    }
}

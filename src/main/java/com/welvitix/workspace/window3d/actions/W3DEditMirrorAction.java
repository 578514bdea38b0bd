package com.welvitix.workspace.window3d.actions;

import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p> Provides four options for geometry mirror action </p> <p> 1. Select a plane (should highlight
 * plane selection also the corresponding checkbox in View/Crosshair<br> 2. Use the center of the
 * x-axis<br> 3. use the center of the y-axis<br> 4. Use the center of the z-axis</p> <p> Mirror
 * operation acts on geometry</p>
 *
 */

public class W3DEditMirrorAction extends WorkspaceUndoableAction {

    private static Logger m_log = LogManager.getLogger(W3DEditMirrorAction.class);

    /**
     * the copy of the chemical sample made for undo
     */

    private ChemicalSample m_copyForUndo;

    /**
     * <p> Class constructor. </p> <p> parentWindow  -  reference to the main Workspace GUI window.
     * tooltipKey - key to a property string that will be displayed in the GUI when the user hovers
     * the mouse over the Action. accelerator  -  keyboard shortcut that can be used to trigger this
     * command in the GUI.</p>
     *
     * @param parentWindow the parent window
     * @param labelKey     the label key
     * @param tooltipKey   the tooltip key
     * @param accelerator  the accelerator
     */

    public W3DEditMirrorAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey, char accelerator) {
        // The caller supplies the label, tooltip and accelerator.
        super(parentWindow, labelKey, tooltipKey, accelerator);
        // Mirroring moves atoms, so the action is disabled while the sample is locked.
        this.setDisableWhenLocked(true);
    }

    @Override
    public void destroy() {
        // Releases the last undo copy so the sample snapshot is not held after the action is
        // destroyed.
        m_copyForUndo = null;
        super.destroyCACheAction();
    }

    /**
     * <p> Implements abstract method in WorkspaceUndoableAction. </p> order of operations: 1.
     * Make a full (non-selection) copy of the sample for an undo object. 2. Call
     * ChemicalSample.mirrorGeometry 3. On success repaint window and register undo event, otherwise
     * report locked atoms.
     *
     * @see Workspace#getMainFrame()
     *
     * @param e                      the event triggering the action.
     * @param chemicalSample         reference to the ChemicalSample object being manipulated.
     * @param caCacheUndoManagerCopy reference to a data structure supporting undo/redo.
     * @throws Exception the exception
     */

    @Override
    protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager caCacheUndoManagerCopy) throws Exception {
        // The wait cursor is set before the copy and reset after both branches.
        Util.setWaitCursor(m_parentWindow, true);

        // Make a full copy of the entire sample for an undo object.
        m_copyForUndo = CACheUndoManager.copyAll(chemicalSample);

        // Call ChemicalSample.mirrorGeometry
        if (chemicalSample.mirrorGeometry(m_chemicalSampleWindow.getWindowPartRef())) {
            // Reached only when mirrorGeometry returns true. Coordinates changed, so the vertex
            // and visibility caches must be rebuilt.
            chemicalSample.setNeedsNewVerticesAndVisibleCaches(true);
            // Marks the sample modified with the SAMPLE_MODIFIED reason.
            chemicalSample.setIsModified(true, "SAMPLE_MODIFIED");
            // Only 3D child windows are recentered on the mirrored geometry.
            if (m_chemicalSampleWindow instanceof Workspace3DChildWindow) {
                Workspace3DChildWindow workspace3DWindow = (Workspace3DChildWindow) m_chemicalSampleWindow;
                workspace3DWindow.centerInWindow();
            }

            // Register undo event.
            caCacheUndoManagerCopy.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(), m_chemicalSampleWindow)));
        }
        else {
            // A false result from mirrorGeometry is reported as locked atoms. The undo copy taken
            // above is not registered, so the undo history stays unchanged.
            JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("CANNOT_MOVE_LOCKED_ATOMS"), ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
        }

        // Runs on both the success and the locked-atoms branch.
        Util.setWaitCursor(m_parentWindow, false);

    }

    public boolean canUndo() {
        // TODO The way to check it is that get removedKeys list and if it is empty - do not reset atoms. We need this mechanism to work also for add/remove operations also
        return true;
    }

    public void undo() {
        if (m_log.isTraceEnabled()) {
            m_log.trace("undo() --> Start");
        }
        if (m_log.isTraceEnabled()) {
            m_log.trace("undo() --> End");
        }
    }

    public boolean canRedo() {
        return true;
    }

    public void redo() {
        if (m_log.isTraceEnabled()) {
            m_log.trace("redo() --> Start");
        }
        if (m_log.isTraceEnabled()) {
            m_log.trace("redo() --> End");
        }
    }
}

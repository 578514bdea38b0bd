package com.welvitix.workspace.window3d.actions;

import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.event.UndoableEditEvent;

/**
 * Action to handle copying current atom selection in the current window, then pasting it near the
 * center of the window's viewport.
 *
 */

public class W3DEditDuplicateAction extends WorkspaceUndoableAction {

    /**
     * the copy of the chemical sample made for undo
     */

    private ChemicalSample m_copyForUndo;

    /**
     * <p> Class constructor. </p>
     * <p>
     * parentWindow  -  reference to the main Workspace GUI window. tooltipKey - key to a property
     * string that will be displayed in the GUI when the user hovers the mouse over the Action.
     * accelerator  -  keyboard shortcut that can be used to trigger this command in the GUI.
     *
     * @param parentWindow the parent window
     * @param labelKey     the label key
     * @param tooltipKey   the tooltip key
     * @param accelerator  the accelerator
     */

    public W3DEditDuplicateAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey, char accelerator) {
        // The caller supplies the label, tooltip and accelerator.
        super(parentWindow, labelKey, tooltipKey, accelerator);
        // Duplicating adds atoms, so the action is disabled while the sample is locked.
        this.setDisableWhenLocked(true);
    }

    /**
     * <p>  Copies the current selection, pastes it into the current 3D window, then centers the
     * newly pasted coordinates in that window's viewport. </p> Implements abstract method in
     * WorkspaceUndoableAction. <p> Order of operations (lines in method slightly different): 1.
     * check - are there atoms displayed? 2. Make a full copy of the sample for an undo object. 3.
     * create a selection subobject from the sample. 4. Get the center of the viewport in the window
     * that has focus. 5. Convert the screen coordinates to space-fixed world coordinates using the
     * existing view settings of the window. 6. the coordinates of the center of the selected set of
     * atoms in the ChemicalSample. 7. translation vector =  (viewport center)  -  (center of the
     * selected atoms) 8. paste the selection into the existing sample, with the offset move vector.
     * 9. mark table caches for refresh. 10. make small translational adjustment in GIF files. (to
     * be implemented) 11. Register undo event.
     *
     * @param e                      the event triggering the action.
     * @param chemicalSample         reference to the ChemicalSample object being manipulated.
     * @param caCacheUndoManagerCopy reference to a data structure supporting undo/redo.
     * @throws Exception the exception
     */

    @Override
    protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager caCacheUndoManagerCopy) throws Exception {
        // The wait cursor is set before the empty check, so the reset further down runs whether or
        // not anything was pasted.
        Util.setWaitCursor(m_parentWindow, true);

        // 1. check - are there atoms displayed?
        if (chemicalSample.getAtomsTable().size() > 0) {

            // 2. Make a full copy of the sample for an undo object.
            m_copyForUndo = CACheUndoManager.copyAll(chemicalSample);

            // 3. create a selection subobject from the sample.
            ChemicalSample selectionForDuplication = chemicalSample.copy(m_chemicalSampleWindow.getWindowPartRef(), SelFlag.USELECT);
            // Tags the copied selection with the source window's part ref. This is the same window
            // part ref that paste receives below.
            selectionForDuplication.setClipWindowPartRef(m_chemicalSampleWindow.getWindowPartRef());

            // 4. Get the center of the viewport in the window that has focus.
            Point screenCenter = new Point(m_chemicalSampleWindow.getWidth() / 2, m_chemicalSampleWindow.getHeight() / 2);

            // 5. Convert the screen coordinates to space-fixed world coordinates using the
            // existing view settings of the window.
            ViewSettings targetViewSettings = chemicalSample.getViewSettings(m_chemicalSampleWindow.getWindowPartRef());

            // The Point is built from getWidth()/2 and getHeight()/2, so a 801 x 600 window gives
            // (400, 300). AWT style means y grows downward from the top edge, as in that Point.
            // The result is then differenced with the selection center. For example, a viewport
            // center at (5, 0, 0) and a selection center at (1, 2, 0) give an offset of (4, -2,
            // 0), which moves the copy's center onto the viewport center.
            double[] screenCenterCartCoords = targetViewSettings.getWorldCoordinatesFromPoint(screenCenter, ViewSettings.ScreenYStyle.AWT);

            // 6. the coordinates of the center of the selected set of atoms in the ChemicalSample.

            double[] clipCenterCartCoords = chemicalSample.getCenterOfSelectedAtoms();

            // 7. translation vector = (viewport center) - (center of the selected atoms)

            double offset[] = new double[]{screenCenterCartCoords[0] - clipCenterCartCoords[0], screenCenterCartCoords[1] - clipCenterCartCoords[1], screenCenterCartCoords[2] - clipCenterCartCoords[2]};

            // 8. paste the selection into the existing sample, with the offset move vector
            chemicalSample.paste(m_chemicalSampleWindow.getWindowPartRef(), selectionForDuplication, offset); // this should account for all offset

            // 9. mark table caches for refresh
            chemicalSample.setNeedsNewVerticesAndVisibleCaches(true);
            // New atoms change the vertex and visibility data, so the caches are flagged before
            // the sample is marked modified.
            chemicalSample.setIsModified(true, "SAMPLE_MODIFIED");
            // Only 3D child windows are recentered; other window kinds keep their current view.
            if (m_chemicalSampleWindow instanceof Workspace3DChildWindow) {
                Workspace3DChildWindow workspace3DWindow = (Workspace3DChildWindow) m_chemicalSampleWindow;
                workspace3DWindow.centerInWindow();
            }
            // 10. TODO: make small translational adjustment in GIF files.

            // 11. Register undo event.
            caCacheUndoManagerCopy.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(), m_chemicalSampleWindow)));

        }
        // Runs on both paths, including an empty atoms table.
        Util.setWaitCursor(m_parentWindow, false);
        // The status line is refreshed even when nothing was duplicated.
        m_chemicalSampleWindow.updateStatusLine();


    }


}

/*
 * Lets the user change a dihedral angle in the workbook window's chemical sample through
 * AdjustDihedralDialog, and records the result as one undoable step. actionPerformed first
 * measures the dihedral and returns at once if there is nothing to measure. If there is a
 * dihedral, it snapshots the sample before showing the dialog on the live sample. On cancel the
 * window is given the snapshot back; otherwise the snapshot goes into a WorkspaceUndoableEdit
 * posted to the workspace undo manager. The snapshot field lasts only for one call, and errors are
 * logged and shown modally.
 */
package com.welvitix.workspace.workbook.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.dialog.AdjustDihedralDialog;
import com.welvitix.workspace.dialog.AdjustGeometry;
import com.welvitix.workspace.workbook.WorkbookWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBAdjustDihedralAngleAction extends UndoableCACheAction
{
    //
    // Private Members
    //
    private static Logger m_log = LogManager.getLogger(WBAdjustDihedralAngleAction.class);
    private WorkbookWindow  m_parentWindow;
    /**
     * Set to a full copy of the sample at the start of each adjustment and nulled in the finally
     * block, so it is non-null only during actionPerformed.
     */
    private ChemicalSample  m_copyForUndo; // Used for undo operation

    /**
     * WBAdjustDihedralAngleAction -- Constructor
     * 
     * @param parentWindow
     * @param labelKey
     * @param tooltipKey
     */
    public WBAdjustDihedralAngleAction(WorkbookWindow parentWindow, String labelKey, String tooltipKey)
    {
        super(labelKey, tooltipKey);
        m_parentWindow = parentWindow;
        setDisableWhenLocked(true);
    }

    /**
     * destroy
     */
    public void destroy()
    {
        // Releases the references; after this, invoking the action would dereference a null
        // window.
        m_parentWindow = null;
        m_copyForUndo = null;
    }

    /**
     * actionPerformed
     */
    public void actionPerformed(ActionEvent e)
    {
        m_log.trace("actionPerformed() --> Start");

        // Get objects that we need
        CACheUndoManager um = Workspace.getInstance().getUndoManager();

        //
        // Make sure we have a dihedral to adjust
        //
        try
        {
            // Get the current sample
            ChemicalSample chemicalSample = m_parentWindow.getChemicalSample();

            // measureDihedral is used only as a guard here: the measured value is not passed on,
            // and a null result means there is no dihedral to adjust.
            Double angle = chemicalSample.measureDihedral();

            if (angle == null)
            {
                // The finally block still clears the field on this path, but the End trace below
                // is not written.
                return;
            }

            // Create a copy for undo opertion
            //
            m_copyForUndo = CACheUndoManager.copyAll(chemicalSample);

            // Display dialog to adjust the dihedral angle
            //
            AdjustGeometry dialog = new AdjustDihedralDialog(m_parentWindow, chemicalSample);
            dialog.setLocationRelativeTo(m_parentWindow);
            // The code depends on setVisible returning only after the dialog is closed, since the
            // cancelled flag is read immediately afterwards.
            dialog.setVisible(true);

            // The action was cancelled
            if (dialog.isCancelled())
            {
                // Restoring the snapshot rolls back anything the dialog changed in the sample, so
                // a cancelled adjustment records no undo entry.
                m_parentWindow.undoChemicalSample(m_copyForUndo);
                m_parentWindow.updateStatusLine();
            }
            else
            {
                // Create an undoable action

                // Notify recipients that an event has happened that can be undone
                UndoableEditEvent undoableEditEvent = new UndoableEditEvent(e.getSource(),
                        new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(), m_parentWindow));
                // The undo manager receives the pre-change copy, labelled with this action's
                // label, so undo can put back the dihedral from before the dialog.
                um.undoableEditHappened(undoableEditEvent);
            }
        }
        catch (CACheException cre)
        {
            // Because CACheException is caught before Exception, it goes to its own modal display
            // instead of the generic message box.
            m_log.error("actionPerformed() --> Caught an exception: ", cre);
            cre.showErrorModal(Workspace.getInstance().getMainFrame());
        }
        catch (Exception cee)
        {
            m_log.error("actionPerformed() --> Caught an exception: ", cee);
            // For any other exception only its message is shown, under the localized error title.
            JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), cee.getMessage(),
                    ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
        }
        finally
        {
            // Clearing the field runs on every exit, including the early return and exception
            // paths.
            try
            {
                // Remove references
                m_copyForUndo = null;
            }
            catch (CACheException cre)
            {
                m_log.error("actionPerformed() --> Caught an exception trying to recover from failed action: ", cre);
                cre.showErrorModal(Workspace.getInstance().getMainFrame());
            }
        }

        m_log.trace("actionPerformed() --> End");
    }

}

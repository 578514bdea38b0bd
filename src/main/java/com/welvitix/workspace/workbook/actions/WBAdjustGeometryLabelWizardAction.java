/*
 * Runs the geometry label wizard for the workbook window's chemical sample and, unless the user
 * cancels, generates dihedral search labels from the wizard's parameters as one undoable step.
 * actionPerformed snapshots the sample before opening the wizard. After a confirmed wizard it
 * generates the labels, refreshes the sample's tables and the window's table, and posts a
 * WorkspaceUndoableEdit holding the snapshot to the workspace undo manager. On cancel nothing is
 * restored or posted, and in every case the snapshot field is cleared in finally. Errors are
 * logged and shown in a modal box.
 */
package com.welvitix.workspace.workbook.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SearchParams;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.dialog.GeometryLabelWizard;
import com.welvitix.workspace.workbook.WorkbookWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBAdjustGeometryLabelWizardAction extends UndoableCACheAction
{
    //
    // Private Members
    //
    private static Logger m_log = LogManager.getLogger(WBAdjustGeometryLabelWizardAction.class);
    private WorkbookWindow  m_parentWindow;
    /**
     * Pre-wizard copy of the sample, only non-null while actionPerformed runs; it becomes the
     * state an undo returns to.
     */
    private ChemicalSample  m_copyForUndo; // Used for undo operation

    /**
     * WBAdjustGeometryLabelWizardAction -- Constructor
     * 
     * @param parentWindow
     * @param labelKey
     * @param tooltipKey
     */
    public WBAdjustGeometryLabelWizardAction(WorkbookWindow parentWindow, String labelKey, String tooltipKey)
    {
        super(labelKey, tooltipKey);
        m_parentWindow = parentWindow;
        // Marks this action, like the other sample-changing adjust actions, to be disabled when
        // locked.
        setDisableWhenLocked(true);
    }

    /**
     * destroy
     */
    public void destroy()
    {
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

        // Create a copy for undo operation
        //
        try
        {
            // Get the current sample
            ChemicalSample chemicalSample = m_parentWindow.getChemicalSample();
            // The snapshot is taken even when the wizard ends up cancelled; in that case it is
            // simply dropped in finally.
            m_copyForUndo = CACheUndoManager.copyAll(chemicalSample);
            // Only the window is passed to the wizard, so the cancel path below does not restore
            // the sample, unlike the adjust dialogs, which are handed the sample itself.
            GeometryLabelWizard dialog = new GeometryLabelWizard(m_parentWindow);
            dialog.setLocationRelativeTo(m_parentWindow);
            // The code reads isCancelled and getSearchParams right after this call, so it relies
            // on setVisible returning only once the wizard has closed.
            dialog.setVisible(true);

            // The action was not cancelled
            if (!(dialog.isCancelled()))
            {
                // Generate dihedral search labels from the wizard's parameters
                SearchParams[] searchParams = dialog.getSearchParams();
                // The sample is changed here, after the snapshot, so the undo edit holds the state
                // from before the labels existed.
                chemicalSample.generateDihedralSearchLabels(searchParams, true);
                // Both the sample's table listeners and the window's table are refreshed so the
                // new labels become visible.
                chemicalSample.fireAllTablesDataChanged();
                m_parentWindow.refreshTable();

                // Create an undoable action

                // Notify recipients that an event has happened that can be undone
                UndoableEditEvent undoableEditEvent = new UndoableEditEvent(e.getSource(),
                        new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(), m_parentWindow));
                // Posted only after generation and refresh succeed; an exception in those steps
                // skips this, so no undo entry is added.
                um.undoableEditHappened(undoableEditEvent);
            }
        }
        catch (CACheException cre)
        {
            m_log.error("actionPerformed() --> Caught an exception: ", cre);
            // CACheException gets its own modal display and must be caught before Exception to
            // reach this handler.
            cre.showErrorModal(Workspace.getInstance().getMainFrame());
        }
        catch (Exception cee)
        {
            m_log.error("actionPerformed() --> Caught an exception: ", cee);
            // Any other exception is reported by its message under the localized error title.
            JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), cee.getMessage(),
                    ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
        }
        finally
        {
            // Clears the snapshot on the confirmed, cancelled and exception paths alike.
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

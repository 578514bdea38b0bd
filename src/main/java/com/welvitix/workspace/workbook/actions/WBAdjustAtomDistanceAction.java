/*
 * Lets the user change the distance between two atoms in the workbook window's chemical sample
 * through a dialog, and records the change as one undoable step. actionPerformed snapshots the
 * whole sample with CACheUndoManager.copyAll before opening AdjustDistanceDialog on the live
 * sample. If the dialog is cancelled, the snapshot is handed back to the window. Otherwise the
 * snapshot is wrapped in a WorkspaceUndoableEdit and passed to the workspace undo manager. The
 * snapshot is held in a field only for the span of one call and is cleared in the finally block,
 * and failures are logged and shown to the user instead of being thrown.
 */
package com.welvitix.workspace.workbook.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.dialog.AdjustDistanceDialog;
import com.welvitix.workspace.dialog.AdjustGeometry;
import com.welvitix.workspace.workbook.WorkbookWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBAdjustAtomDistanceAction extends UndoableCACheAction
{
    //
    // Private Members
    //
    private static Logger m_log = LogManager.getLogger(WBAdjustAtomDistanceAction.class);
    private WorkbookWindow  m_parentWindow;
    /**
     * Pre-change snapshot of the sample; assigned near the start of each actionPerformed call and
     * nulled in its finally, so outside a call it is null.
     */
    private ChemicalSample  m_copyForUndo; // Used for undo operation

    /**
     * WBAdjustAtomDistanceAction -- Constructor
     * 
     * @param parentWindow
     * @param labelKey
     * @param tooltipKey
     */
    public WBAdjustAtomDistanceAction(WorkbookWindow parentWindow, String labelKey, String tooltipKey)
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
        // Releases the window and any snapshot; actionPerformed dereferences m_parentWindow, so it
        // must not run after destroy.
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

            // Create a copy for undo opertion
            //
            m_copyForUndo = CACheUndoManager.copyAll(chemicalSample);

            // Display dialog to adjust the distance between two atoms
            //
            AdjustGeometry dialog = new AdjustDistanceDialog(m_parentWindow, chemicalSample);
            dialog.setLocationRelativeTo(m_parentWindow);
            // The result of isCancelled is read right after this call, so the code relies on
            // setVisible returning only once the dialog is closed; by then the snapshot already
            // holds the state from before the dialog.
            dialog.setVisible(true);

            // The action was cancelled
            if (dialog.isCancelled())
            {
                // Cancel path: the window gets back the pre-dialog snapshot, so changes the dialog
                // made to the sample are rolled back and no undo entry is added.
                m_parentWindow.undoChemicalSample(m_copyForUndo);
                m_parentWindow.updateStatusLine();
            }
            else
            {
                // Create an undoable action

                // Notify recipients that an event has happened that can be undone
                UndoableEditEvent undoableEditEvent = new UndoableEditEvent(e.getSource(),
                        new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(), m_parentWindow));
                // The edit holds the snapshot and this action's label, giving the undo manager the
                // state to return to; it is only posted when every earlier step succeeded.
                um.undoableEditHappened(undoableEditEvent);
            }
        }
        catch (CACheException cre)
        {
            // This catch must come before the generic Exception catch, because Java rejects a
            // subclass catch placed after its superclass.
            m_log.error("actionPerformed() --> Caught an exception: ", cre);
            cre.showErrorModal(Workspace.getInstance().getMainFrame());
        }
        catch (Exception cee)
        {
            // Any other failure is shown as a plain error box whose title comes from the resource
            // key.
            m_log.error("actionPerformed() --> Caught an exception: ", cee);
            JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), cee.getMessage(),
                    ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
        }
        finally
        {
            // Runs on every exit, including after an exception, so the field never keeps the
            // snapshot beyond this call.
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

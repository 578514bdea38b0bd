/*
 * Adds a geometry label to the workbook window's chemical sample when its toolbar button or menu
 * item is used, and makes that addition undoable. There is no dialog: actionPerformed snapshots
 * the whole sample, calls createGeometryLabel, refreshes the status line and the sample's tables,
 * and then posts a WorkspaceUndoableEdit built from the snapshot to the workspace undo manager.
 * The snapshot field is cleared in finally on every path. Failures are logged and shown to the
 * user.
 */
package com.welvitix.workspace.workbook.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.workbook.WorkbookWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Action for pressing the define geometry label button
 */
public class WBAdjustDefineGeometryLabelAction extends UndoableCACheAction
{
    //
    // Private Members
    //
    private static Logger m_log = LogManager.getLogger(WBAdjustDefineGeometryLabelAction.class);
    private WorkbookWindow  m_parentWindow;
    private ChemicalSample  m_copyForUndo; // Used for undo operation

    /**
     * WBAdjustDefineGeometryLabelAction -- Constructor
     * 
     * @param parentWindow
     * @param labelKey
     * @param iconName
     * @param iconPressedName
     * @param tooltipKey
     * @param accelerator
     */
    public WBAdjustDefineGeometryLabelAction(WorkbookWindow parentWindow, String labelKey, String iconName,
            String iconPressedName, String tooltipKey, char accelerator)
    {
        // Unlike the menu-only adjust actions, this action is built with icon names and an
        // accelerator key, all passed unchanged to the base class.
        super(labelKey, iconName, iconPressedName, tooltipKey, accelerator);
        m_parentWindow = parentWindow;
        setDisableWhenLocked(true);
    }

    /**
     * destroy
     */
    public void destroy()
    {
        m_parentWindow = null;
        // Drops the snapshot reference along with the window.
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
            ChemicalSample chemsamp = m_parentWindow.getChemicalSample();
            // The copy has to be taken before createGeometryLabel changes the sample, or the undo
            // edit would hold the new state instead of the old one.
            m_copyForUndo = CACheUndoManager.copyAll(chemsamp);

            chemsamp.createGeometryLabel();

            // The status line and table views are refreshed after the change so the display shows
            // the new label.
            m_parentWindow.updateStatusLine();
            chemsamp.fireAllTablesDataChanged();

            // The edit is only built after the label was created and the views refreshed, so an
            // exception in those steps leaves no undo entry.
            UndoableEditEvent undoableEditEvent = new UndoableEditEvent(e.getSource(),
                    new WorkspaceUndoableEdit(m_copyForUndo, super.getLabel(), m_parentWindow));
            um.undoableEditHappened(undoableEditEvent);
        }
        catch (CACheException cre)
        {
            m_log.error("actionPerformed() --> Caught an exception: ", cre);
            // CACheException is shown through its own modal; it is listed before Exception so it
            // is not absorbed by the generic handler.
            cre.showErrorModal(Workspace.getInstance().getMainFrame());
        }
        catch (Exception cee)
        {
            m_log.error("actionPerformed() --> Caught an exception: ", cee);
            JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), cee.getMessage(),
                    ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
        }
        finally
        {
            // Remove references
            try
            {
                // The field is only needed until the edit is built, so it is cleared on every
                // exit.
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

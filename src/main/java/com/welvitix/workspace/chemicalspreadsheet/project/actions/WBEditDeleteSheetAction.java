/*
 * Removes the active tab of the active project window when that tab is a PLTab and records an undo
 * edit that puts it back. The tab and its window are captured in final locals, so the anonymous
 * edit re-adds or re-removes that same tab object in that same window. The class's own undo and
 * redo methods only log; the reversal is carried out by the registered edit.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheUndoableEdit;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.PLTab;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLUndoableAction;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBEditDeleteSheetAction extends PLUndoableAction
{
    private static Logger m_log = LogManager.getLogger(WBEditDeleteSheetAction.class);

    /**
     * Source of the undo event and parent of the error dialogs.
     */
    private WorkspaceMainFrame m_parentWindow;

    public WBEditDeleteSheetAction(WorkspaceMainFrame parentWindow, ProjectWindow projectWindow, String labelKey,
                                   String tooltipKey)
    {
        super(labelKey, tooltipKey);
        m_parentWindow = parentWindow;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        m_log.trace("actionPerformed() --> Start");

        CACheUndoManager um = Workspace.getInstance().getUndoManager();
        try
        {
            // The delete looks up the active project window through Workspace at the moment it
            // runs.
            if (Workspace.getInstance().getActiveProjectWindow().getActiveTab() instanceof PLTab)
            {
                // The cast repeats the lookup whose type was tested just above.
                final PLTab wb = (PLTab) Workspace.getInstance()
                        .getActiveProjectWindow().getActiveTab();

                final ProjectWindow pw = Workspace.getInstance().getActiveProjectWindow();
                // The tab is removed before the edit is registered, so the undo manager only
                // learns of a removal that has already taken place; if removeTab throws, no edit
                // is recorded and the catch blocks report the error.
                pw.removeTab(wb);

                um.undoableEditHappened(new UndoableEditEvent(m_parentWindow, new CACheUndoableEdit()
                {

                    // The presentation name comes from the WBEDITDELETESHEET resource; the undo
                    // and redo names below prefix it with the fixed English words Undo and Redo.
                    public String getPresentationName()
                    {
                        return ResourceManager.getResource("WBEDITDELETESHEET");
                    }

                    public String getRedoPresentationName()
                    {
                        return "Redo " + getPresentationName();
                    }

                    public String getUndoPresentationName()
                    {
                        return "Undo " + getPresentationName();
                    }

                    public void undo() throws CannotUndoException
                    {
                        // Undo and redo act on the project window the tab was removed from,
                        // whichever window is active at that later time.
                        pw.addTab(wb);
                    }

                    public void redo() throws CannotRedoException
                    {
                        // Redo repeats the original removal on the captured window and tab.
                        pw.removeTab(wb);
                    }

                }));
            }

        }
        catch (CACheException cre)
        {
            m_log.error("actionPerformed() --> Caught an exception: ", cre);
            cre.showErrorModal(m_parentWindow);
        }
        catch (Exception cee)
        {
            m_log.error("actionPerformed() --> Caught an exception: ", cee);
            JOptionPane.showMessageDialog(m_parentWindow, cee.getMessage(),
                    ResourceManager.getResource("ERROR_TITLE_KEY"),
                    JOptionPane.ERROR_MESSAGE);
        }
        m_log.trace("actionPerformed() --> End");
    }

    /**
     * Always true, and undo below only writes trace lines; undoing a sheet deletion goes through
     * the edit registered in actionPerformed.
     */
    public boolean canUndo()
    {
        return true;
    }

    public void undo()
    {
        m_log.trace("undo() --> Start");
        m_log.trace("undo() --> End");
    }

    public boolean canRedo()
    {
        return true;
    }

    public void redo()
    {
        m_log.trace("redo() --> Start");
        m_log.trace("redo() --> End");
    }

}

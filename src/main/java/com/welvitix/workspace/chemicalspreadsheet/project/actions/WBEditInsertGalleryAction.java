/*
 * Adds a new gallery page as a tab of the active project window and records an undo edit that
 * removes it again. The target window and the page are captured in final locals shared with the
 * anonymous edit, so undo and redo remove and re-add that same page object. Any exception from
 * creating the page or adding the tab skips the registration and is reported in a dialog.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheUndoableEdit;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.PLGallery;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLUndoableAction;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBEditInsertGalleryAction extends PLUndoableAction
{
    private static Logger m_log = LogManager.getLogger(WBEditInsertGalleryAction.class);

    private WorkspaceMainFrame m_parentWindow;

    public WBEditInsertGalleryAction(WorkspaceMainFrame parentWindow, ProjectWindow projectWindow,
                                     String labelKey, String tooltipKey)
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
            final ProjectWindow targetWindow = Workspace.getInstance().getActiveProjectWindow();
            // The page is created against the captured window; the next line looks up the active
            // window again rather than reusing targetWindow.
            final PLGallery gallery = PLGallery.createPage(targetWindow);

            Workspace.getInstance().getActiveProjectWindow().addTab(gallery);

            // Registration follows the add, so the history holds only a page that was actually
            // added; the main frame serves as the event source.
            um.undoableEditHappened(new UndoableEditEvent(m_parentWindow, new CACheUndoableEdit()
            {

                public String getPresentationName()
                {
                    // The undo and redo names below are this resource text with a fixed Undo or
                    // Redo prefix.
                    return ResourceManager.getResource("WBEDITINSERTGALLERY");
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
                    // Undo and redo use the project window the page was added to, not
                    // necessarily the one that is active when they run.
                    targetWindow.removeTab(gallery);
                }

                public void redo() throws CannotRedoException
                {
                    // Redo adds back the same page instance rather than creating a new one.
                    targetWindow.addTab(gallery);
                }

            }));

        }
        catch (CACheException cre)
        {
            // Application exceptions show their own modal; others show their message under the
            // ERROR_TITLE_KEY title.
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

}

/*
 * Expands each selected AutoQSAR column of the active worksheet into a new worksheet tab and
 * records the new tabs as one undoable step. actionPerformed walks the selected columns and builds
 * a PLWorksheet for each qualifying one. The column fills the sheet, which is then added to the
 * active project window and stored in an array shared with the anonymous edit. An edit is
 * registered only if at least one column was expanded. Undo removes the stored sheets from the
 * captured window, and redo adds them back.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheUndoableEdit;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLUndoableAction;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.table.AutoQSARColumn;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBEditExpandColumnInNewTabAction extends PLUndoableAction
{
    private static Logger m_log = LogManager.getLogger(WBEditExpandColumnInNewTabAction.class);

    private WorkspaceMainFrame m_parentWindow;

    public WBEditExpandColumnInNewTabAction(WorkspaceMainFrame parentWindow, ProjectWindow projectWindow,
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
        // Set when the first qualifying column is expanded; with no AutoQSAR column selected, the
        // tabs stay as they are and no edit reaches the undo manager.
        boolean undoableEditHappened = false;
        try
        {
            // The cast assumes the active tab is a worksheet; any other tab type raises a
            // ClassCastException, which the general catch block shows as an error dialog.
            final PLWorksheet thisWorksheet = (PLWorksheet) Workspace.getInstance()
                    .getActiveProjectWindow().getActiveTab();
            final ProjectWindow targetWindow = Workspace.getInstance().getActiveProjectWindow();

            Column[] columns = thisWorksheet.getSelectedColumns();

            // Sized to the full selection, while j advances only for expanded columns. With three
            // selected columns of which only the middle one is AutoQSAR, the new sheet goes to
            // slot 0 and slots 1 and 2 stay null.
            final PLWorksheet[] worksheets = new PLWorksheet[columns.length];
            for ( int i = 0, j = 0; i < columns.length; i++ )
            {
                Column column = columns[i];

                if ( column != null && column instanceof AutoQSARColumn )
                {
                    AutoQSARColumn qsarColumn = (AutoQSARColumn) column;

                    PLWorksheet worksheet = new PLWorksheet(
                            Workspace.getInstance().getActiveProjectWindow() );
                    worksheet.setName("Expanded Column");

                    // The sheet is filled from the column before it is added as a tab.
                    qsarColumn.expandIntoNewWorksheet(worksheet);

                    // Each sheet is added as soon as it is built. If a later column throws, the
                    // earlier tabs stay open, and because the registration below is then skipped,
                    // they are not in the undo history.
                    Workspace.getInstance().getActiveProjectWindow().addTab(worksheet);

                    worksheets[j++] = worksheet;

                    undoableEditHappened = true;
                }
            }

            if (undoableEditHappened)
                um.undoableEditHappened(
                        new UndoableEditEvent(m_parentWindow, new CACheUndoableEdit()
                        {

                            public String getPresentationName()
                            {
                                // The undo and redo labels prefix the WBEDITEXPANDCOLUMN resource
                                // text with the fixed words Undo and Redo.
                                return ResourceManager.getResource("WBEDITEXPANDCOLUMN");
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
                                // This uses the project window the tabs were added to.
                                for ( int i = 0; i < worksheets.length; i++
                                ) targetWindow
                                        .removeTab(worksheets[i]);
                            }

                            public void redo() throws CannotRedoException
                            {
                                // Redo re-adds the sheets in array order to the window captured at
                                // expansion time.
                                for ( int i = 0; i < worksheets.length; i++
                                ) targetWindow.addTab(worksheets[i]);
                            }

                        }));

        }
        catch (CACheException cre)
        {
            // Application exceptions show their own modal; others show their message in an error
            // dialog titled from ERROR_TITLE_KEY.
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

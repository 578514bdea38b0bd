/*
 * Deletes the fully selected columns and rows of the worksheet shown in the active project window
 * and records the deletion as one undoable step. actionPerformed first snapshots the worksheet
 * into a document. It then removes the columns, reads and removes the selected rows, and registers
 * a WBUndoableEdit carrying the snapshot with the shared undo manager. Finally it fires a
 * header-row table event so views rebuild their structure. Nothing happens unless the active child
 * window is a ProjectWindow whose active tab is a PLWorksheet.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLUndoableAction;
import com.welvitix.workspace.chemicalspreadsheet.actions.WBUndoableEdit;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;

public class WBEditDeleteAction extends PLUndoableAction
{
    private static Logger m_log = LogManager.getLogger(WBEditDeleteAction.class);

    /**
     * Frame whose active child window is searched for the worksheet, and which parents the error
     * dialogs.
     */
    private WorkspaceMainFrame m_parentWindow;

    public WBEditDeleteAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey)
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
            MDIChildWindow window = m_parentWindow.getActiveChildWindow();
            if (window != null && window instanceof ProjectWindow)
            {
                Component c = ((ProjectWindow) window).getActiveTab();
                if (c instanceof PLWorksheet)
                {
                    PLWorksheet wb = (PLWorksheet) c;

                    // Taken before any deletion so the registered edit can restore the whole
                    // sheet, columns and rows alike; if it is null the deletion still happens but
                    // is not added to the undo history.
                    Document copy = wb.createDocumentForUndo();

                    Column[] tc = wb.getFullySelectedColumns();
                    if (tc != null && tc.length > 0)
                    {
                        for (int i = 0; i < tc.length; i++)
                            wb.deleteColumn(tc[i]);
                    }

                    // Rows are read only after the columns are gone, and the loop below relies on
                    // the array being ascending. With rows 2 and 5 selected, row 5 is removed
                    // first, so row 2 still sits at index 2 when its turn comes; the opposite
                    // order would remove what was row 6.
                    Integer[] rows = wb.getFullySelectedRows();
                    if (rows != null && rows.length > 0)
                    {
                        // delete from the bottom up so earlier indices stay valid
                        for (int i = rows.length - 1; i > -1; i--)
                        {
                            wb.deleteRow(rows[i]);
                        }
                    }

                    if (copy != null)
                    {
                        um.undoableEditHappened(
                                new UndoableEditEvent(e.getSource(), new WBUndoableEdit(
                                        ResourceManager.getResource("EDIT_DELETE"), wb, copy)));
                    }

                    // A TableModelEvent whose row is HEADER_ROW tells JTable listeners that the
                    // structure changed, so the columns are rebuilt rather than only the cells
                    // redrawn, which the column deletions require.
                    TableModelEvent event = new TableModelEvent(wb.getDataModel().getTableModel(),
                            TableModelEvent.HEADER_ROW);
                    wb.getDataModel().fireTableChanged(event);
                }
            }
        }
        catch (CACheException cre)
        {
            // Application exceptions show their own modal; any other exception, including runtime
            // ones from the calls above, is reported by its message in a plain error dialog below.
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

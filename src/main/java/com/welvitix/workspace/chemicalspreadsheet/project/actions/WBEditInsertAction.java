/*
 * Inserts empty columns and rows in front of the full-column and full-row selections of the active
 * worksheet, one new column per selected column and one new row per selected row, and records the
 * change as one undoable step. Adjacent selected columns are grouped into runs held in
 * ColumnsToInsert, and consecutive rows are counted per run, so each run's new items go in front
 * of its first member. A document snapshot taken first backs the WBUndoableEdit. The selection is
 * moved onto the inserted columns and rows before the table is refreshed.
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
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;

public class WBEditInsertAction extends PLUndoableAction {
    private static Logger m_log = LogManager.getLogger(WBEditInsertAction.class);

    private WorkspaceMainFrame m_parentWindow;

    public WBEditInsertAction(WorkspaceMainFrame parentWindow, String labelKey,
            String tooltipKey) {
        super(labelKey, tooltipKey);
        m_parentWindow = parentWindow;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        m_log.trace("actionPerformed() --> Start");

        CACheUndoManager um = Workspace.getInstance().getUndoManager();
        try {
            MDIChildWindow window = m_parentWindow.getActiveChildWindow();
            if (window != null && window instanceof ProjectWindow) {
                Component c = ((ProjectWindow) window).getActiveTab();
                if (c instanceof PLWorksheet) {
                    PLWorksheet wb = (PLWorksheet) c;

                    // Snapshot taken before any insertion so undo can restore the prior sheet;
                    // when it is null the inserts still happen but no edit is recorded.
                    Document copy = wb.createDocumentForUndo();

                    Column[] tc = wb.getFullySelectedColumns();
                    ArrayList<ColumnsToInsert> columnsToInsert = new ArrayList<ColumnsToInsert>();
                    if (tc != null && tc.length > 0) {
                        // group adjacent selected columns into runs
                        ColumnsToInsert colIns = new ColumnsToInsert(0, null);
                        // The grouping assumes tc is ordered by view index. For columns at view
                        // indices 2, 3 and 6 it yields a run of two before the column at 2 and a
                        // run of one before the column at 6.
                        for (int j = 0; j < tc.length; j++) {
                            if (j == 0) {
                                colIns.beforeColumn = tc[0];
                                colIns.count = 1;
                            } else if (tc[j].getSpreadsheetViewIndex() == tc[j - 1]
                                    .getSpreadsheetViewIndex() + 1)
                                colIns.count++;
                            else {
                                columnsToInsert.add(colIns);
                                colIns = new ColumnsToInsert(1, tc[j]);
                            }
                        }
                        columnsToInsert.add(colIns);

                        ArrayList<Column> newCols = new ArrayList<Column>();
                        for (ColumnsToInsert cols : columnsToInsert) {
                            for (int i = 0; i < cols.count; i++)
                                newCols.add(wb.insertEmptyColumnBefore(cols.beforeColumn));
                        }

                        // The old selection is replaced by the inserted columns, each selected by
                        // its own current view index.
                        wb.clearAllSelection();
                        for (Column col : newCols)
                            wb.addColumnSelectionInterval(col.getSpreadsheetViewIndex(),
                                    col.getSpreadsheetViewIndex());
                    }

                    Integer[] rows = wb.getFullySelectedRows();
                    int[] num2Insert = new int[rows.length];
                    for (int i = 0; i < rows.length; i++)
                        num2Insert[i] = 0;
                    // iStart marks the first index of the current run. For selected rows 2, 3 and
                    // 7 the counts become [2, 0, 1]: the run 2-3 stores 2 at index 0, and the lone
                    // row 7 stores 1 at index 2.
                    int iStart = 0;
                    if (rows != null && rows.length > 0) {
                        // count rows per run of consecutive selected rows, stored at the run's first index
                        for (int i = 0; i < rows.length; i++) {
                            if (i == 0) {
                                num2Insert[i]++;
                                iStart = i;
                            } else {
                                if (i > 0
                                        && rows[i].intValue() != rows[i - 1].intValue() + 1)
                                    iStart = i;
                                num2Insert[iStart]++;
                            }
                        }

                        wb.clearAllSelection();

                        int num, row;
                        for (int j = 0; j < rows.length; j++) {
                            // Adding j accounts for the rows already inserted, since each earlier
                            // selected row added exactly one. Continuing the example, two rows go
                            // in at 2, index 1 inserts nothing, and the last row goes in at 7 + 2
                            // = 9, where original row 7 now sits.
                            row = rows[j].intValue() + j;
                            num = num2Insert[j];
                            for (int k = 0; k < num; k++) {
                                wb.insertRow(row);
                                // Each inserted row index is added to the full-row selection,
                                // rebuilding the selection that was cleared above.
                                wb.addFullySelectedRow(row);
                            }
                        }
                    }

                    if (copy != null) {
                        um.undoableEditHappened(new UndoableEditEvent(e.getSource(),
                                new WBUndoableEdit(ResourceManager.getResource("EDIT_INSERT"),
                                        wb, copy)));
                    }

                    // The refresh and repaint run after the undo edit is registered and cover both
                    // the column and the row changes.
                    wb.fireTableChanged();
                    wb.resizeAndRepaint();
                }
            }
        } catch (CACheException cre) {
            // Application exceptions show their own modal; other exceptions show their message in
            // a plain error dialog.
            m_log.error("actionPerformed() --> Caught an exception: ", cre);
            cre.showErrorModal(m_parentWindow);
        } catch (Exception cee) {
            m_log.error("actionPerformed() --> Caught an exception: ", cee);
            JOptionPane.showMessageDialog(m_parentWindow, cee.getMessage(),
                    ResourceManager.getResource("ERROR_TITLE_KEY"),
                    JOptionPane.ERROR_MESSAGE);
        }
        m_log.trace("actionPerformed() --> End");
    }


    /**
     * Always true; undo and redo below only log, and the actual reversal is done by the registered
     * WBUndoableEdit.
     */
    public boolean canUndo() {
        return true;
    }

    public void undo() {
        m_log.trace("undo() --> Start");
        m_log.trace("undo() --> End");
    }

    public boolean canRedo() {
        return true;
    }

    public void redo() {
        m_log.trace("redo() --> Start");
        m_log.trace("redo() --> End");
    }

    /**
     * One run of adjacent selected columns: how many empty columns to insert, and the Column they
     * go before.
     */
    private class ColumnsToInsert {
        private int count;
        private Column beforeColumn;

        private ColumnsToInsert(int count, Column beforeColumn) {
            this.count = count;
            this.beforeColumn = beforeColumn;
        }
    }
}

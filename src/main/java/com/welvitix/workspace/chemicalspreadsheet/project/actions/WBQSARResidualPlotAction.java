/*
 * For each selected AutoQSARColumn, adds a formula column holding the data column minus the QSAR
 * column, placed to its right, and opens a scatter plot of those residuals against the QSAR column
 * as a new tab. A modal dialog picks the data column; a SwingWorkerThread takes an undo snapshot
 * of the worksheet, calls computeResiduals once per QSAR column and queues each plot tab onto the
 * event thread. finished() records the snapshot with the shared undo manager, refreshes the
 * worksheet and reports any stored exception. computeResiduals picks the rows that have data,
 * inserts the error column, evaluates the QSAR column where its cells are empty, then evaluates
 * the error column and its footnote statistics.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.SwingWorkerThread;
import com.welvitix.Util;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderDocument;
import com.welvitix.workspace.chemicalspreadsheet.ScatterPlot;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLUndoableAction;
import com.welvitix.workspace.chemicalspreadsheet.actions.WBUndoableEdit;
import com.welvitix.workspace.chemicalspreadsheet.dialog.PlotQSARFromPLTableDialog;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.table.AutoQSARColumn;
import com.welvitix.workspace.chemicalspreadsheet.table.Cell;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.table.DataModel;
import com.welvitix.workspace.chemicalspreadsheet.table.FormulaColumn;
import com.welvitix.workspace.chemicalspreadsheet.table.PLTable;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;

public class WBQSARResidualPlotAction extends PLUndoableAction {
    private static Logger m_log = LogManager.getLogger(WBQSARResidualPlotAction.class);
    /**
     * Owner window for every error dialog, whether shown from the catch blocks of actionPerformed
     * or from finished().
     */
    private WorkspaceMainFrame m_parentWindow;

    public WBQSARResidualPlotAction(WorkspaceMainFrame parentWindow, ProjectWindow projectWindow, String labelKey, String tooltipKey) {
        super(labelKey, tooltipKey);
        m_parentWindow = parentWindow;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        m_log.trace("actionPerformed() --> Start");

        final CACheUndoManager um = Workspace.getInstance().getUndoManager();
        try {
            Component c = Workspace.getInstance().getActiveProjectWindow().getActiveTab();
            if (c instanceof PLWorksheet) {
                final PLWorksheet worksheet = (PLWorksheet) c;
                final PLTable plTable = worksheet.getRightTableView();
                ArrayList additionalData = plTable.getDataModel().getNumericColumns();
                PlotQSARFromPLTableDialog testQsarFromPLTableDialog = new PlotQSARFromPLTableDialog(additionalData);
                // Because the dialog is modal, setVisible blocks until the user closes it, so
                // wasCancelled and getDataToPredictColumn can be read right afterwards.
                testQsarFromPLTableDialog.setModal(true);
                testQsarFromPLTableDialog.setVisible(true);
                if (!testQsarFromPLTableDialog.wasCancelled()) {
                    final Column dataToPredictColumn = testQsarFromPLTableDialog.getDataToPredictColumn();

                    // The selection is read before the worker starts, so the residuals are
                    // computed for the columns selected when the action ran.
                    final Column[] columns = worksheet.getSelectedColumns();

                    SwingWorkerThread qsarThread = new SwingWorkerThread() {
                        // Written by construct() and read by finished(); holds the exception that
                        // ended construct(), or null if it completed.
                        private Exception m_error;

                        public Object construct() {
                            // run slightly below normal priority
                            Thread.currentThread().setPriority(4);
                            Document copy = null;
                            try {
                                // The snapshot is taken before any error column is inserted, so
                                // undo removes every residual column this run added; if taking it
                                // throws, copy stays null and no edit is recorded.
                                copy = worksheet.createDocumentForUndo();
                                // the ScatterPlot constructor takes an array of y Columns
                                Column[] yColumns = new Column[1];
                                // True only when the worksheet subtype is QSAR; passed on to the
                                // FormulaColumn constructor for each new error column.
                                boolean addColumnSelectionCheckbox = (worksheet.getSubType() == ProjectLeaderDocument.SubType.QSAR);
                                // Null entries and columns that are not AutoQSARColumn are
                                // skipped; if none qualifies no plot is made, but the snapshot is
                                // still returned and an undo edit is still recorded.
                                for (int i = 0; i < columns.length; i++) {
                                    Column column = columns[i];
                                    if (column != null) {
                                        if (column instanceof AutoQSARColumn) {
                                            AutoQSARColumn qsarColumn = (AutoQSARColumn) column;
                                            // An exception here stops the loop, leaving the error
                                            // columns and plots already made for earlier QSAR
                                            // columns in place, while the snapshot still lets undo
                                            // remove them.
                                            Column residualColumn = computeResiduals(plTable.getDataModel(), qsarColumn, dataToPredictColumn, addColumnSelectionCheckbox);
                                            yColumns[0] = residualColumn;
                                            final ScatterPlot graph = new ScatterPlot(qsarColumn, yColumns, worksheet);
                                            // The tab name comes from the QSAR column name, so a
                                            // column named Q1 gives the tab Q1 Residuals.
                                            graph.setName(qsarColumn.getName() + " Residuals");
                                            // the tab is added on the event thread
                                            SwingUtilities.invokeLater(new Runnable() {
                                                public void run() {
                                                    Workspace.getInstance().getActiveProjectWindow().addTab(graph);
                                                }
                                            });
                                        }
                                    }
                                }
                            } catch (CACheException cre) {
                                m_log.error("actionPerformed() --> Caught an exception: ", cre);
                                m_error = cre;
                            } catch (Exception cee) {
                                m_log.error("actionPerformed() --> Caught an exception: ", cee);
                                m_error = cee;
                            }
                            return copy;
                        }

                        public void finished() {
                            Document copy = (Document) get();
                            if (copy != null) {
                                um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WBUndoableEdit(
                                        ResourceManager.getResource("EVALUATE_CELL"), worksheet,
                                        copy)));
                            }
                            worksheet.resizeAndRepaint();
                            Util.setWaitCursor(Workspace.getInstance().getMainFrame(), false);
                            worksheet.fireTableChanged();
                            // A CACheException shows its own modal dialog; any other exception is
                            // shown as a plain error message built from getMessage().
                            if (m_error instanceof CACheException) {
                                ((CACheException) m_error).showErrorModal(m_parentWindow);
                            } else if (m_error != null) {
                                JOptionPane.showMessageDialog(m_parentWindow, m_error.getMessage(),
                                        ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
                            }
                            m_log.trace("actionPerformed() --> End");
                        }
                    };
                    // start() returns at once, so the End trace at the bottom of actionPerformed
                    // is logged before the worker finishes, and finished() logs a second End.
                    qsarThread.start();

                }
            }
        } catch (CACheException cre) {
            // Catches failures in finding the tab, reading the table or showing the dialog, which
            // happen before any worker exists and so change nothing.
            m_log.error("actionPerformed() --> Caught an exception: ", cre);
            cre.showErrorModal(m_parentWindow);
        } catch (Exception cee) {
            m_log.error("actionPerformed() --> Caught an exception: ", cee);
            JOptionPane.showMessageDialog(m_parentWindow, cee.getMessage(),
                    ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
        }
        m_log.trace("actionPerformed() --> End");
    }

    /**
     * Add the column of residuals
     *
     * @param dataModel               dataModel
     * @param QSARColumnToTest        Column
     * @param dataToPredictColumn     Column
     * @param addColumnSelectionCheckbox boolean
     * @return FormulaColumn
     */
    public FormulaColumn computeResiduals(DataModel dataModel, AutoQSARColumn QSARColumnToTest, Column dataToPredictColumn,
                                          boolean addColumnSelectionCheckbox) {
        // selected rows are those with non-empty cells
        int[] selectRows = new int[dataToPredictColumn.getSize()];
        // j counts the rows whose data cell is present and non-empty; data cells of 5.0, empty,
        // null and 3.2 give selectedRows of {0, 3} and j of 2.
        int j = 0;
        int n = dataToPredictColumn.getSize();
        for (int i = 0; i < n; i++) {
            Cell cell = dataToPredictColumn.getCellAt(i);
            if (cell != null && !cell.isEmpty()) {
                selectRows[j++] = i;
            }
        }
        // Copies just the first j entries, so selectedRows holds only the rows that have data, in
        // ascending order.
        int[] selectedRows = new int[j];
        for (int i = 0; i < j; i++) {
            selectedRows[i] = selectRows[i];
        }

        // determine insertion point, i.e. viewIndex, for error column: right of the QSAR column
        // (spreadsheet index, as insertColumn takes it)
        int errorViewIndex = QSARColumnToTest.getSpreadsheetViewIndex() + 1;

        // Both identifiers are cast to String and written into the formula, so identifiers B and D
        // give the formula Error = B - D.
        String columnLetter = (String) dataToPredictColumn.getIdentifier();
        String QSARLetter = (String) QSARColumnToTest.getIdentifier();

        // The model index is taken from the data model before the column is built and inserted.
        int errorModelIndex = dataModel.getNextModelIndex();
        FormulaColumn errorColumn = new FormulaColumn(dataModel, errorModelIndex, "Error = " + columnLetter + " - " + QSARLetter,
                addColumnSelectionCheckbox);
        String QSARToTestHeading = QSARColumnToTest.getHeading(true); // true = just name w/o units
        // The visible heading reads Error in followed by the QSAR column's heading without units.
        errorColumn.setUserDefinedHeading("Error in " + QSARToTestHeading);

        // add the column to the data model
        dataModel.insertColumn(errorColumn, errorViewIndex);
        // The error column is marked on exactly the rows that have data.
        errorColumn.setSelectedRows(selectedRows);

        // make sure that any selected cells in QSARColumnToTest are unselected
        QSARColumnToTest.unSelectHeaderCell();

        // select the rows whose QSAR cells are still missing or empty
        int[] evaluateRows = new int[0];
        // The second pass reuses the selectRows buffer and j; it keeps only a subset of
        // selectedRows, so j never exceeds that buffer's length.
        j = 0;
        int n1 = selectedRows.length;
        for (int i = 0; i < n1; i++) {
            // is cell missing or empty?
            Cell cell = QSARColumnToTest.getCellAt(selectedRows[i]);
            // Keeps rows whose QSAR cell is missing or empty; with selectedRows of {0, 3} and an
            // empty QSAR cell only at row 3, evaluateRows becomes {3}.
            if (cell == null || (cell != null && cell.isEmpty())) {
                selectRows[j++] = selectedRows[i];
            }
        }
        evaluateRows = new int[j];
        for (int i = 0; i < j; i++) {
            evaluateRows[i] = selectRows[i];
        }
        // Only rows that have data but no prediction are evaluated, so QSAR values already present
        // are left as they are.
        QSARColumnToTest.setSelectedRows(evaluateRows);
        // evaluate the QSAR column on those rows
        QSARColumnToTest.evaluate(evaluateRows, null, false);
        evaluateRows = null;

        // have the data model compute the error column
        errorColumn.evaluate(selectedRows, null, false);

        // report error statistics for the new error column
        errorColumn.footnoteStatistics();

        // Returns the inserted column, which the caller plots as the y series against the QSAR
        // column.
        return errorColumn;
    }

}

/*
 * When run on a worksheet tab, asks through a modal dialog for one numeric column of data, then on
 * a SwingWorkerThread points each selected AutoQSARColumn at that column and builds a single
 * QSARScatterPlot of those columns against it, opened as a new tab. construct() takes a worksheet
 * snapshot for undo before changing anything and returns it. finished() hands the snapshot to the
 * shared undo manager, refreshes the worksheet, clears the wait cursor and shows any exception
 * that construct() stored in m_error. Errors raised before the worker starts are shown directly by
 * actionPerformed.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.SwingWorkerThread;
import com.welvitix.Util;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.QSARScatterPlot;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLUndoableAction;
import com.welvitix.workspace.chemicalspreadsheet.actions.WBUndoableEdit;
import com.welvitix.workspace.chemicalspreadsheet.dialog.PlotQSARFromPLTableDialog;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.table.AutoQSARColumn;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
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

public class WBQSARPlotAction extends PLUndoableAction {
    private static Logger m_log = LogManager.getLogger(WBQSARPlotAction.class);
    /**
     * Owner window for every error dialog, whether shown from the catch blocks of actionPerformed
     * or from finished().
     */
    private WorkspaceMainFrame m_parentWindow;

    public WBQSARPlotAction(WorkspaceMainFrame parentWindow, ProjectWindow projectWindow, String labelKey, String tooltipKey) {
        super(labelKey, tooltipKey);
        m_parentWindow = parentWindow;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        m_log.trace("actionPerformed() --> Start");

        // Captured as a final local so that finished(), which runs after actionPerformed has
        // returned, can still register the undo edit.
        final CACheUndoManager um = Workspace.getInstance().getUndoManager();
        try {
            Component c = Workspace.getInstance().getActiveProjectWindow().getActiveTab();
            // Any other kind of active tab makes the action do nothing, with no dialog and no
            // message.
            if (c instanceof PLWorksheet) {
                final PLWorksheet worksheet = (PLWorksheet) c;
                PLTable plTable = worksheet.getRightTableView();
                // Only the numeric columns of the right table view are offered in the dialog as
                // the data column.
                ArrayList additionalData = plTable.getDataModel().getNumericColumns();
                PlotQSARFromPLTableDialog testQsarFromPLTableDialog = new PlotQSARFromPLTableDialog(additionalData);
                // Because the dialog is modal, setVisible blocks until the user closes it, so
                // wasCancelled and getDataToPredictColumn can be read right afterwards.
                testQsarFromPLTableDialog.setModal(true);
                testQsarFromPLTableDialog.setVisible(true);
                if (!testQsarFromPLTableDialog.wasCancelled()) {
                    final Column dataToPredictColumn = testQsarFromPLTableDialog.getDataToPredictColumn();

                    // The selection is read here, before the worker starts, so the plot uses the
                    // columns that were selected when the action ran, even if the user changes the
                    // selection meanwhile.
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
                                // The snapshot is taken before any column is changed, so undo
                                // restores the state before setDataColumn. If this throws, copy
                                // stays null, no plot is made, and finished() records no undo
                                // edit.
                                copy = worksheet.createDocumentForUndo();
                                Column xColumn = dataToPredictColumn;
                                // for multiple QSAR models, we need an array of Columns to pass
                                // to the QSARScatterPlot constructor
                                Column[] yColumns = new Column[columns.length];
                                // j counts the AutoQSAR columns kept so far and is also the next
                                // free slot; for a selection of AutoQSAR, formula, null, AutoQSAR
                                // it ends at 2, with the two QSAR columns in slots 0 and 1.
                                int j = 0;
                                for (int i = 0; i < columns.length; i++) {
                                    Column column = columns[i];
                                    if (column != null) {
                                        if (column instanceof AutoQSARColumn) {
                                            AutoQSARColumn qsarColumn = (AutoQSARColumn) column;
                                            qsarColumn.setDataColumn(dataToPredictColumn);
                                            yColumns[j] = qsarColumn;
                                            j++;
                                        }
                                    }
                                }
                                Column[] newyColumns;
                                // Trims the unused trailing null slots so the plot gets only real
                                // columns; in the example above four slots shrink to two, and with
                                // no AutoQSAR column selected an empty array is passed.
                                if (j != yColumns.length) { // squeeze array
                                    newyColumns = new Column[j];
                                    for (int i = 0; i < j; i++)
                                        newyColumns[i] = yColumns[i];
                                    yColumns = newyColumns;
                                }

                                // If the plot constructor throws, the snapshot is still in copy
                                // and is returned, so the columns changed by setDataColumn can
                                // still be undone.
                                final QSARScatterPlot graph = new QSARScatterPlot(xColumn, yColumns,
                                        worksheet);
                                graph.setName("QSAR Plot");
                                // the tab is added on the event thread
                                SwingUtilities.invokeLater(new Runnable() {
                                    public void run() {
                                        Workspace.getInstance().getActiveProjectWindow().addTab(graph);
                                    }
                                });
                            } catch (CACheException cre) {
                                m_log.error("actionPerformed() --> Caught an exception: ", cre);
                                m_error = cre;
                            } catch (Exception cee) {
                                m_log.error("actionPerformed() --> Caught an exception: ", cee);
                                m_error = cee;
                            }
                            // Null only when createDocumentForUndo itself failed.
                            return copy;
                        }

                        public void finished() {
                            // get() yields the value returned by construct(), the undo snapshot or
                            // null.
                            Document copy = (Document) get();
                            if (copy != null) {
                                um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WBUndoableEdit(
                                        ResourceManager.getResource("EVALUATE_CELL"), worksheet,
                                        copy)));
                            }
                            // The edit is registered before the repaint and the table-changed
                            // event, and errors are shown only after the worksheet has been
                            // refreshed.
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
}

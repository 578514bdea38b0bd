/*
 * Runs an automatic QSAR fit on the table of the active worksheet. A modal dialog collects the
 * column to predict, optional additional descriptor columns and the water and preconditioning
 * settings; a SwingWorkerThread then takes an undo snapshot of the worksheet and calls
 * PLTable.doAutoQSAR with those choices. finished() records the snapshot with the shared undo
 * manager, refreshes the worksheet, clears the wait cursor and reports any exception stored during
 * construct(). The two constructors differ only in whether icon names are passed to the
 * superclass.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.SwingWorkerThread;
import com.welvitix.Util;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLUndoableAction;
import com.welvitix.workspace.chemicalspreadsheet.actions.WBUndoableEdit;
import com.welvitix.workspace.chemicalspreadsheet.dialog.QSARFromPLTableDialog;
import com.welvitix.workspace.chemicalspreadsheet.dialog.QSARSettings;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.table.PLTable;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;

public class WBQSARQuickAction extends PLUndoableAction {
    private static Logger m_log = LogManager.getLogger(WBQSARQuickAction.class);
    /**
     * Owner window for the settings dialog and for every error message this action shows.
     */
    private WorkspaceMainFrame m_parentWindow;

    public WBQSARQuickAction(WorkspaceMainFrame parentWindow, ProjectWindow projectWindow, String labelKey, String tooltipKey) {
        super(labelKey, tooltipKey);
        m_parentWindow = parentWindow;
    }

    /**
     * Same as the other constructor, but also passes the normal and pressed icon names to the
     * superclass.
     */
    public WBQSARQuickAction(WorkspaceMainFrame parentWindow, ProjectWindow projectWindow, String labelKey, String iconName, String iconPressedName,
                             String tooltipKey) {
        super(labelKey, iconName, iconPressedName, tooltipKey);
        m_parentWindow = parentWindow;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        m_log.trace("actionPerformed() --> Start");

        // Captured as a final local so finished(), which runs after actionPerformed has returned,
        // can still register the undo edit.
        final CACheUndoManager um = Workspace.getInstance().getUndoManager();
        try {
            Component c = Workspace.getInstance().getActiveProjectWindow().getActiveTab();
            if (c instanceof PLWorksheet) {
                final PLWorksheet worksheet = (PLWorksheet) c;
                final PLTable plTable = worksheet.getRightTableView();
                // The dialog is offered the root sample columns and the numeric columns of the
                // right table view.
                ArrayList<Column> sampleColumns = plTable.getDataModel().getRootSampleColumns();
                ArrayList<Column> additionalData = plTable.getDataModel().getNumericColumns();
                QSARFromPLTableDialog qsarFromPLTableDialog = new QSARFromPLTableDialog(m_parentWindow, sampleColumns, additionalData, null, false);
                qsarFromPLTableDialog.setModal(true);
                qsarFromPLTableDialog.setVisible(true);
                // A cancelled dialog ends the action with no worker, no snapshot and no undo edit.
                if (!qsarFromPLTableDialog.wasCancelled()) {
                    final Column dataToPredictColumn = qsarFromPLTableDialog.getDataToPredictColumn();

                    final ArrayList additionalColumns;
                    // additionalColumns is null when the user turned additional descriptors off,
                    // and doAutoQSAR receives that null.
                    if (qsarFromPLTableDialog.getUseAdditionalDescriptors()) {
                        additionalColumns = qsarFromPLTableDialog.getAdditionalDescriptors();
                    } else {
                        additionalColumns = null;
                    }

                    // The settings are copied into final locals before the worker starts, so the
                    // fit uses the values as they were when the dialog closed.
                    QSARSettings settings = qsarFromPLTableDialog.getSettings();
                    final boolean waterModel = settings.isInWater();
                    final boolean previouslyPreconditioned = settings.isPreviouslyPreconditioned();
                    SwingWorkerThread qsarThread = new SwingWorkerThread() {
                        // Written by construct() and read by finished(); holds the exception that
                        // ended construct(), or null if it completed.
                        private Exception m_error;

                        public Object construct() {
                            // run slightly below normal priority
                            Thread.currentThread().setPriority(4);
                            Document copy = null;
                            try {
                                // The snapshot is taken before doAutoQSAR, so undo restores the
                                // table as it was before the fit; if taking it throws, copy stays
                                // null, doAutoQSAR is not called and no edit is recorded.
                                copy = worksheet.createDocumentForUndo();
                                // Any exception from the fit is stored rather than thrown, so
                                // finished() can report it after the worksheet is refreshed.
                                plTable.doAutoQSAR(dataToPredictColumn, additionalColumns, waterModel, previouslyPreconditioned, 1, null);
                            } catch (CACheException cre) {
                                m_log.error("actionPerformed() --> Caught an exception: ", cre);
                                m_error = cre;
                            } catch (Exception cee) {
                                m_log.error("actionPerformed() --> Caught an exception: ", cee);
                                m_error = cee;

                            }
                            return copy;
                        }

                        // get() yields the snapshot returned by construct(), and it is registered
                        // when present, even if doAutoQSAR failed. The undo edit is added before the repaint,
                        // the cursor reset and the table-changed event.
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
                    // is logged before the fit finishes, and finished() logs a second End.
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

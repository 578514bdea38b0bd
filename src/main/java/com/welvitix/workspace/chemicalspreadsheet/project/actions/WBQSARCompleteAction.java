/*
 * Runs an automatic QSAR on the active worksheet's right table view after the user confirms a
 * modal QSARFromPLTableDialog. The dialog is filled with the data model's root sample columns and
 * numeric columns. Its choices (the column to predict, optional additional descriptors, and the
 * water and preconditioning settings) are copied into final locals for an anonymous
 * SwingWorkerThread. That worker's construct snapshots the worksheet, calls doAutoQSAR with the
 * constant 3 and returns the snapshot. Its finished method reads the snapshot back through get(),
 * registers a WBUndoableEdit when the snapshot is non-null, refreshes the worksheet, clears the
 * wait cursor and reports any error that construct stored in m_workerError.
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

/** Shows the QSAR dialog and runs the auto QSAR in the background */
public class WBQSARCompleteAction extends PLUndoableAction
{
    /** Handle to the log manager for this class */
    private static Logger m_log = LogManager.getLogger(WBQSARCompleteAction.class);
    /** Reference to the parent window */
    private WorkspaceMainFrame m_parentWindow;
    
    /**
     * Constructor for the complete QSAR action
     * @param parentWindow The parent window from which this action was created
     * @param projectWindow The specified project window
     * @param labelKey The label key
     * @param tooltipKey The tooltip key
     */
    public WBQSARCompleteAction(WorkspaceMainFrame parentWindow, ProjectWindow projectWindow, String labelKey, String tooltipKey)
    {
        super(labelKey, tooltipKey);
        m_parentWindow = parentWindow;
    }
    
    /**
     * @see com.welvitix.workspace.chemicalspreadsheet.actions.PLUndoableAction#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e)
    {
        m_log.trace("actionPerformed() --> Start");
        
        final CACheUndoManager um = Workspace.getInstance().getUndoManager();

        try
        {   
            Component c = Workspace.getInstance().getActiveProjectWindow().getActiveTab();
            if (c instanceof PLWorksheet)
            {
                final PLWorksheet worksheet = (PLWorksheet)c;
                // The right table view supplies both the dialog's column lists and the table that
                // doAutoQSAR later runs on.
                final PLTable plTable = worksheet.getRightTableView();
                ArrayList<Column> sampleColumns = plTable.getDataModel().getRootSampleColumns();
                ArrayList<Column> additionalData = plTable.getDataModel().getNumericColumns();
                
                QSARFromPLTableDialog qsarFromPLTableDialog =
                    new QSARFromPLTableDialog(m_parentWindow, sampleColumns, additionalData, null, false);

                // Modal, so setVisible blocks until the dialog closes and the choices read below
                // are final; a cancelled dialog starts no work.
                qsarFromPLTableDialog.setModal(true);
                qsarFromPLTableDialog.setVisible(true);
                if (!qsarFromPLTableDialog.wasCancelled()) 
                {
                    final Column dataToPredictColumn = qsarFromPLTableDialog.getDataToPredictColumn();
                    
                    // Null is passed as the additional columns unless the user chose to use
                    // additional descriptors; the final copy exists because the anonymous worker
                    // captures it.
                    ArrayList addColumns = null;
                    if (qsarFromPLTableDialog.getUseAdditionalDescriptors()) 
                    {
                        addColumns = qsarFromPLTableDialog.getAdditionalDescriptors();
                    }
                    final ArrayList additionalColumns = addColumns;

                    QSARSettings settings = qsarFromPLTableDialog.getSettings();
                    final boolean waterModel = settings.isInWater();
                    final boolean previouslyPreconditioned = settings.isPreviouslyPreconditioned();

                    SwingWorkerThread qsarThread = new SwingWorkerThread() 
                    {
                        public Object construct() 
                        {
                            // Priority 4 is one below Thread.NORM_PRIORITY, so this work yields to
                            // normal-priority threads.
                            Thread.currentThread().setPriority(4);

                            Document copy = null;

                            try 
                            {
                                // The snapshot is taken before doAutoQSAR, so if doAutoQSAR
                                // throws, copy is already set and finished still registers an
                                // edit; only a failed snapshot leaves copy null.
                                copy = worksheet.createDocumentForUndo();
                                // The intermediate QSAR action makes the same call with 2 in place
                                // of 3.
                                plTable.doAutoQSAR(dataToPredictColumn, additionalColumns, waterModel, previouslyPreconditioned, 3, null);
                            }
                            catch (CACheException cre) 
                            {
                                // Errors here are logged and shown in finished. The copy is null if
                                // the snapshot failed, and then no edit is registered.
                                m_log.error("actionPerformed() --> Caught an exception: ", cre);
                                m_workerError = cre;
                            }
                            catch (Exception cee) 
                            {
                                m_log.error("actionPerformed() --> Caught an exception: ", cee);
                                m_workerError = cee;
                            }

                            return copy;
                        }

                        /** The error raised in construct, if any */
                        private Exception m_workerError = null;

                        public void finished() 
                        {
                            // get() returns what construct returned: the snapshot, or null if the
                            // snapshot failed.
                            Document copy = (Document)get();
                            if (copy != null)
                            {
                                um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WBUndoableEdit(ResourceManager.getResource("EVALUATE_CELL"), worksheet, copy)));
                            }
                            // The refresh runs whether or not the QSAR succeeded, and before any
                            // error dialog appears.
                            worksheet.resizeAndRepaint();
                            Util.setWaitCursor(Workspace.getInstance().getMainFrame(), false);
                            worksheet.fireTableChanged();            
                            // A stored CACheException shows its own modal, any other stored
                            // exception shows its message, and with no stored error nothing is
                            // shown.
                            if (m_workerError instanceof CACheException)
                            {
                                ((CACheException)m_workerError).showErrorModal(m_parentWindow);
                            }
                            else if (m_workerError != null)
                            {
                                JOptionPane.showMessageDialog(m_parentWindow, m_workerError.getMessage(), ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
                            }
                            // This trace marks the end of the worker's handling, while the trace
                            // at the end of actionPerformed runs as soon as start returns.
                            m_log.trace("actionPerformed() --> End");
                        }
                    };

                    qsarThread.start();
                }
            }
        }
        catch (CACheException cre)
        {
            // This handler covers only failures before the worker starts, such as reading columns
            // or building the dialog; errors inside construct are kept by the worker instead.
            m_log.error("actionPerformed() --> Caught an exception: ", cre);
            cre.showErrorModal(m_parentWindow);
        }                   
        catch (Exception cee)
        {
            m_log.error("actionPerformed() --> Caught an exception: ", cee);
            JOptionPane.showMessageDialog(m_parentWindow, cee.getMessage(), ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
        }   
        
        m_log.trace("actionPerformed() --> End");
    }
}

/*
 * Clears the current selection in the active worksheet of the active project window. Freely
 * selected cells are cleared one by one. Cells that reference a chemical sample also get that
 * sample's node removed from the project tree. SampleCell entries are gathered and deleted only
 * after the user confirms. Fully selected non-sample columns are then replaced by fresh
 * DefaultColumns. If any sample was involved, the project window is saved, along with the project
 * of a deleted node; otherwise a snapshot taken at the start is registered as an undoable edit.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.commonplatform.dataio.Project.Project;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.CACheException;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.Explorers.ui.ProjectExplorerEvent;
import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSampleReference;
import com.welvitix.treemodel.DefaultProjectTreeNode;
import com.welvitix.treemodel.ProjectTreeModel;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderDocument;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLUndoableAction;
import com.welvitix.workspace.chemicalspreadsheet.actions.WBUndoableEdit;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.table.Cell;
import com.welvitix.workspace.chemicalspreadsheet.table.CellIndices;
import com.welvitix.workspace.chemicalspreadsheet.table.CellSelectionModel;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.table.DefaultColumn;
import com.welvitix.workspace.chemicalspreadsheet.table.SampleCell;
import com.welvitix.workspace.chemicalspreadsheet.table.SampleColumn;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;

public class WBEditClearAction extends PLUndoableAction {
    private static final long serialVersionUID = 1L;
    private static Logger m_log = LogManager.getLogger(WBEditClearAction.class);

    /**
     * Owner of the confirm and error dialogs, and the source of the active child window.
     */
    private WorkspaceMainFrame m_parentWindow;

    /**
     * Builds the action without a keyboard shortcut.
     */
    public WBEditClearAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {

        super(labelKey, tooltipKey);
        m_parentWindow = parentWindow;
    }

    /**
     * Same as above, but passes an accelerator through to the superclass.
     */
    public WBEditClearAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey, int accelerator) {

        super(labelKey, tooltipKey, accelerator);
        m_parentWindow = parentWindow;

    }

    public void actionPerformed(ActionEvent e) {

        m_log.trace("actionPerformed() --> Start");

        CACheUndoManager um = Workspace.getInstance().getUndoManager();

        try {
            // The active MDI child can be null or another kind of window; only a ProjectWindow
            // continues.
            MDIChildWindow window = m_parentWindow.getActiveChildWindow();
            if (window != null && window instanceof ProjectWindow) {
                Component c = ((ProjectWindow) window).getActiveTab();
                if (c instanceof PLWorksheet) {
                    PLWorksheet wb = (PLWorksheet) c;
                    // Taken before any cell changes. It is only used when no sample is touched,
                    // because that path ends with an undo entry instead of a save.
                    Document copy = wb.createDocumentForUndo();
                    ProjectTreeModel model = ProjectExplorer.getInstance().getProjectPaths();
                    // Holds the project of the most recently deleted sample node; it is
                    // overwritten on each deletion and saved once at the end.
                    Project unsavedProject = null;
                    // Set whenever a sample reference is met or a SampleCell is cleared; it
                    // switches the ending from undo registration to saving the window.
                    boolean samplesCleared = false;

                    CellSelectionModel selectionModel = wb.getSelection();
                    Integer[] fullySelectedRows = wb.getFullySelectedRows();
                    ArrayList<Cell> sampleCells = new ArrayList<Cell>();
                    // The selection stores view column indexes, so getColumnByViewIndex resolves
                    // each one against the current column order.
                    for (CellIndices ci : selectionModel.getFreelySelectedCells()) {

                        Cell cell = wb.getColumnByViewIndex(ci.getColumn()).getCellAt(ci.getRow());
                        // Positions that hold no cell object are skipped.
                        if (cell == null)
                            continue;
                        if (cell instanceof SampleCell) {
                            // sample cells are collected whether or not their row is fully selected
                            for (int i = 0; i < fullySelectedRows.length; i++) {
                                Integer fullySelectedRow = fullySelectedRows[i];
                                if (cell.getRowIndex() == fullySelectedRow.intValue()) {
                                    break;
                                }
                            }
                            // SampleCells are not cleared here; they wait for the confirmation
                            // dialog below.
                            sampleCells.add(cell);
                            continue;
                        }
                        // An ordinary cell can still point at a sample file, and its tree node is
                        // looked up by that file's absolute path.
                        ChemicalSampleReference sampleRef = cell.getChemicalSampleReference();
                        if (sampleRef != null) {
                            File referencedSample = new File((sampleRef).getAbsolutePath());
                            DefaultProjectTreeNode sampleNode = model.getNode(referencedSample);
                            // If the file has no node in the tree, nothing is deleted, yet
                            // samplesCleared is still set, so the window is saved rather than an
                            // undo step recorded.
                            if (sampleNode != null) {
                                unsavedProject = sampleNode.getProject();
                                // Listeners are notified before the node is deleted, while it is
                                // still in the model.
                                ProjectExplorer.getInstance().fireItemDeletingEvent(new ProjectExplorerEvent(sampleNode));
                                model.delete(sampleNode);
                            }
                            samplesCleared = true;
                        }
                        // Every non-sample cell that reaches here is cleared, whether or not it
                        // held a reference.
                        cell.clear();
                    }
                    // One prompt covers all collected SampleCells. For example, three selected
                    // SampleCells give a single dialog, and answering No keeps all three while the
                    // ordinary cells stay cleared.
                    if (sampleCells.size() > 0) {
                        boolean dependantCellsFound = false;
                        int choice = JOptionPane.showConfirmDialog(m_parentWindow,
                                dependantCellsFound ? ResourceManager.getResource("CLEAR_SAMPLE_CELL_WARN")
                                        : ResourceManager.getResource("CONFIRM_CLEAR_CELLS"),
                                ResourceManager.getResource("CONFIRM_DELETE"), JOptionPane.YES_NO_OPTION);

                        if (choice == JOptionPane.YES_OPTION) {
                            for (int i = 0; i < sampleCells.size(); i++) {
                                // The cast holds because only SampleCell instances were added to
                                // the list.
                                SampleCell sampleCell = (SampleCell) sampleCells.get(i);
                                File sampleFile = sampleCell.getSampleFile();
                                // A SampleCell with no file skips the tree deletion but is still
                                // cleared below.
                                DefaultProjectTreeNode sampleNode = (sampleFile != null) ? model.getNode(sampleFile)
                                        : null;
                                if (sampleNode != null) {
                                    unsavedProject = sampleNode.getProject();
                                    ProjectExplorer.getInstance().fireItemDeletingEvent(new ProjectExplorerEvent(sampleNode));
                                    model.delete(sampleNode);
                                }
                                sampleCell.clear();
                                // Besides clearing the cell object, this also nulls the column's
                                // value at that row.
                                sampleCell.getColumn().setNull(sampleCell.getRowIndex());
                                samplesCleared = true;
                            }
                        }
                    }
                    // Whole columns are handled after the cells. Sample columns are kept, and
                    // every other selected column is swapped for an empty DefaultColumn with the
                    // same model index and preferred width.
                    int[] fullySelected = wb.getSelectedColumnIndexes();
                    for (int j = 0; j < fullySelected.length; j++) {
                        Column selected = wb.getColumnByViewIndex(fullySelected[j]);
                        if (!(selected instanceof SampleColumn)) {
                            // The column is deselected first, and then its empty replacement is
                            // built and swapped in.
                            wb.getSelection().removeSelectedColumn(fullySelected[j]);
                            // On QSAR worksheets, the new column gets a selection checkbox.
                            boolean addColumnSelectionCheckbox = (wb.getSubType() == ProjectLeaderDocument.SubType.QSAR);
                            DefaultColumn newCol = new DefaultColumn(wb.getDataModel(), selected.getModelIndex(),
                                    addColumnSelectionCheckbox);
                            newCol.setPreferredWidth(selected.getPreferredWidth());
                            wb.getDataModel().replaceColumn(selected, newCol);
                        }
                    }
                    // Only set if a sample tree node was actually deleted, so a clear with no node
                    // removal saves no project.
                    if (unsavedProject != null) {
                        unsavedProject.save();
                    }

                    // A HEADER_ROW event tells table listeners the structure changed, so replaced
                    // columns and headers are rebuilt, not just cell values.
                    TableModelEvent event = new TableModelEvent(wb.getDataModel().getTableModel(), TableModelEvent.HEADER_ROW);
                    wb.getDataModel().fireTableChanged(event);

                    // No undo entry is recorded on this branch; the sample change is persisted by
                    // saving the window.
                    if (samplesCleared) {
                        ((ProjectWindow) window).save();
                    } else {
                        // When no sample was involved, the snapshot from before the clear becomes
                        // an undo entry labelled with the EDIT_CLEAR resource.
                        um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WBUndoableEdit(
                                ResourceManager.getResource("EDIT_CLEAR"), wb, copy)));
                    }
                }
            }
        } catch (CACheException cre) {

            m_log.error("actionPerformed() --> Caught an exception: ", cre);
            // CACheException shows its own modal; any other exception shows its message under the
            // ERROR_TITLE_KEY title.
            cre.showErrorModal(m_parentWindow);

        } catch (Exception cee) {

            m_log.error("actionPerformed() --> Caught an exception: ", cee);

            JOptionPane.showMessageDialog(m_parentWindow, cee.getMessage(), ResourceManager.getResource("ERROR_TITLE_KEY"),
                    JOptionPane.ERROR_MESSAGE);

        }

        m_log.trace("actionPerformed() --> End");
    }
}

/*
 * Cuts the contiguous selection of the active worksheet. The cells are copied to the application
 * clipboard through ProjectLeader and, as tab-separated text, to the system clipboard; every
 * selected cell is then set to null and an undoable edit is posted. The previous system clipboard
 * contents are saved in fields first, and the worksheet is held in a field for the run. A
 * non-contiguous selection stops with an error dialog before anything changes, and errors are
 * logged and shown in dialogs.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeader;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLUndoableAction;
import com.welvitix.workspace.chemicalspreadsheet.actions.WBUndoableEdit;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.table.Cell;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.table.DataModel;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.util.SortedMap;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;

/**
 * The Class WBEditCutAction.
 */
public class WBEditCutAction extends PLUndoableAction {

	/** The m_log. */
	private static Logger m_log = LogManager.getLogger(WBEditCutAction.class);

	/** The m_parent window. */
	private WorkspaceMainFrame m_parentWindow;

	/** The m_worksheet. */
	private PLWorksheet m_worksheet;

	/** The m_undo clip contents. */
	private Transferable m_undoClipContents;

	/** The m_redo clip contents. */
	private Transferable m_redoClipContents;

	/** The m_undo clip columns. */
	private DataModel m_undoClipColumns;

	/**
	 * Instantiates a new wB edit cut action.
	 * 
	 * @param parentWindow
	 *            the parent window
	 * @param labelKey
	 *            the label key
	 * @param tooltipKey
	 *            the tooltip key
	 * @param accelerator
	 *            the accelerator
	 */
	public WBEditCutAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey, char accelerator) {
		super(labelKey, tooltipKey, accelerator);
		m_parentWindow = parentWindow;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		CACheUndoManager um = Workspace.getInstance().getUndoManager();

		Clipboard clipBoard;

		try {
			// Just in case we need to undo...
			clipBoard = Toolkit.getDefaultToolkit().getSystemClipboard();
			// The contents are saved before the system clipboard is overwritten below, and the
			// redo slot is reset on each run.
			m_undoClipContents = clipBoard.getContents(this);
			m_redoClipContents = null;

			// Copy to clipboard
			StringBuffer sbf = new StringBuffer();

			MDIChildWindow window = m_parentWindow.getActiveChildWindow();
			if (window != null && window instanceof ProjectWindow) {

				// The tab is cast without a type check, so a tab that is not a worksheet raises
				// ClassCastException, which the generic catch shows as an error dialog.
				m_worksheet = (PLWorksheet) ((ProjectWindow) window).getActiveTab();
				if (!m_worksheet.isSelectionContiguous()) {

					JOptionPane.showMessageDialog(m_parentWindow, "Cell selection must be contiguous for a copy",
							"Selection Error", JOptionPane.ERROR_MESSAGE);
					return;
				}

				DataModel copiedCellsDataModel = m_worksheet.copySelectedCells();

				m_undoClipColumns = ProjectLeader.setClipboardDataModel(copiedCellsDataModel);

				int[] selectedRows = m_worksheet.getSelectedRows();

				if (copiedCellsDataModel != null) {

					// The text is built from the columns of the copied DataModel, not from the
					// worksheet.
					Column[] copiedCells = copiedCellsDataModel.copyAllColumns();

					for (int k = 0; k < copiedCells.length; k++) {
						Column col = copiedCells[k];
						// Each non-null heading is followed by a tab, and the header line always
						// ends with a newline, even when no heading was written.
						if (col.getHeading(true) != null) {
							sbf.append(col.getHeading(true));
							sbf.append("\t");
						}
					}
					sbf.append("\n");

					if (selectedRows != null) {

						// selectedRows supplies only the row count, while cells are read by
						// position i from the copied columns and a missing cell is written as "~";
						// for example, two columns in one row with the second cell missing give
						// "x\t~".
						for (int i = 0; i < selectedRows.length; i++) {

							for (int j = 0; j < copiedCells.length; j++) {
								Column col = copiedCells[j];
								Cell cellAtI = col.getCellAt(i);
								if (cellAtI != null) {
									sbf.append(cellAtI.toString());
								} else {
									sbf.append("~");
								}
								if (j < copiedCells.length - 1)
									sbf.append("\t");
							}
							sbf.append("\n");
						}
					}
				}

				// The system clipboard is written even when no data model was copied, and in that
				// case the text is empty.
				StringSelection stsel = new StringSelection(sbf.toString());
				clipBoard = Toolkit.getDefaultToolkit().getSystemClipboard();
				clipBoard.setContents(stsel, Workspace.getInstance());

				SortedMap<Integer, int[]> selection = m_worksheet.getSelection().getSelection(m_worksheet.getRowCount(),
						m_worksheet.getColumnCount());
				// An empty selection leaves the worksheet unchanged and posts no undo edit.
				if (selection.size() > 0) {
					for (Integer selColIndex : selection.keySet()) {
						Column col = m_worksheet.getColumnByViewIndex(selColIndex);
						int[] is = selection.get(selColIndex);
						for (int i : is) {
							Integer selCellIndex = i;
							// Clearing uses the worksheet's own selection map from column view
							// index to row indices, so each selected cell becomes null at its
							// position in the worksheet.
							col.setNull(selCellIndex);
						}
					}

					Document copyForUndo = m_worksheet.createDocumentForUndo();
					// The edit wraps a worksheet document snapshot and is labelled with this
					// action's own label.
					um.undoableEditHappened(new UndoableEditEvent(e.getSource(),
							new WBUndoableEdit(super.getLabel(), m_worksheet, copyForUndo)));

					// Listeners are told about the change before the view is resized and
					// repainted.
					m_worksheet.fireTableChanged();

					m_worksheet.resizeAndRepaint();
				}
			}
		} catch (CACheException cre) {
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			cre.showErrorModal(m_parentWindow);
		} catch (Exception cee) {
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			JOptionPane.showMessageDialog(m_parentWindow, cee.getMessage(),
					ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
		} finally {
		}
		m_log.trace("actionPerformed() --> End");
	}

}

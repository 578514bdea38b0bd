/*
 * Pastes into the active worksheet of the active project window from one of three sources: a
 * chemical sample held by the workspace, columns held in the application's own clipboard data
 * model, or plain text on the system clipboard. An XML snapshot of the worksheet is taken before
 * any change; it becomes the undo state of a WBUndoableEdit when a paste completes and is restored
 * if an exception escapes. The selection is reduced to its first selected column and the first row
 * listed for that column, which together anchor the paste.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.ResourceManager;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeader;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLUndoableAction;
import com.welvitix.workspace.chemicalspreadsheet.actions.WBUndoableEdit;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.table.CellSelectionModel;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.table.DataModel;
import com.welvitix.workspace.chemicalspreadsheet.table.PLTable;
import com.welvitix.workspace.chemicalspreadsheet.table.SampleColumn;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.List;
import java.util.SortedMap;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;

public class WBEditPasteAction extends PLUndoableAction {
	private static Logger m_log = LogManager.getLogger(WBEditPasteAction.class);
	private WorkspaceMainFrame m_parentWindow;
	/**
	 * Right-hand table view of the worksheet found by the latest actionPerformed; the sample paste
	 * and pasteClipboard both act on it, so it must be set before either runs.
	 */
	private PLTable m_activeTable;

	/**
	 * Instantiates a new edits the paste action.
	 *
	 * @param parentWindow the parent window
	 * @param labelKey     the label key
	 * @param tooltipKey   the tooltip key
	 * @param accelerator  the accelerator
	 */
	public WBEditPasteAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey, char accelerator) {
		super(labelKey, tooltipKey, accelerator);
		m_parentWindow = parentWindow;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		PLWorksheet worksheet = null;
		MDIChildWindow cw = m_parentWindow.getActiveChildWindow();
		if (cw != null && cw instanceof ProjectWindow) {
			Component c = ((ProjectWindow) cw).getActiveTab();
			if (c instanceof PLWorksheet) {
				worksheet = (PLWorksheet) c;
				m_activeTable = worksheet.getRightTableView();
			}
		}
		if (worksheet == null)
			return;
		CACheUndoManager undoManager = Workspace.getInstance().getUndoManager();
		// Taken before the try so the catch block can roll the worksheet back with
		// undoChangedDataModel.
		Document mods = worksheet.createDocumentForUndo();
		try {
			CellSelectionModel selectionModel = worksheet.getSelection();

			// check workbook for the rows and columns that are selected
			SortedMap<Integer, int[]> selection = selectionModel.getSelection(worksheet.getRowCount(),
					worksheet.getColumnCount());

			// check for column selections
			int[] selectedColumnViewIndices = (selection.size() > 0 ? new int[] { selection.firstKey() } : null);
			// For example, if the map holds column 2 with rows {3, 4} and column 5 with rows {1},
			// the anchor is column 2, row 3; with an empty map these arrays all stay null.
			Column[] selectedColumns = (selection.size() > 0
					? new Column[] { worksheet.getColumnByViewIndex(selectedColumnViewIndices[0]) }
					: null);

			// check for row selections
			int[] selectedRows = (selection.size() > 0 ? new int[] { selection.get(selection.firstKey())[0] } : null);

			List<Integer> selectedColumnHeaders = worksheet.getSelectedColumnHeaders();

			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			// Header selections are read separately, so a paste still proceeds when only column
			// headers are selected and the cell selection is empty; then the row and column arrays
			// are null and the sample path is skipped.
			if (selection.size() > 0 || selectedColumnHeaders.size() > 0) {
				boolean done = false;
				// The sample path needs one anchor cell in a SampleColumn and a pasteable
				// workspace sample.
				if ((selectedRows != null) && (selectedRows.length == 1) && (selectedColumnViewIndices.length == 1)
						&& Workspace.canPaste() && (selectedColumns[0] instanceof SampleColumn)) {
					done = m_activeTable.pasteChemicalSample(Workspace.getClipSample(), selectedColumns[0],
							selectedRows[0]);
					// The clip sample is discarded after one attempt, and the fallback branch
					// discards it too, so it never outlives a paste.
					Workspace.removeClipSample();
				}
				if (!done) {
					Workspace.removeClipSample();
					DataModel clipboardColumns = ProjectLeader.getClipboardDataModel();
					// While the application still owns the system clipboard its own data model
					// wins: copied columns are pasted whole, otherwise the text path is used; once
					// ownership is lost only a string on the system clipboard is pasted.
					if (!ProjectLeader.lostClipboardOwnership()) {
						if (clipboardColumns != null) {
							worksheet.paste(clipboardColumns);
						} else {
							pasteClipboard(clipboard, selectedRows, selectedColumnViewIndices, selectedColumnHeaders,
									worksheet, undoManager, e, mods);
						}
						worksheet.fireTableChanged();
						worksheet.resizeAndRepaint();
						// pasteClipboard records its own undo edit, so one is added here only for
						// the column paste, keeping a single undo entry per paste.
						if (clipboardColumns != null)
							undoManager.undoableEditHappened(
									new UndoableEditEvent(e.getSource(), new WBUndoableEdit(super.getLabel(), worksheet, mods)));
					} else if (isDataFlavorAvailable(DataFlavor.stringFlavor, clipboard)) {
						pasteClipboard(clipboard, selectedRows, selectedColumnViewIndices, selectedColumnHeaders,
								worksheet, undoManager, e, mods);
					}
				}
			}

		} catch (Exception cee) {
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			JOptionPane.showMessageDialog(m_parentWindow, cee.getMessage(),
					ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
			// Restores the pre-paste snapshot so a failed paste leaves the worksheet as it was.
			worksheet.undoChangedDataModel(mods);
		}
		m_log.trace("actionPerformed() --> End");
	}

	/**
	 * Checks if is data flavor available.
	 *
	 * @param dataFlavor the data flavor
	 * @param clipBoard  the clip board
	 * @return true, if is data flavor available
	 */
	private boolean isDataFlavorAvailable(DataFlavor dataFlavor, Clipboard clipBoard) {
		// The flavor list is compared with DataFlavor.equals, which matches on MIME type and
		// representation class.
		Transferable contents = clipBoard.getContents(null);
		if (contents == null)
			return false;
		DataFlavor[] dataFlavors = contents.getTransferDataFlavors();
		for (int i = 0; i < dataFlavors.length; i++)
			if (dataFlavors[i].equals(dataFlavor))
				return true;
		return false;
	}

	/**
	 * Paste clipboard.
	 *
	 * @param clipboard             the clipboard
	 * @param selectedRows          the selected rows
	 * @param selectedColumnIndices the selected column indices
	 * @param selectedColumnHeaders the selected column headers
	 * @param worksheet             the worksheet
	 * @param um                    the um
	 * @param e                     the e
	 * @param mods                  the mods
	 */
	private void pasteClipboard(Clipboard clipboard, int[] selectedRows, int[] selectedColumnIndices,
			List<Integer> selectedColumnHeaders, PLWorksheet worksheet, CACheUndoManager um, ActionEvent e,
			Document mods) {
		String delim;

		// The clipboard is read again here; if it is empty or holds no string, nothing is pasted
		// and no undo edit is recorded.
		Transferable clipContents = clipboard.getContents(this);

		if (clipContents != null) {
			try {
				if (clipContents.isDataFlavorSupported(DataFlavor.stringFlavor)) {
					String trstring = (String) (clipContents.getTransferData(DataFlavor.stringFlavor));
					m_log.debug("String is:" + trstring);

					// For example, "a\tb\r\nc\td" contains a newline, so it splits into "a\tb\r"
					// and "c\td", keeping the carriage return on the first row; text with only
					// carriage returns splits on those instead.
					if (trstring.indexOf("\n") > -1) {
						delim = "\n";
					} else {
						delim = "\r";
					}

					StringTokenizer st1 = new StringTokenizer(trstring, delim);
					// The raw string travels with the tokenizer, together with the anchor cell and
					// header selection computed in actionPerformed.
					worksheet.pasteClipBoardString(m_activeTable, st1, trstring, selectedRows, selectedColumnIndices,
							selectedColumnHeaders);
					worksheet.resizeAndRepaint();
					// Reached only after pasteClipBoardString returns; a NumberFormatException
					// from it skips the undo entry and shows the could-not-paste message instead.
					um.undoableEditHappened(new UndoableEditEvent(e.getSource(),
							new WBUndoableEdit(super.getLabel(), worksheet, mods)));
				}
			} catch (UnsupportedFlavorException e1) {
				// Flavor and I/O failures are only printed to standard error, so the user sees no
				// message and no undo entry is recorded.
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (NumberFormatException nfe) {
				JOptionPane.showMessageDialog(m_parentWindow, ResourceManager.getResource("COULD_NOT_PASTE"),
						ResourceManager.getResource("PASTE_ERROR"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}

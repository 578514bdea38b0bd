/*
 * Copies the contiguous cell selection of the active worksheet to two places: to the application
 * clipboard as a DataModel through ProjectLeader, and to the system clipboard as tab-separated
 * text. The previous system clipboard contents are kept in fields before copying. The active
 * worksheet is stored in a field so toClipBoardText can read its selection. No undo edit is
 * posted; a tab that is not a worksheet is only logged, and a non-contiguous selection stops with
 * an error dialog.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeader;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLUndoableAction;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.table.DataModel;
import com.welvitix.workspace.chemicalspreadsheet.table.HeaderRenderer;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.util.SortedMap;

import javax.swing.JOptionPane;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class WBEditCopyAction.
 */
public class WBEditCopyAction extends PLUndoableAction {

	/** The m_log. */
	private static Logger m_log = LogManager.getLogger(WBEditCopyAction.class);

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
	 * Instantiates a new wB edit copy action.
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
	public WBEditCopyAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey, char accelerator) {
		super(labelKey, tooltipKey, accelerator);
		m_parentWindow = parentWindow;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		Workspace.getInstance().getUndoManager();

		try {
			Clipboard clipBoard;
			// Just in case we need to undo...
			clipBoard = Toolkit.getDefaultToolkit().getSystemClipboard();
			// The contents are saved before anything is copied, and the redo slot is reset on each
			// run.
			m_undoClipContents = clipBoard.getContents(this);
			m_redoClipContents = null;

			MDIChildWindow window = m_parentWindow.getActiveChildWindow();
			if (window != null && window instanceof ProjectWindow) {

				Component activeTab = ((ProjectWindow) window).getActiveTab();
				if (!(activeTab instanceof PLWorksheet)) {
					m_log.debug("Expected PLWorksheet, but found " + activeTab);
				} else {

					m_worksheet = (PLWorksheet) activeTab;
					// The text builder below takes row indices from one column only, so it relies
					// on every selected column sharing the same rows.
					if (!m_worksheet.isSelectionContiguous()) {

						JOptionPane.showMessageDialog(m_parentWindow, "Cell selection must be contiguous for a copy",
								"Selection Error", JOptionPane.ERROR_MESSAGE);
						return;
					}

					DataModel copiedCells = m_worksheet.copySelectedCells();

					// The value returned by setClipboardDataModel is kept in m_undoClipColumns.
					m_undoClipColumns = ProjectLeader.setClipboardDataModel(copiedCells);

					// This runs after the DataModel copy, so the system clipboard text follows the
					// same selection.
					toClipBoardText();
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

	/**
	 * To clip board text.
	 */
	private void toClipBoardText() {
		// The map goes from each column's view index to that column's selected row indices, in
		// ascending column order; an empty map returns without touching the system clipboard.
		SortedMap<Integer, int[]> selection = m_worksheet.getSelection().getSelection(m_worksheet.getRowCount(),
				m_worksheet.getColumnCount());
		if (selection.size() == 0)
			return;

		StringBuffer stringBuffer = new StringBuffer();
		boolean headerSelected = false;
		int[] selectedRows = null;
		for (Integer selColIndex : selection.keySet()) {
			// Row indices are taken from the first selected column and reused for every column.
			if (selectedRows == null) 
				selectedRows = selection.get(selColIndex);
			Column col = m_worksheet.getColumnByViewIndex(selColIndex);
			HeaderRenderer columnHeaderRenderer = (HeaderRenderer) col.getHeaderRenderer();
			// The header line lists only columns whose header is itself selected.
			if (!columnHeaderRenderer.isSelected()) 
				continue; // take only
								// selected
								// header
			String heading = col.getHeading(true);
			// A heading that is null or reads "null" in any letter case leaves its slot empty, but
			// the tab is still written so later headings stay aligned; for example, selected
			// headers A and null give "A\t\t".
			if (heading!=null && !StringUtils.equals(heading.toLowerCase(), "null"))
				stringBuffer.append(heading);
			stringBuffer.append("\t");
			headerSelected = true;
		}
		
		// The newline ends the header line only when at least one header was written.
		if (headerSelected)
			stringBuffer.append("\n");

		
		
		// Each row gets one field per selected column, separated by tabs with no trailing tab, and
		// an empty cell gives an empty field; for example, two columns holding 1 and nothing give
		// "1\t\n".
		for (int r=0; r<selectedRows.length ; r++) {
			int i = 0;
			for (Integer selColIndex : selection.keySet()) {
				Column column = m_worksheet.getColumnByViewIndex(selColIndex);
				Object cellValue = column.getCellAt(selectedRows[r]);
				if (cellValue != null) {
					stringBuffer.append(cellValue.toString());	
					if (i < selection.size() - 1)
						stringBuffer.append("\t");
				}
				else {
					stringBuffer.append("");
					if (i < selection.size() - 1)
						stringBuffer.append("\t");
				}
				i++;
			}
			stringBuffer.append("\n");
		}
		
		StringSelection stsel = new StringSelection(stringBuffer.toString());
		Clipboard clipBoard = Toolkit.getDefaultToolkit().getSystemClipboard();
		// The Workspace instance is registered as the owner of the clipboard contents.
		clipBoard.setContents(stsel, Workspace.getInstance());
		
	}

}

/*
 * Renames one worksheet column through an input dialog and records the change so it can be undone.
 * actionPerformed quietly returns unless the active child window is a ProjectWindow whose active
 * tab is a PLWorksheet. It then picks a column: the lowest selected header index, or else the
 * index stored earlier through setRightClickedColumnIndex. The user is asked for a new heading,
 * with the current one filled in. A real change snapshots the worksheet, applies the heading,
 * registers a WBUndoableEdit holding that snapshot on the shared undo manager, and redraws the
 * table.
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
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;

public class WBEditRenameColumnAction extends PLUndoableAction {

	private static final long serialVersionUID = 1L;

	private static Logger m_log = LogManager.getLogger(WBEditRenameColumnAction.class);

	private WorkspaceMainFrame m_parentWindow;
	/**
	 * Fallback view index, used only when no column header is selected; it stays null until
	 * setRightClickedColumnIndex is called, so that call must come first when the selection can be
	 * empty.
	 */
	private Integer rightClickedColumnIndex;

	/**
	 * Constructor
	 * 
	 * @param parentWindow
	 * @param labelKey
	 * @param tooltipKey
	 */
	public WBEditRenameColumnAction(final WorkspaceMainFrame parentWindow, final String labelKey,
			final String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}

	/**
	 * Constructor
	 * 
	 * @param parentWindow
	 * @param labelKey
	 * @param tooltipKey
	 * @param accelerator
	 */
	public WBEditRenameColumnAction(final WorkspaceMainFrame parentWindow, final String labelKey,
			final String tooltipKey, final int accelerator) {
		super(labelKey, tooltipKey, accelerator);
		m_parentWindow = parentWindow;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {

		m_log.trace("actionPerformed() --> Start");
		final CACheUndoManager um = Workspace.getInstance().getUndoManager();
		try {
			final MDIChildWindow window = m_parentWindow.getActiveChildWindow();
			if ((window == null) || (!(window instanceof ProjectWindow))) {
				return;
			}
			final Component c = ((ProjectWindow) window).getActiveTab();
			if (!(c instanceof PLWorksheet)) {
				return;
			}

			final PLWorksheet wb = (PLWorksheet) c;
			final List<Integer> selectedHeaderIndices = wb.getSelectedColumnHeaders();
			// Sorting makes the leftmost selected column win, e.g. selected headers [5, 2, 7]
			// become [2, 5, 7] and column 2 is renamed.
			Collections.sort(selectedHeaderIndices);
			int columnIndex = selectedHeaderIndices.size() > 0 ? selectedHeaderIndices.get(0)
					: rightClickedColumnIndex;
			final Column selectedColumn = wb.getColumnByViewIndex(columnIndex);
			final String currentHeader = selectedColumn.getHeading(true);
			final String newHeader = JOptionPane.showInputDialog(m_parentWindow,
					ResourceManager.getString("WBEDITRENAMECOLUMN_SPECIFY"), currentHeader);
			// showInputDialog returns null when the dialog is cancelled; an unchanged heading is
			// also skipped, so neither case leaves an empty undo entry.
			if (newHeader != null && !newHeader.equals(currentHeader)) {

				// The snapshot must be taken before setUserDefinedHeading, because the undo edit
				// restores the worksheet from this copy and so brings back the old heading.
				final Document copy = wb.createDocumentForUndo();
				selectedColumn.setUserDefinedHeading(newHeader);

				um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WBUndoableEdit(
						ResourceManager.getResource("WBEDITRENAMECOLUMN"), wb, copy)));

				// Repaint the workbook.
				wb.fireTableChanged();
			}

		} catch (final CACheException cre) {
			// CACheException shows its own modal error; any other exception falls to the generic
			// handler below, which shows its message under the shared error title.
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			cre.showErrorModal(m_parentWindow);
		} catch (final Exception cee) {
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			JOptionPane.showMessageDialog(m_parentWindow, cee.getMessage(),
					ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
		}

		m_log.trace("actionPerformed() --> End");
	}

	/**
	 * Stores the view index of the header that was right-clicked, for use when nothing is selected
	 * at the time the action runs.
	 */
	public void setRightClickedColumnIndex(int rightClickedColumnIndex) {
		this.rightClickedColumnIndex = rightClickedColumnIndex;
	}

}

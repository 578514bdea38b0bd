/*
 * Swing action that sorts the rows of the worksheet in the active project tab by a primary column
 * chosen in a modal dialog, and registers the sort for undo. The order of steps matters. First a
 * document snapshot of the worksheet is taken before the data is reordered. Then the sort options
 * go to the right-hand table view and the rows are sorted ascending or descending. The snapshot is
 * then posted as the undo edit, and table listeners are notified last.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLAction;
import com.welvitix.workspace.chemicalspreadsheet.actions.WBUndoableEdit;
import com.welvitix.workspace.chemicalspreadsheet.dialog.SortColumnsDialog;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.table.SortOptions;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;

public class WBViewSortAction extends PLAction {

	/**
	 * m_log is a static Logger for WBViewSortAction.class.
	 */
	private static Logger m_log = LogManager.getLogger(WBViewSortAction.class);
	
	/**
	 * Reference to parent window.
	 */
	private WorkspaceMainFrame m_parentWindow;
	
	/**
	 * Constructor.
	 * 
	 * @param parentWindow
	 * @param projectWindow
	 * @param labelKey
	 * @param tooltipKey
	 */
	public WBViewSortAction(WorkspaceMainFrame parentWindow, ProjectWindow projectWindow, String labelKey, String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.AbstractAction#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		// Fetched before the try block, but used only once a sort is confirmed.
		CACheUndoManager um = Workspace.getInstance().getUndoManager();
		
		try {
			Component c = Workspace.getInstance().getActiveProjectWindow().getActiveTab();
			
			if (c instanceof PLWorksheet) {
				PLWorksheet wb = (PLWorksheet) c;
				SortColumnsDialog sortDialog = new SortColumnsDialog(wb.getDataModel());
				sortDialog.setLocationRelativeTo(m_parentWindow);
				sortDialog.setModal(true);
				// The dialog is modal, so this call blocks until it closes and the results read
				// below are final.
				sortDialog.setVisible(true);
				
				if (! sortDialog.wasCancelled()) {
					// The snapshot is taken before any reordering, so undo returns to the pre-sort
					// rows.
					Document copy = wb.createDocumentForUndo();
					Column pc = sortDialog.getPrimaryKey();

					// With no primary column chosen, the sort is skipped, but the steps after this
					// block still run.
					if (pc != null) {
						Enumeration columns = wb.getAllColumns();
						ArrayList copyArrayList = new ArrayList();
						while (columns.hasMoreElements()) {
							copyArrayList.add(((Column) columns.nextElement()).copy());
						}
						
						SortOptions options = sortDialog.getSortOptions();
						// The view gets the same options that are passed to the sort itself.
						wb.getRightTableView().setSortOptions(options);
						
						if (sortDialog.isPrimarySortAscending()) {
							wb.sortColumnAscending(pc, options);
						} else {
							wb.sortColumnDescending(pc, options);
						}
					}
					
					// A null snapshot means no undo entry is made, and the sort stays in place.
					if (copy != null) {
						um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WBUndoableEdit(
								ResourceManager.getResource("EDIT_SORT"), 
								wb, 
								copy)));
					}
					
					// Fired after the data change and the undo registration so that listening
					// views redraw in the new order.
					wb.fireTableChanged();
				}
			}
		} catch (CACheException cre) {
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			cre.showErrorModal(m_parentWindow);
		} catch (Exception cee) {
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			JOptionPane.showMessageDialog(
					m_parentWindow, 
					cee.getMessage(),
					ResourceManager.getResource("ERROR_TITLE_KEY"),
					JOptionPane.ERROR_MESSAGE);
		} finally {
			
		}
		
		m_log.trace("actionPerformed() --> End");
	}
}

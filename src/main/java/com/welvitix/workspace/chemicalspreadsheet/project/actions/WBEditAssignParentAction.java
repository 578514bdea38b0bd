/*
 * Marks the fully selected columns of the active worksheet as parent columns, records an undo step
 * and refreshes the table. The worksheet is snapshotted as a document before the change so that a
 * WBUndoableEdit can restore it. The snapshot is registered with the workspace undo manager only
 * when it is not null. Tabs other than a PLWorksheet are ignored, and errors go to the log and to
 * an error dialog.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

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

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;

public class WBEditAssignParentAction extends PLUndoableAction {

	private static Logger m_log = LogManager.getLogger(WBEditAssignParentAction.class);

	private WorkspaceMainFrame m_parentWindow;

	public WBEditAssignParentAction(WorkspaceMainFrame parentWindow, ProjectWindow projectWindow, String labelKey,
			String tooltipKey) {

		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}

	public void actionPerformed(ActionEvent e) {

		m_log.trace("actionPerformed() --> Start");

		// Fetched from the workspace singleton, the same place the other undoable action here
		// registers its edits.
		CACheUndoManager um = Workspace.getInstance().getUndoManager();

		try {
			Component c = Workspace.getInstance().getActiveProjectWindow().getActiveTab();
			if (c instanceof PLWorksheet) {
				PLWorksheet worksheet = (PLWorksheet) c;
				// The snapshot must be taken before assignParentColunns runs; taken afterwards,
				// undo would restore the already-changed state.
				Document copy = worksheet.createDocumentForUndo();
				// The array is passed on without a length check.
				Column columns[] = worksheet.getFullySelectedColumns();
				worksheet.assignParentColunns(columns);
				// With a null snapshot, no undo entry is recorded, but the assignment still stands
				// and the table still refreshes.
				if (copy != null) {
					um.undoableEditHappened(
							new UndoableEditEvent(e.getSource(), new WBUndoableEdit(
									getLabel(), worksheet, copy)));
				}

				// Fired last so listeners redraw the table after both the change and its undo
				// registration.
				worksheet.fireTableChanged();
			}
		} catch (CACheException cre) {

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

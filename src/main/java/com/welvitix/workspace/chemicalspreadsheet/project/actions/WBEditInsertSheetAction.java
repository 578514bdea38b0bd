/*
 * Adds a new worksheet tab to the active project window and pushes an undoable edit for it onto
 * the workspace undo manager. The worksheet is created for the window it will live in and added as
 * a tab before the edit is registered, so an exception from construction or addTab reaches the
 * catch blocks without leaving an undo entry. Errors are logged and then shown either through the
 * CACheException's own modal or in a generic error dialog.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheUndoableEdit;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLUndoableAction;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBEditInsertSheetAction extends PLUndoableAction {
	private static Logger m_log = LogManager.getLogger(WBEditInsertSheetAction.class);
	private WorkspaceMainFrame m_parentWindow;

	public WBEditInsertSheetAction(WorkspaceMainFrame parentWindow, ProjectWindow projectWindow, String labelKey,
			String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}

	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		CACheUndoManager um = Workspace.getInstance().getUndoManager();

		try {
			// The sheet goes into whichever project window is active at the moment the action
			// fires.
			ProjectWindow pw = Workspace.getInstance().getActiveProjectWindow();
			PLWorksheet wb = new PLWorksheet(pw);
			pw.addTab(wb);

			um.undoableEditHappened(new UndoableEditEvent(m_parentWindow, new CACheUndoableEdit() {
				public String getPresentationName() {
					return ResourceManager.getResource("WBEDITINSERTSHEET");
				}

				public String getRedoPresentationName() {
					// Redo and undo labels prefix the localized WBEDITINSERTSHEET text with Redo
					// or Undo.
					return "Redo " + getPresentationName();
				}

				public String getUndoPresentationName() {
					return "Undo " + getPresentationName();
				}

				// The edit captures wb and pw, so undo and redo act on the same worksheet, in the
				// project window it was inserted into.
				public void undo() throws CannotUndoException {
					pw.removeTab(wb);
				}

				public void redo() throws CannotRedoException {
					pw.addTab(wb);
				}
			}));
		} catch (CACheException cre) {
			// A CACheException supplies its own modal error display, so it is shown through that
			// rather than through a plain message dialog.
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			cre.showErrorModal(m_parentWindow);
		} catch (Exception cee) {
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			JOptionPane.showMessageDialog(m_parentWindow, cee.getMessage(), ResourceManager.getResource("ERROR_TITLE_KEY"),
					JOptionPane.ERROR_MESSAGE);
		}
		m_log.trace("actionPerformed() --> End");
	}
}

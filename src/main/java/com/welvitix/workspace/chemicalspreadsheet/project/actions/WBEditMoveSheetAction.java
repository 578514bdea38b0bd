/*
 * Opens a dialog for rearranging the tabs of the active project window, placed relative to the
 * main frame. The dialog is built from that window's panes; this action itself registers no edit
 * with the undo manager, and its undo and redo methods only trace entry and exit. Errors from
 * building or showing the dialog are logged and reported to the user.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLUndoableAction;
import com.welvitix.workspace.chemicalspreadsheet.dialog.MoveTabDialog;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBEditMoveSheetAction extends PLUndoableAction {
	private static Logger m_log = LogManager.getLogger(WBEditMoveSheetAction.class);
	private WorkspaceMainFrame m_parentWindow;

	public WBEditMoveSheetAction(WorkspaceMainFrame parentWindow, ProjectWindow projectWindow, String labelKey,
			String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}

	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		Workspace.getInstance().getUndoManager();

		try {
			// If getActiveProjectWindow returns null, the NullPointerException from getPanes is
			// caught by the generic handler below and shown as an error dialog.
			MoveTabDialog dialog = new MoveTabDialog(Workspace.getInstance().getActiveProjectWindow().getPanes());
			// Positioning is set before the dialog is shown so it first appears over the main
			// frame.
			dialog.setLocationRelativeTo(m_parentWindow);
			dialog.setVisible(true);
		} catch (CACheException cre) {
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			cre.showErrorModal(m_parentWindow);
		} catch (Exception cee) {
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			JOptionPane.showMessageDialog(m_parentWindow, cee.getMessage(), ResourceManager.getResource("ERROR_TITLE_KEY"),
					JOptionPane.ERROR_MESSAGE);
		}
		m_log.trace("actionPerformed() --> End");
	}

	/**
	 * Can undo.
	 * 
	 * @return true, if successful
	 */
	public boolean canUndo() {
		return true;
	}

	/**
	 * Undo.
	 */
	public void undo() {
		m_log.trace("undo() --> Start");
		m_log.trace("undo() --> End");
	}

	/**
	 * Can redo.
	 * 
	 * @return true, if successful
	 */
	public boolean canRedo() {
		return true;
	}

	/**
	 * Redo.
	 */
	public void redo() {
		m_log.trace("redo() --> Start");
		m_log.trace("redo() --> End");
	}
}

/*
 * Swing action that shows or hides the row labels of the worksheet in the active project tab and
 * registers the change with the workspace undo manager. actionPerformed flips the header
 * visibility, repaints, then posts an undo edit. The inner edit holds no saved state and undoes or
 * redoes by flipping the same flag again. Errors are logged and shown in a dialog over the parent
 * frame.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLAction;
import com.welvitix.workspace.chemicalspreadsheet.actions.WBUndoableEdit;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBViewRowLabelsAction extends PLAction {

	/**
	 * m_log is a static Logger for WBViewRowLabelsAction.class.
	 */
	private static Logger m_log = LogManager.getLogger(WBViewRowLabelsAction.class);
	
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
	public WBViewRowLabelsAction(WorkspaceMainFrame parentWindow, ProjectWindow projectWindow, String labelKey, String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.AbstractAction#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		
		try {
			// The target is looked up each time the action fires, so it works on whichever tab is
			// active then rather than one fixed at construction.
			Component c = Workspace.getInstance().getActiveProjectWindow().getActiveTab();
			
			// Any other kind of active tab is left alone, and nothing is added to the undo
			// history.
			if (c instanceof PLWorksheet) {
				PLWorksheet wb = (PLWorksheet) c;
			
				wb.setRowHeaderVisible( ! wb.isRowHeaderVisible() );
				// Repaint after the flip so the table is laid out again with or without the
				// header.
				wb.resizeAndRepaint();
				
				// Add support for undo
				CACheUndoManager um = Workspace.getInstance().getUndoManager();
				// The edit is posted after the toggle and stores no before or after state, so
				// undoing it is correct only while the header is still as this toggle left it.
				um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new UndoableRowLabelsAction("Toggle Row Labels", wb)));
			}
		} catch (CACheException cre) {
			// Caught before the generic handler so this exception can show its own error dialog.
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

	/**
	 * Inner class for undo/redo support.
	 */
	private class UndoableRowLabelsAction extends WBUndoableEdit {
		/**
		 * Constructor.
		 * 
		 * @param label
		 * @param parent
		 */
		public UndoableRowLabelsAction(String label, PLWorksheet parent) {
			// No document snapshot is passed, since the change is reversed by toggling rather than
			// restored from a copy.
			super(label, parent, null);
		}
		
		/**
		 * Method to toggle row headers.
		 */
		private void toggleAction() {
			getParent().setRowHeaderVisible( ! getParent().isRowHeaderVisible() );
			getParent().resizeAndRepaint();
		}
		
		/* (non-Javadoc)
		 * @see com.welvitix.workspace.chemicalspreadsheet.actions.WBUndoableEdit#undo()
		 */
		public void undo() {
			// Undo and redo both flip the flag: visible becomes hidden and hidden becomes visible,
			// so each one reverses the step before it.
			toggleAction();
		}
		
		/* (non-Javadoc)
		 * @see com.welvitix.workspace.chemicalspreadsheet.actions.WBUndoableEdit#redo()
		 */
		public void redo() {
			toggleAction();
		}
		
	}
}

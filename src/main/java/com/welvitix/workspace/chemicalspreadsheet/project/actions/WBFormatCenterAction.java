/*
 * Centre-aligns the selection in the worksheet on the active tab of the workspace's active project
 * window and makes the change undoable. actionPerformed snapshots the worksheet, sets its
 * "alignment" formatting property to 1, hands the snapshot to a WBUndoableEdit registered with the
 * workspace undo manager, and repaints. If the active tab is null or not a PLWorksheet, nothing
 * happens. A CACheException shows its own modal; other exceptions appear in a message dialog.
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
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;

/**
 * This class centers a group of selected cells.
 * It is an undoable action.
 *
 */
public class WBFormatCenterAction extends PLUndoableAction {

	private static Logger m_log = LogManager.getLogger(WBFormatCenterAction.class);

	/** Parent Window */
	private WorkspaceMainFrame m_parentWindow;

	/**
	 * Constructor.
	 *
	 * @param parentWindow Parent Frame
	 * @param labelKey Label resource key
	 * @param tooltipKey Tooltip resource key
	 */

	public WBFormatCenterAction(WorkspaceMainFrame parentWindow,
			ProjectWindow projectWindow,
			String labelKey,
			String iconName,
			String iconPressedName,
			String tooltipKey ) {

		super(labelKey,  iconName, iconPressedName, tooltipKey);
		m_parentWindow = parentWindow;
	}

	/**
	 * Handles an Action Event
	 */

	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");

		CACheUndoManager um = Workspace.getInstance().getUndoManager();

		try {

			Component c = Workspace.getInstance().getActiveProjectWindow().getActiveTab();
			if (c instanceof PLWorksheet) {
				PLWorksheet wb = (PLWorksheet)c;
				// The snapshot must be taken before the property is set so that the edit holds the
				// state before centring; taking it afterwards would capture the already changed
				// state.
				Document copy = wb.createDocumentForUndo();
				// The left and right actions pass 0 and 2 for the same key.
				PLWorksheet.setFormattingProperty(wb,"alignment",1);
				um.undoableEditHappened(new UndoableEditEvent
						(e.getSource(),
								new WBUndoableEdit
								(ResourceManager.getResource("CHANGE_ALIGNMENT"),wb,copy)));
				// Runs last, after the edit is recorded and only on the success path, so the
				// screen shows the new alignment.
				wb.resizeAndRepaint();

			}
		} catch(CACheException cre) {
			m_log.error("actionPerformed() --> Caught an exception: ",cre);
			cre.showErrorModal(m_parentWindow);
		} catch(Exception cee) {
			m_log.error("actionPerformed() --> Caught an exception: ",cee);

			JOptionPane.showMessageDialog(m_parentWindow,
					cee.getMessage(),
					ResourceManager.getResource("ERROR_TITLE_KEY"),
					JOptionPane.ERROR_MESSAGE);
		}

		m_log.trace("actionPerformed() --> End");
	}

	/**
	 * Reports true whatever the worksheet state; canRedo does the same.
	 */
	public boolean canUndo() {
		return true;
	}

	public void undo() {
		m_log.trace("undo() --> Start");
		m_log.trace("undo() --> End");
	}

	public boolean canRedo() {
		return true;
	}

	public void redo() {
		m_log.trace("redo() --> Start");
		m_log.trace("redo() --> End");
	}
}

/*
 * Left-aligns the selected cells of the worksheet on the active tab of the active project window,
 * as an undoable change. The two constructors differ only in whether icon names are passed to the
 * base action. actionPerformed takes an undo snapshot, sets the "alignment" property to 0,
 * registers a WBUndoableEdit named from the CHANGE_ALIGNMENT resource with the workspace undo
 * manager, and then repaints. Nothing happens when the active tab is not a PLWorksheet, and errors
 * are shown as in the other formatting actions.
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
 * This class left justifies a group of selected cells.
 * This is an undoable action.
 *
 */
public class WBFormatLeftAction extends PLUndoableAction {

	private static Logger m_log = LogManager.getLogger(WBFormatLeftAction.class);

	/** Parent Window */
	private WorkspaceMainFrame m_parentWindow;

	/**
	 * Constructor.
	 *
	 * @param parentWindow Parent Frame
	 * @param projectWindow ProjectWindow
	 * @param labelKey Label resource key
	 * @param tooltipKey Tooltip resource key
	 */

	public WBFormatLeftAction(WorkspaceMainFrame parentWindow,
			ProjectWindow projectWindow,
			String labelKey,
			String tooltipKey ) {

		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}

	/**
	 * This is the icon variant of the constructor; the first one gives the base class only the
	 * label and tooltip keys.
	 */
	public WBFormatLeftAction(WorkspaceMainFrame parentWindow,
			ProjectWindow projectWindow,
			String labelKey,
			String iconName,
			String iconPressedName,
			String tooltipKey ) {

		super(labelKey, iconName, iconPressedName, tooltipKey);
		m_parentWindow = parentWindow;
	}

	/**
	 * Handles an Action Event
	 */

	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");

		CACheUndoManager um = Workspace.getInstance().getUndoManager();

		try {
			// If getActiveProjectWindow returns null, this call throws a NullPointerException,
			// which the generic handler below reports in a message dialog.
			Component c = Workspace.getInstance().getActiveProjectWindow().getActiveTab();
			if (c instanceof PLWorksheet) {
				PLWorksheet wb = (PLWorksheet)c;
				// The snapshot comes first; if it were taken after the property change, the edit
				// would hold the new alignment instead of the old one.
				Document copy = wb.createDocumentForUndo();
				PLWorksheet.setFormattingProperty(wb,"alignment",0);
				um.undoableEditHappened(new UndoableEditEvent
						(e.getSource(),
								new WBUndoableEdit
								(ResourceManager.getResource("CHANGE_ALIGNMENT"),wb,copy)));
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
	 * Always true, independent of the worksheet; canRedo likewise.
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

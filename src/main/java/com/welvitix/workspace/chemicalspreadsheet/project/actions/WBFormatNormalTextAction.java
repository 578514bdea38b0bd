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
 * This class takes the selected cells and makes normal text for the
 * format as opposed to MolecularFormula formatting.
 * It is an undoable action.
 *
 */
public class WBFormatNormalTextAction extends PLUndoableAction {

	/**
	 * Sets "MolecularFormula" to 0 on the selected cells, the opposite of
	 * WBFormatMolecularFormulaAction, which sets it to 1.
	 */
	private static Logger m_log = LogManager.getLogger(WBFormatNormalTextAction.class);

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

	public WBFormatNormalTextAction(WorkspaceMainFrame parentWindow,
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

			// getActiveProjectWindow() is used unchecked, so a null window ends in the error
			// dialog. Tabs that are not worksheets are ignored.
			Component c = Workspace.getInstance().getActiveProjectWindow().getActiveTab();
			if (c instanceof PLWorksheet) {
				PLWorksheet wb = (PLWorksheet)c;
				// This has to run before the property change so the undo edit keeps the formatting
				// as it was.
				Document copy = wb.createDocumentForUndo();
				PLWorksheet.setFormattingProperty(wb,"MolecularFormula",0);
				// The edit is labelled NORMAL_TEXT and is added only after the property change
				// succeeds, so a failed change leaves no undo entry.
				um.undoableEditHappened(new UndoableEditEvent
						(e.getSource(),
								new WBUndoableEdit(
										ResourceManager.getResource("NORMAL_TEXT"),
										wb,
										copy)));
				// The repaint runs only after both the change and the undo registration have
				// completed.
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

	public boolean canUndo() {
		return true;
	}

	public void undo() {
		m_log.trace("undo() --> Start");

		// Needs to implement choosing either normal text or molecular formula for undo.
		// Might be easier to make undoable for each selected cell than the whole range of cells.

		m_log.trace("undo() --> End");
	}

	public boolean canRedo() {
		return true;
	}

	public void redo() {
		m_log.trace("redo() --> Start");

		// Needs to implement choosing either normal text or molecular formula for redo.
		// Might be easier to make undoable for each selected cell than the whole range of cells.
		m_log.trace("redo() --> End");
	}
}

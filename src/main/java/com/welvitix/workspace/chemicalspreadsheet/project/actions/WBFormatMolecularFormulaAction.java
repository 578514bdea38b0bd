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
 * This class applies molecular formula formatting to numbers in a formula.
 * For example, H2O would be formatted so that the 2 would appear as a
 * subscript.  This action processes a selected range of cells.
 * It is an undoable action.
 *
 */
public class WBFormatMolecularFormulaAction extends PLUndoableAction {

	/**
	 * Sets "MolecularFormula" to 1 on the selected cells; WBFormatNormalTextAction sets the same
	 * property back to 0.
	 */
	private static Logger m_log = LogManager.getLogger(WBFormatMolecularFormulaAction.class);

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

	public WBFormatMolecularFormulaAction(WorkspaceMainFrame parentWindow,
			ProjectWindow projectWindow,
			String labelKey,
			String tooltipKey ) {

		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}

	/**
	 * Handles an Action Event
	 */

	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");

		CACheUndoManager um = Workspace.getInstance().getUndoManager();

		try {

			// A null active project window throws here and is reported by the generic handler. A
			// tab that is not a PLWorksheet does nothing.
			Component c = Workspace.getInstance().getActiveProjectWindow().getActiveTab();
			if (c instanceof PLWorksheet) {
				PLWorksheet wb = (PLWorksheet)c;
				// The snapshot is taken before the formatting change so that the undo edit holds
				// the earlier state.
				Document copy = wb.createDocumentForUndo();
				PLWorksheet.setFormattingProperty(wb,"MolecularFormula",1);
				// The edit is labelled MOLECULAR_FORMULA and registered only if
				// setFormattingProperty returned normally.
				um.undoableEditHappened(new UndoableEditEvent
						(e.getSource(),
								new WBUndoableEdit
								(ResourceManager.getResource("MOLECULAR_FORMULA"),wb,copy)));

				// The repaint follows the undo registration, so an exception in either step skips
				// it.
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
}

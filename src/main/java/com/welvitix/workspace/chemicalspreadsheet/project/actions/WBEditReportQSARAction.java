/*
 * Creates a report tab for each selected AutoQSARColumn in the active worksheet and registers one
 * undo entry covering all of them. The active tab is cast straight to PLWorksheet, so a different
 * tab type throws, and the generic handler shows the error. Each qualifying column's
 * makeNewReportTab result is collected in an array. The anonymous edit's undo removes those tabs
 * through the active project window, and its redo adds them again.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheUndoableEdit;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.PLTab;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLUndoableAction;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.table.AutoQSARColumn;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBEditReportQSARAction extends PLUndoableAction {

	private static Logger m_log = LogManager.getLogger(WBEditReportQSARAction.class);

	private WorkspaceMainFrame m_parentWindow;

	/**
	 * Constructor
	 * 
	 * @param parentWindow
	 * @param labelKey
	 * @param tooltipKey
	 */
	public WBEditReportQSARAction(final WorkspaceMainFrame parentWindow, final ProjectWindow projectWindow,
			final String labelKey, final String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {

		m_log.trace("actionPerformed() --> Start");
		final CACheUndoManager um = Workspace.getInstance().getUndoManager();
		try {
			// Becomes true as soon as one report tab has been made; it decides whether any undo
			// entry is registered.
			boolean undoableEditHappened = false;
			final PLWorksheet thisWorksheet = (PLWorksheet) Workspace.getInstance().getActiveProjectWindow()
					.getActiveTab();

			final Column[] columns = thisWorksheet.getSelectedColumns();

			// The array is sized for every selected column, but only the first j slots are filled,
			// e.g. three selected columns with one QSAR column give one report and two empty
			// slots. Because the anonymous edit captures this variable, it must stay effectively
			// final.
			PLTab[] worksheets = new PLTab[columns.length];

			int j = 0;
			for (int i = 0; i < columns.length; i++) {
				final Column column = columns[i];
				if (column != null && column instanceof AutoQSARColumn) {
					final AutoQSARColumn qsarColumn = (AutoQSARColumn) column;
					// j counts the reports made so far, so reports are packed at the front of the
					// array in selection order.
					worksheets[j++] = qsarColumn.makeNewReportTab();
					undoableEditHappened = true;
				}

			}
			// When no AutoQSARColumn was selected, nothing is registered and the action ends
			// without an undo step.
			if (undoableEditHappened) {
				um.undoableEditHappened(new UndoableEditEvent(m_parentWindow, new CACheUndoableEdit() {
					@Override
					public String getPresentationName() {
						return ResourceManager.getResource("WBEDITREPORTQSAR");
					}

					@Override
					public String getRedoPresentationName() {
						return "Redo " + getPresentationName();
					}

					@Override
					public String getUndoPresentationName() {
						return "Undo " + getPresentationName();
					}

					@Override
					public void undo() throws CannotUndoException {

						// Undo walks the whole array and removes each entry from whichever project
						// window is active at undo time.
						for (int i = 0; i < worksheets.length; i++) {
							Workspace.getInstance().getActiveProjectWindow().removeTab(worksheets[i]);
						}

					}

					@Override
					public void redo() throws CannotRedoException {
						// Redo adds the same tab objects again rather than building new reports,
						// so their state at undo time is kept.
						for (int i = 0; i < worksheets.length; i++) {
							Workspace.getInstance().getActiveProjectWindow().addTab(worksheets[i]);
						}
					}
				}));
			}
		} catch (final CACheException cre) {
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			cre.showErrorModal(m_parentWindow);
		} catch (final Exception cee) {
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			JOptionPane.showMessageDialog(m_parentWindow, cee.getMessage(),
					ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
		}

		m_log.trace("actionPerformed() --> End");
	}

}

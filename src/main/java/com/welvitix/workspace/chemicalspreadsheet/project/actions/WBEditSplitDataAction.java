/*
 * Runs the split-column dialog on the active worksheet and records the result for undo. A snapshot
 * of the worksheet is taken before the dialog opens. This action changes no data itself, so
 * whatever the dialog did to the worksheet is covered by that snapshot. Only when the dialog
 * reports a split is a WBUndoableEdit registered with the snapshot and the table redrawn. Other
 * tab types are ignored.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLUndoableAction;
import com.welvitix.workspace.chemicalspreadsheet.actions.WBUndoableEdit;
import com.welvitix.workspace.chemicalspreadsheet.dialog.SplitColumnDialog;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;

public class WBEditSplitDataAction extends PLUndoableAction {

	private static final long serialVersionUID = 1L;

	private static Logger m_log = LogManager.getLogger(WBEditSplitDataAction.class);

	private WorkspaceMainFrame m_parentWindow;

	/**
	 * Constructor
	 * 
	 * @param parentWindow
	 * @param labelKey
	 * @param tooltipKey
	 */
	public WBEditSplitDataAction(final WorkspaceMainFrame parentWindow, final ProjectWindow projectWindow,
			final String labelKey, final String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {

		m_log.trace("actionPerformed() --> Start");
		final CACheUndoManager um = Workspace.getInstance().getUndoManager();
		try {
			final Component c = Workspace.getInstance().getActiveProjectWindow().getActiveTab();
			if (c instanceof PLWorksheet) {

				final PLWorksheet wb = (PLWorksheet) c;
				// The snapshot has to exist before the dialog opens, since the dialog may change
				// the worksheet. If the user cancels, the snapshot is simply dropped.
				final Document copy = wb.createDocumentForUndo();
				final SplitColumnDialog dialog = new SplitColumnDialog(m_parentWindow, wb);
				// isSplit is read as soon as setVisible returns, so this flow depends on the
				// dialog blocking until it is closed.
				dialog.setVisible(true);

				if (dialog.isSplit()) {
					// The undo entry uses the event source rather than the parent window as its
					// source, as the column rename action does.
					um.undoableEditHappened(new UndoableEditEvent(e.getSource(), new WBUndoableEdit(
							ResourceManager.getResource("WBEDITSPLITDATA"), wb, copy)));
					// The redraw comes after the edit is registered, so the table shows the split
					// data whichever way the dialog changed it.
					wb.fireTableChanged();
				}
			}
		} catch (final CACheException cre) {
			// CACheException shows its own modal; any other failure appears as a message dialog
			// with the shared error title.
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

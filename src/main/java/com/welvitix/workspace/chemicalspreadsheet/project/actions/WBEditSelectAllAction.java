/*
 * Selects the whole active worksheet by calling setSelected(true) on it, but only when the active
 * child window is a ProjectWindow whose active tab is a PLWorksheet. Otherwise the action does
 * nothing. No undo entry is recorded. The undo and redo members only write trace lines.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLUndoableAction;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBEditSelectAllAction extends PLUndoableAction {

	private static Logger m_log = LogManager.getLogger(WBEditSelectAllAction.class);

	private WorkspaceMainFrame m_parentWindow;

	public WBEditSelectAllAction(final WorkspaceMainFrame parentWindow, final String labelKey, final String tooltipKey,
			final char accelerator) {
		// The char accelerator is handed straight to the PLUndoableAction constructor, which sets
		// up the keyboard shortcut.
		super(labelKey, tooltipKey, accelerator);
		m_parentWindow = parentWindow;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		Workspace.getInstance().getUndoManager();
		try {
			final MDIChildWindow window = m_parentWindow.getActiveChildWindow();
			if ((window != null) && (window instanceof ProjectWindow)) {
				final Component c = ((ProjectWindow) window).getActiveTab();
				// Other tab types are ignored without any message, so the action is harmless when
				// a non-worksheet tab is showing.
				if (c instanceof PLWorksheet) {
					final PLWorksheet wb = (PLWorksheet) c;
					wb.setSelected(true);
				}
			}

		} catch (final CACheException cre) {
			// CACheException reports through its own modal dialog; any other exception shows its
			// message under the shared error title.
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			cre.showErrorModal(m_parentWindow);
		} catch (final Exception cee) {
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			JOptionPane.showMessageDialog(m_parentWindow, cee.getMessage(),
					ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
		}

		m_log.trace("actionPerformed() --> End");
	}

	/**
	 * canUndo and canRedo always return true, and undo and redo only log, so undoing does not
	 * restore the earlier selection.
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

/*
 * Renames the active project tab through a RenameSheetDialog and registers an undo entry that
 * switches the tab between its old and new names. After the dialog closes without being cancelled,
 * the old name is read from the component, and then the active project window renames the tab. An
 * anonymous CACheUndoableEdit captures the component and both names, and its undo and redo call
 * renameTab again. The canUndo, undo, canRedo and redo members of the action itself only write
 * trace log lines.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheUndoableEdit;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLUndoableAction;
import com.welvitix.workspace.chemicalspreadsheet.dialog.RenameSheetDialog;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBEditRenameSheetAction extends PLUndoableAction {

	private static Logger m_log = LogManager.getLogger(WBEditRenameSheetAction.class);

	private WorkspaceMainFrame m_parentWindow;

	/**
	 * Constructor
	 * 
	 * @param parentWindow
	 * @param labelKey
	 * @param tooltipKey
	 */
	public WBEditRenameSheetAction(final WorkspaceMainFrame parentWindow, final ProjectWindow projectWindow,
			final String labelKey, final String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {

		m_log.trace("actionPerformed() --> Start");
		final CACheUndoManager um = Workspace.getInstance().getUndoManager();
		try {
			// getActiveTab's result is assigned to a Component without a cast below, so this
			// instanceof test fails only when there is no active tab (null).
			if (Workspace.getInstance().getActiveProjectWindow().getActiveTab() instanceof Component) {
				final Component wb = Workspace.getInstance().getActiveProjectWindow().getActiveTab();
				final RenameSheetDialog rsd = new RenameSheetDialog(wb);

				rsd.setLocationRelativeTo(m_parentWindow);
				rsd.setVisible(true);

			if (!rsd.wasCancelled()) {
				final String newName = rsd.getText();
				// The old name has to be read before renameTab, since afterwards getName would
				// give the new name and undo would restore nothing.
				final String oldName = wb.getName();
				Workspace.getInstance().getActiveProjectWindow().renameTab(wb, newName);

				// The anonymous edit keeps references to wb, oldName and newName, so undo and redo
				// work on the same component even after other tabs are activated.
				um.undoableEditHappened(new UndoableEditEvent(m_parentWindow, new CACheUndoableEdit() {
					@Override
					public String getPresentationName() {
						return ResourceManager.getResource("WBEDITRENAMESHEET");
					}

					@Override
					public String getRedoPresentationName() {
						// The undo and redo labels add a fixed English prefix to the
						// resource-based presentation name.
						return "Redo " + getPresentationName();
					}

					@Override
					public String getUndoPresentationName() {
						return "Undo " + getPresentationName();
					}

					@Override
					public void undo() throws CannotUndoException {
						// The rename goes through whichever project window is active when undo
						// runs, not necessarily the one that held the tab at rename time.
						Workspace.getInstance().getActiveProjectWindow().renameTab(wb, oldName);
					}

					@Override
					public void redo() throws CannotRedoException {
						Workspace.getInstance().getActiveProjectWindow().renameTab(wb, newName);
					}
				}));
			}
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

	/**
	 * Always reports true, and undo and redo below only write trace lines; the real reversal lives
	 * in the edit registered in actionPerformed.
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

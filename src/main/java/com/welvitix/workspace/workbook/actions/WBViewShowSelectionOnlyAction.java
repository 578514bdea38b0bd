/*
 * Toggles the workbook window's show-selection-only setting, then tells every table of the
 * window's chemical sample that its data changed, so the new setting takes effect. The action
 * holds its parent window until destroy() clears it. Failures in the toggle or the refresh are
 * reported in a dialog on the workspace main frame.
 */
package com.welvitix.workspace.workbook.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.workbook.WorkbookWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBViewShowSelectionOnlyAction extends UndoableCACheAction
{
	private static Logger m_log = LogManager.getLogger(WBViewShowSelectionOnlyAction.class);

	private WorkbookWindow m_parentWindow;

	public WBViewShowSelectionOnlyAction(WorkbookWindow parentWindow, String labelKey,
			String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}

	public void destroy() {
		m_parentWindow = null;
	}

	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		Workspace.getInstance().getUndoManager();
		
		try{
			// get state is it is enabled and flip it.  Do this just once
			// for the parent window and fire events...
			boolean status = m_parentWindow.getShowSelectionOnly();
			// Equivalent to negating status, so true becomes false and false becomes true. The
			// flag is set before the tables are notified, so anything reading it during the update
			// sees the new value.
			m_parentWindow.setShowSelectionOnly(status?false:true);
			// fire an update...
			m_parentWindow.getChemicalSample().fireAllTablesDataChanged();
		} catch (CACheException cre) {
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			cre.showErrorModal(Workspace.getInstance().getMainFrame());
		} catch (Exception cee) {
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			JOptionPane.showMessageDialog(Workspace.getInstance()
					.getMainFrame(), // The parent frame
					cee.getMessage(), // The error message
					ResourceManager.getResource("ERROR_TITLE_KEY"), // The
																	// title of
																	// the
																	// dialog
					JOptionPane.ERROR_MESSAGE); // The type of message to
												// display
		}
		m_log.trace("actionPerformed() --> End");
	}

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

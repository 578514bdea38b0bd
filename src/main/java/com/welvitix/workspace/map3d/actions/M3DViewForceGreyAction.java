package com.welvitix.workspace.map3d.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.map3d.Map3DView;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Toggles the forced grey display of the bound 3D map view each time it fires.
 */
public class M3DViewForceGreyAction extends UndoableCACheAction {

	/**
	 * Log4j logger.
	 */
	private static Logger m_log = LogManager.getLogger(M3DViewForceGreyAction.class);

	/**
	 * Reference to the parent frame
	 */
	private Map3DView m_parentWindow;

	/**
	 * The constructor puts in text values (given property keys)
	 */
	public M3DViewForceGreyAction(Map3DView parentWindow, String labelKey, String tooltipKey) {
		super(labelKey, tooltipKey);
		// Held until destroy() clears it. A later call then ends in the generic error dialog
		// through NullPointerException.
		m_parentWindow = parentWindow;
	}

	/**
	 * This action handler must be destroyed to remove any cyclic references so
	 * resources can be freed.
	 */
	@Override
	public void destroy() {
		// Dropping the reference breaks the view–action cycle so both can be collected.
		m_parentWindow = null;
	}

	/**
	 * Action handler; toggles the forced grey display.
	 * 
	 * @param e
	 *            action event object.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		Workspace.getInstance().getUndoManager();
		try {
			try {
				// The new value is derived from the current one, so consecutive calls alternate:
				// off, on, off. A failing setter leaves the flag as the view left it.
				m_parentWindow.setForceGrey(!m_parentWindow.isForceGrey());
			} catch (CACheException cre) {
				// CACheException shows its own modal. Any other exception is logged and shown with
				// its message, and none reaches the caller.
				m_log.error("actionPerformed() --> Caught an exception: ", cre);
				cre.showErrorModal(Workspace.getInstance().getMainFrame());
			} catch (Exception cee) {
				m_log.error("actionPerformed() --> Caught an exception: ", cee);
				JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), cee.getMessage(),
						ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
			}
		} finally {
		}

		m_log.trace("actionPerformed() --> End");
	}

	/**
	 * Always returns true.
	 * 
	 * @return true if undo action can be undone.
	 */
	public boolean canUndo() {
		return true;
	}

	/**
	 * Has no effect beyond tracing.
	 */
	public void undo() {
		m_log.trace("undo() --> Start");

		m_log.trace("undo() --> End");
	}

	/**
	 * Returns true if "redo" may be performed.
	 */
	public boolean canRedo() {
		return true;
	}

	/**
	 * Has no effect beyond tracing.
	 */
	public void redo() {
		m_log.trace("redo() --> Start");

		m_log.trace("redo() --> End");
	}

}

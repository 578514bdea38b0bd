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
 * This Action resets the 3D map view to its initial view.
 */
public class M3DViewResetToInitialAction extends UndoableCACheAction {

	/**
	 * Log4j logger.
	 */
	private static Logger m_log = LogManager.getLogger(M3DViewResetToInitialAction.class);

	/**
	 * Reference to the parent frame
	 */
	private Map3DView m_parentWindow;

	/**
	 * The constructor puts in text values (given property keys)
	 */
	public M3DViewResetToInitialAction(Map3DView parentWindow, String labelKey, String tooltipKey, char acceleratorKey) {
		super(labelKey, tooltipKey, acceleratorKey);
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
	 * Action handler.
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
				// Errors never propagate to the caller. They are logged and shown, and the view
				// keeps whatever state the failed reset left.
				m_parentWindow.resetToInitialView();
			} catch (CACheException cre) {
				// CACheException shows its own modal. Every other exception is shown in a plain
				// dialog titled from ERROR_TITLE_KEY.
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

}

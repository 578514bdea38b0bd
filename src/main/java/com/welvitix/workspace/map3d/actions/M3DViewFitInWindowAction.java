package com.welvitix.workspace.map3d.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.map3d.Map3DView;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This Action fits the contents of the 3D map view in the window.
 */
public class M3DViewFitInWindowAction extends UndoableCACheAction {

	/**
	 * Log4j logger.
	 */
	private static Logger m_log = LogManager.getLogger(M3DViewFitInWindowAction.class);

	/**
	 * Reference to the parent frame
	 */
	private Map3DView m_parentWindow;

	/**
	 * The constructor puts in text values (given property keys)
	 */
	public M3DViewFitInWindowAction(Map3DView parentWindow, String labelKey, String iconName,
			String iconPressedName, String tooltipKey, char accelerator) {
		super(labelKey, iconName, iconPressedName, tooltipKey, accelerator);
		// Held until destroy() clears it. A later call then fails with NullPointerException inside
		// the try and is reported through the generic dialog.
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
				// Always passes FIT. No other ResetViewStyle is reachable from this action.
				m_parentWindow.fitInWindow(ViewSettings.ResetViewStyle.FIT);
			} catch (CACheException cre) {
				// CACheException shows its own modal. Every other exception is logged and shown in
				// a plain dialog titled from ERROR_TITLE_KEY, and nothing is rethrown.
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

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
 * @see <code>UndoableCACheAction</code>.
 */
public class M3DOptionsShowParameterBarAction extends UndoableCACheAction {

	/** The log4j logger. */
	private static Logger m_log = LogManager.getLogger(M3DOptionsShowParameterBarAction.class);

	/**
	 * Constructor, which is defined only to allow invoking <code>super()</code>.
	 * 
	 * @param textResourceID
	 *            The text to display on a button,
	 * label, or in a tool tip.
	 * @param tipResourceID
	 *            Additional information for the status bar.
	 * 
	 * @see UndoableCACheAction
	 */
	public M3DOptionsShowParameterBarAction(final Map3DView parentWindow,
			final String textResourceID, final String tipResourceID) {
		// The view is required. actionPerformed reads and writes its parameter bar state.
		super(textResourceID, tipResourceID);
		m_parentWindow = parentWindow;
	}

	/**
	 * @param event
	 *            The specifics of the invoking event/action.
	 * @see com.welvitix.actions.UndoableCACheAction#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(final ActionEvent event) {
		m_log.trace("actionPerformed() --> Start");
		// The undo manager is looked up but not used.
		Workspace.getInstance().getUndoManager();
		try {
			// Each call inverts the current visibility, so invoking twice restores the starting
			// state. After destroy() the view is null, and the generic branch below catches the
			// failure.
			m_parentWindow.setParameterBarVisible(!m_parentWindow.isParameterBarVisible());
		} catch (CACheException cre) {
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			// A CACheException reports itself in its own modal, which is parented to the main
			// frame.
			cre.showErrorModal(Workspace.getInstance().getMainFrame());
		} catch (Exception cee) {
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			// Other failures are logged with their stack trace before a dialog shows only the
			// message, under the shared error title.
			JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), cee.getMessage(),
					ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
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

	/**
	 * This drops the view reference so the action no longer keeps the view reachable. A later
	 * toggle fails inside the try block.
	 */
	@Override
	public void destroy() {
		m_parentWindow = null;
	}

	/** The window that invoked this action. */
	private Map3DView m_parentWindow;

}

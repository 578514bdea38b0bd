package com.welvitix.workspace.map3d.actions;

import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.map3d.Map3DView;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * @see <code>UndoableCACheAction</code>.
 */
public class M3DRIGHTMOUSEFitAction extends UndoableCACheAction {

	/** The log4j logger. */
	private static Logger m_log = LogManager.getLogger(M3DRIGHTMOUSEFitAction.class);

	/**
	 * Constructor, which is defined only to allow invoking <code>super()</code>.
	 * 
	 * @param textResourceID
	 *            The text to display on a button,
	 * label, or in a tool tip.
	 * @param smallIconResourceID
	 *            The icon to use (if any) for the normal state.
	 * @param largeIconResourceID
	 *            The icon to use (if any) for the "pressed" state.
	 * @param tipResourceID
	 *            Additional information for the status bar.
	 * 
	 * @see UndoableCACheAction
	 */
	public M3DRIGHTMOUSEFitAction(final Map3DView parentWindow, final String textResourceID,
			final String smallIconResourceID, final String largeIconResourceID,
			final String tipResourceID) {
		// The small and large icon resource IDs are forwarded along with the text and tip. They
		// are used for the normal and pressed states, and no mnemonic is given.
		super(textResourceID, smallIconResourceID, largeIconResourceID, tipResourceID);
		m_parentWindow = parentWindow;
	}

	/**
	 * @param event
	 *            The specifics of the invoking event/action.
	 * @see com.welvitix.actions.UndoableCACheAction#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(final ActionEvent event) {
		// The Start and End trace entries bracket the handler, so the log shows whether it
		// returned.
		m_log.trace("actionPerformed() --> Start");
		// The undo manager is looked up but not used.
		Workspace.getInstance().getUndoManager();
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
	 * This drops the view reference so the action no longer keeps the view reachable.
	 * actionPerformed does not read the view, so invoking the action afterwards does not fail.
	 */
	@Override
	public void destroy() {
		m_parentWindow = null;
	}

	/** The window that invoked this action. */
	private Map3DView m_parentWindow;

}

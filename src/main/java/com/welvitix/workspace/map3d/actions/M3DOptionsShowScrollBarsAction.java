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
public class M3DOptionsShowScrollBarsAction extends UndoableCACheAction {

	/** The log4j logger. */
	private static Logger m_log = LogManager.getLogger(M3DOptionsShowScrollBarsAction.class);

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
	public M3DOptionsShowScrollBarsAction(final Map3DView parentWindow, final String textResourceID,
			final String tipResourceID) {
		// Only the text and tip resource IDs are passed up, together with the view the action
		// belongs to.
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

package com.welvitix.workspace.window3d.actions;

import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.window3d.Window3D;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/********************************************************************************
 * Action for a new 3D structure window. Performing it currently has no
 * visible effect.
 ********************************************************************************
 */
public class W3DWindowNew3DStructureWindowAction extends UndoableCACheAction {

	/** log4j logger.*/
	private static Logger m_log = LogManager.getLogger(W3DWindowNew3DStructureWindowAction.class);
	
	/** Parent Welvitix 3D window. */
	private Window3D m_parentWindow = null;
	
	/********************************************************************
	 * Creates the new 3D structure window action.
	 * @param parentWindow parent Welvitix 3D window
	 * @param labelKey name of action
	 * @param tooltipKey tooltip for action
	 ********************************************************************
	 */
	public W3DWindowNew3DStructureWindowAction(Window3D parentWindow, String labelKey, String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}
	
	/********************************************************************
	 * Cleans up parts of this action so that they can be garbage collected. 
	 ********************************************************************
	 */
	public void destroy() {
		// Drops the reference to the 3D window so the window can be garbage collected while this
		// action is still held.
		m_parentWindow = null;
	}
	
	/********************************************************************
	 * Performs the action.
	 * @param e action that fired the event
	 ********************************************************************
	 */
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");

		// The returned manager is not stored or used further.
		Workspace.getInstance().getUndoManager();
		
		m_log.trace("actionPerformed() --> End");
	}

	/**
	 * Undo and redo are always reported as available, but undo() and redo() only write trace lines
	 * and change nothing.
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

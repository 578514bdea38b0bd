package com.welvitix.workspace.map3d.actions;

import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.map3d.Map3DView;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Bound directly to one Map3DView passed at construction, not resolved through M3DUndoableAction.
 */
public class M3DWindowNewGraphWindowAction extends UndoableCACheAction {

	/** Log4j logger. */
	private static Logger m_log = LogManager.getLogger(M3DWindowNewGraphWindowAction.class);
	
	/** Reference to the parent frame */
	private Map3DView m_parentWindow;
	
	/**
	 * The constructor puts in text values (given property keys)
	 */
	public M3DWindowNewGraphWindowAction(Map3DView parentWindow,
			String labelKey, String tooltipKey) {
		super(labelKey, tooltipKey);
		// Within this class the reference is only assigned, here and in destroy().
		m_parentWindow = parentWindow;
	}

	/**
	 * This action handler must be destroyed to remove any cyclic references
	 * so resources can be freed.
	 */
	@Override
	public void destroy() {
		// Dropping the reference breaks the view–action cycle so both can be collected.
		m_parentWindow = null;
	}
	
	/**
	 * Action handler; currently does nothing beyond tracing.
	 * @param e action event object.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		Workspace.getInstance().getUndoManager();
				
		m_log.trace("actionPerformed() --> End");
	}
	
	/**
	 * Always returns true.
	 * @return true if undo action can be undone.
	 */
	public boolean canUndo() {
		// Paired with canRedo, so the undo framework treats this action as reversible in both
		// directions.
		return true ;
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
	public boolean canRedo(){
		return true ;
	}

	/**
	 * Has no effect beyond tracing.
	 */
	public void redo() {
		m_log.trace("redo() --> Start");
		
		m_log.trace("redo() --> End");
	}

}

/*
 * Menu action tied to a Window3D whose actionPerformed obtains the workspace undo manager and logs
 * entry and exit at trace level, while undo and redo log the same way.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.window3d.Window3D;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class W3DOptionsShowStatusLineAction extends UndoableCACheAction {

	private static Logger m_log;
    static {
        m_log = LogManager.getLogger(W3DOptionsShowStatusLineAction.class);
    }
	private Window3D m_parentWindow;
    
    
    public W3DOptionsShowStatusLineAction(Window3D parentWindow, String labelKey, String tooltipKey) {
    	super(labelKey, tooltipKey);
    	m_parentWindow = parentWindow;
    }

    /**
     * Clearing the field releases the action's reference to its Window3D once the window is
     * disposed.
     */
    @Override
    public void destroy() {
        m_parentWindow = null;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    	 m_log.trace("actionPerformed() --> Start");

         Workspace.getInstance().getUndoManager();
    	
		 m_log.trace("actionPerformed() --> End");
    }

	/**
	 * Always true, as is canRedo, so an undo manager consulting these flags never finds them
	 * disabled.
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

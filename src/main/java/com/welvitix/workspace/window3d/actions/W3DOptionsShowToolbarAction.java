/*
 * Menu action bound to a Window3D whose actionPerformed obtains the workspace undo manager between
 * trace-level start and end log lines. Unlike its sibling options actions, it declares no undo or
 * redo hooks of its own.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.window3d.Window3D;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class W3DOptionsShowToolbarAction extends UndoableCACheAction {

	private static Logger m_log;
    static {
        m_log = LogManager.getLogger(W3DOptionsShowToolbarAction.class);
    }
	private Window3D m_parentWindow;
    
    
    public W3DOptionsShowToolbarAction(Window3D parentWindow, String labelKey, String tooltipKey) {
    	super(labelKey, tooltipKey);
    	m_parentWindow = parentWindow;
    }

    /**
     * Clears the Window3D reference so the action no longer holds the window after teardown.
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

}

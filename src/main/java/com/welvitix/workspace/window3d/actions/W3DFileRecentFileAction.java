/*
 * A menu action bound to a Window3D rather than to the workspace main frame. It keeps the window
 * reference until destroy clears it, and its actionPerformed only writes a start and an end trace
 * message.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.window3d.Window3D;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *
 * Recent File menu item action
 *
 */
public class W3DFileRecentFileAction extends CACheAction {
    private static Logger m_log = LogManager.getLogger(W3DFileRecentFileAction.class);
    private Window3D m_parentWindow;

    public W3DFileRecentFileAction(Window3D parentWindow, String labelKey, String tooltipKey) {
        super(labelKey, tooltipKey);
        m_parentWindow = parentWindow;
    }

    @Override
	public void destroy() {
        // After destroy the action no longer holds the window.
        m_parentWindow = null;
    }

    @Override
	public void actionPerformed(ActionEvent e) {
        m_log.trace("actionPerformed() --> Start");
        m_log.trace("actionPerformed() --> End");
    }
}

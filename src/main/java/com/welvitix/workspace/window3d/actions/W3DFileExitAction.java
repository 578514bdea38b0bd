package com.welvitix.workspace.window3d.actions;

import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.window3d.Window3D;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class W3DFileExitAction.
 */
public class W3DFileExitAction extends CACheAction {
	
	/** Logger object for this class. */
	private static Logger m_log = 
	LogManager.getLogger(W3DFileExitAction.class);
	
	/** The m_parent window. */
	private Window3D m_parentWindow;

	/**
	 * Instantiates a new file exit action.
	 *
	 * @param parentWindow the parent window
	 * @param labelKey the label key
	 * @param tooltipKey the tooltip key
	 */
	public W3DFileExitAction(Window3D parentWindow, String labelKey, String tooltipKey, char accelerator) {
		super(labelKey, tooltipKey,accelerator);
		m_parentWindow = parentWindow;
	}

	@Override
	public void destroy() {
		// The window reference is cleared so the action does not keep the window reachable after
		// destroy.
		m_parentWindow = null;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// This action only traces entry and exit; it performs no exit work itself.
		m_log.trace("actionPerformed() --> Start");
		m_log.trace("actionPerformed() --> End");
	}

}

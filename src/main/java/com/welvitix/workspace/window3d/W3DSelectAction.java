/*
 * Toolbar action that switches its 3D window to the select tool, created with
 * setDisableWhenLocked(true). It also exposes a pressed icon; destroy runs the base cleanup and
 * clears both references.
 */
package com.welvitix.workspace.window3d;

import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace3DChildWindow;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class W3DSelectAction extends CACheAction {

	private Workspace3DChildWindow m_w3D;
	private Icon m_pressedIcon;

	public W3DSelectAction(Workspace3DChildWindow w3D) {
		super("ACTION_SELECT", "Select.png", "Select.png", "ACTION_SELECT_TOOLTIP");

		m_w3D = w3D;
		this.setDisableWhenLocked(true);
	}

	@Override
	public void destroy() {
		// The base-class cleanup runs first, then the local references are dropped.
		super.destroyCACheAction();

		m_pressedIcon = null;
		m_w3D = null;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		m_w3D.setSelectTool();
	}

	/**
	 * @return the pressedIcon
	 */
	public Icon getPressedIcon() {
		return m_pressedIcon;
	}

}

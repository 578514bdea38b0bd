/*
 * Toolbar action that switches its 3D window to the select-similar tool each time it fires and
 * exposes a pressed icon through getPressedIcon. destroy clears both references, so the action
 * must not fire afterwards.
 */
package com.welvitix.workspace.window3d;

import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace3DChildWindow;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class W3DSelectSimilarAction extends CACheAction{

	private Workspace3DChildWindow m_w3D;
	private Icon m_pressedIcon;

	public W3DSelectSimilarAction(Workspace3DChildWindow w3D) {
		super("ACTION_SELECT_SIMILAR", "SelectSimilar.png", "SelectSimilar.png", "ACTION_SELECT_SIMILAR_TOOLTIP");

		this.m_w3D=w3D;
	}

	@Override
	public void destroy() {
		this.m_w3D=null;
		this.m_pressedIcon=null;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		this.m_w3D.setSelectSimilarTool();
	}

	/**
	 * @return the pressedIcon
	 */
	public Icon getPressedIcon() {
		return m_pressedIcon;
	}

}

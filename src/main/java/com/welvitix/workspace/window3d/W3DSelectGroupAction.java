/*
 * Toolbar action that switches its 3D window to the select-group tool each time it fires. It also
 * loads a pressed icon that getPressedIcon returns until destroy clears it and the window
 * reference.
 */
package com.welvitix.workspace.window3d;

import com.welvitix.actions.CACheAction;
import com.welvitix.images.IconUtil;
import com.welvitix.workspace.Workspace3DChildWindow;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

public class W3DSelectGroupAction extends CACheAction{

	private Workspace3DChildWindow m_w3D;
	private Icon m_pressedIcon;

	public W3DSelectGroupAction(Workspace3DChildWindow w3D) {
		super("ACTION_SELECT_GROUP", "SelectGroup.png", "SelectGroup.png", "ACTION_SELECT_GROUP_TOOLTIP");

		this.m_w3D=w3D;

		// Loaded from the same image file as the normal and selected icons passed to the base
		// constructor.
		this.m_pressedIcon = IconUtil.loadImage("SelectGroup.png");
	}

	@Override
	public void destroy() {
		m_w3D = null;
		m_pressedIcon = null;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		m_w3D.setSelectGroupTool();
	}

	/**
	 * @return the pressedIcon
	 */
	public Icon getPressedIcon() {
		return m_pressedIcon;
	}

}

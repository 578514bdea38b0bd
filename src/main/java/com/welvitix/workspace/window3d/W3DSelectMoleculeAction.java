/*
 * Toolbar action that switches its 3D window to the select-molecule tool each time it fires. It
 * also loads a pressed icon that getPressedIcon returns until destroy clears it and the window
 * reference.
 */
package com.welvitix.workspace.window3d;

import com.welvitix.actions.CACheAction;
import com.welvitix.images.IconUtil;
import com.welvitix.workspace.Workspace3DChildWindow;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class W3DSelectMoleculeAction extends CACheAction{

	private Workspace3DChildWindow m_w3D;
	/**
	 * Held as an ImageIcon because that is the type IconUtil.loadImage returns; the getter widens
	 * it to Icon.
	 */
	private ImageIcon m_pressedIcon;

	public W3DSelectMoleculeAction(Workspace3DChildWindow w3D) {
		super("ACTION_SELECT_MOLECULE", "SelectMolecule.png", "SelectMolecule.png", "ACTION_SELECT_MOLECULE_TOOLTIP");

		this.m_w3D = w3D;
		this.m_pressedIcon = IconUtil.loadImage("SelectMolecule.png");
	}

	@Override
	public void destroy() {
		this.m_pressedIcon = null;
		this.m_w3D = null;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		this.m_w3D.setSelectMoleculeTool();
	}

	/**
	 * @return the pressedIcon
	 */
	public Icon getPressedIcon() {
		return m_pressedIcon;
	}

}

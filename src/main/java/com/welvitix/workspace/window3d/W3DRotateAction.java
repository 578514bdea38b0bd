/*
 * Toolbar action that switches its 3D window to the rotate tool each time it fires; destroy clears
 * the window reference, so it must not fire afterwards.
 */
package com.welvitix.workspace.window3d;

import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace3DChildWindow;

import java.awt.event.ActionEvent;

public class W3DRotateAction extends CACheAction{

	private Workspace3DChildWindow m_w3D;

	public W3DRotateAction(Workspace3DChildWindow w3D) {
		super("ACTION_ROTATE", "Rotate.png", "Rotate.png", "ACTION_ROTATE_TOOLTIP");
		this.m_w3D=w3D;
	}

	@Override
	public void destroy() {
		m_w3D=null;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		this.m_w3D.setRotateTool();
	}

}

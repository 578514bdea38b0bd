/*
 * Toolbar action that switches the given 3D window to its scale mouse tool when triggered. Its
 * label, tooltip and icon come from the keys passed up, with one icon for both states.
 */
package com.welvitix.workspace.map3d;

import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.conformation3d.Conformation3DChildWindow;

import java.awt.event.ActionEvent;

public class M3DScaleAction extends CACheAction {

	private Conformation3DChildWindow m_map3D = null;

	public M3DScaleAction(Conformation3DChildWindow map3D){
		super("ACTION_SCALE","Magnify.png","Magnify.png",
				"ACTION_SCALE_TOOLTIP");
		m_map3D = map3D;
	}

	@Override
	public void destroy() {

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		m_map3D.setScaleTool();

	}

}

/*
 * Toolbar action that switches the given 3D window to its translate mouse tool when triggered. Its
 * label, tooltip and icon come from the keys passed up.
 */
package com.welvitix.workspace.map3d;

import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.conformation3d.Conformation3DChildWindow;

import java.awt.event.ActionEvent;

public class M3DTranslateAction extends CACheAction {

	private Conformation3DChildWindow m_map3D = null;
	
	public M3DTranslateAction(Conformation3DChildWindow map3D) {
		super("ACTION_TRANSLATE","Move.png","Move.png",
				"ACTION_TRANSLATE_TOOLTIP");
		m_map3D = map3D;
	}

	@Override
	public void destroy() {
		// Drops the window reference, so the action must not be performed after destroy.
		m_map3D = null;
		
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		m_map3D.setTranslateTool();
	}

}

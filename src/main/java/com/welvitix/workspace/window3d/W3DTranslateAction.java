/*
 * Toolbar action that switches the 3D window to its translate tool, using the same icon for both
 * its selected and unselected states.
 */
package com.welvitix.workspace.window3d;

import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace3DChildWindow;

import java.awt.event.ActionEvent;

public class W3DTranslateAction extends CACheAction{
	
	private Workspace3DChildWindow m_w3D;

	public W3DTranslateAction(Workspace3DChildWindow w3D) {
		super("ACTION_TRANSLATE", "Move.png", "Move.png", "ACTION_TRANSLATE_TOOLTIP");
		m_w3D = w3D;
	}
	
	@Override
	public void destroy(){		
		m_w3D = null;
	}

	
	@Override
	public void actionPerformed(ActionEvent e) {
		m_w3D.setTranslateTool();		
	}

}

/*
 * Toolbar action that switches the parent 3D window to its select mouse tool when triggered. Its
 * label, tooltip and icon come from the keys passed up, with the same icon for both states.
 */
package com.welvitix.workspace.map3d;

import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.conformation3d.Conformation3DChildWindow;

import java.awt.event.ActionEvent;

public class M3DSelectAction extends CACheAction {

	private Conformation3DChildWindow m_parentWindow = null;

	public M3DSelectAction(Conformation3DChildWindow parent){
		super("ACTION_SELECT","Select.png","Select.png",
				"ACTION_SELECT_TOOLTIP");
		m_parentWindow = parent;
	}

	@Override
	public void destroy() {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		m_parentWindow.setSelectTool();
	}

}

/*
 * Arranges all child windows of the workspace main frame evenly by delegating to its window
 * manager, with trace messages logged around the call.
 */
package com.welvitix.workspace.actions;

import com.commonplatform.framework.ui.MDIWindowManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TileWindowsAction extends CACheAction{
	Logger m_log=LogManager.getLogger(TileWindowsAction.class);
	
	public TileWindowsAction(String name, String unSelectedIconName,
			String selectedIconName, String toolTip) {
		super(name, unSelectedIconName, selectedIconName, toolTip);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		 // tile the windows evenly
       MDIWindowManager windowManager = (MDIWindowManager)(Workspace.getInstance()).getMainFrame().getWindowManager();
       windowManager.tileWindowsEvenly();
       m_log.trace("actionPerformed() --> End");
	}

	@Override
	public void destroy() {
	}

}

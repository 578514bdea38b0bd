/*
 * Defines a help action built from a name, two icon names and a tooltip; its destroy holds nothing
 * to release, and its handler only writes start and end trace messages.
 */
package com.welvitix.workspace.actions;

import com.welvitix.actions.CACheAction;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UsingHelpAction extends CACheAction {
    
	Logger m_log = LogManager.getLogger(UsingHelpAction.class);
	
	public UsingHelpAction(String name, String unSelectedIconName,
			String selectedIconName, String toolTip) {
		super(name, unSelectedIconName, selectedIconName, toolTip);
	}

	@Override
	public void destroy() {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
	  m_log.trace("actionPerformed() --> End");
	}	
}

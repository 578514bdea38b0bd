package com.welvitix.workspace.chemicalspreadsheet.actions;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
 * 
 * Action to display Help using help
 * 
 */
public class UsingHelpAction extends PLAction {
	/**
	 * Instance logger, created once per action rather than shared.
	 */
	Logger m_log = LogManager.getLogger(UsingHelpAction.class);
	/**
	 * Constructor
	 */
	public UsingHelpAction(String name, String unSelectedIconName,
			String selectedIconName, String toolTip) {
		super(name, unSelectedIconName, selectedIconName, toolTip);
	}

	/**
	 * Only traces the call; no help is displayed.
	 */
	public void actionPerformed(ActionEvent e) {
		// Selecting the action has no visible effect.
		m_log.trace("actionPerformed() --> Start");
		m_log.trace("actionPerformed() --> End");
	}
}

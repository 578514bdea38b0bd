package com.welvitix.workspace.actions;

import com.welvitix.actions.CACheAction;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * CACheAction placeholder for saving the active Chemical Sample.
 */
public class SaveAction extends CACheAction
{
	/**
	 * Logger
	 */
	Logger m_log = LogManager.getLogger(OpenAction.class);
	
	/**
	 * Constructs a <code>SaveAction</code>.
	 * 
	 * @param name
	 *            name of procedure
	 * @param unSelectedIconName
	 *            the unselected icon
	 * @param selectedIconName
	 *            the selected icon
	 * @param toolTip
	 *            the hint
	 */
	public SaveAction(String name, String unSelectedIconName,
			String selectedIconName, String toolTip)
	{
		// Unlike the run actions, this action does not call setDisableWhenLocked.
		super(name, unSelectedIconName, selectedIconName, toolTip);
	}

	/**
	 * Releases the Input Output action and its resources. 
	 */
	public void destroy()
	{
		
	}
	
	/**
	 * This is a Dummy Place Holder Method
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Only trace logging; this action saves nothing.
		m_log.trace("actionPerformed() --> Start");
		m_log.trace("actionPerformed() --> End");
	}
}

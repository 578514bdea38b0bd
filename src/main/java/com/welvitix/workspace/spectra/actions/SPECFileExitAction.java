/*
 * An exit action that holds a Spectra window and is created with a label, a tooltip key and an
 * accelerator. Its actionPerformed writes only start and end trace messages.
 */
package com.welvitix.workspace.spectra.actions;

import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.spectra.Spectra;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SPECFileExitAction extends CACheAction
{
	private static Logger m_log = LogManager.getLogger(SPECFileExitAction.class);
	private Spectra m_parentWindow = null;
	
	public SPECFileExitAction(Spectra parentWindow, String labelKey, String tooltipKey,
			char accelerator)
	{
		super(labelKey, tooltipKey, accelerator);
		
		this.m_parentWindow = parentWindow;
	}
	
	@Override
	public void destroy()
	{
		// Releases the reference to the parent window on teardown.
		this.m_parentWindow = null;
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		m_log.trace("actionPerformed() --> Start");
		m_log.trace("actionPerformed() --> End");
	}
}

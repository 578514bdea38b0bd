/*
 * Closes a Spectra window by calling its windowClosing handler directly with a null event, so that
 * handler must accept a null argument. Both kinds of failure are logged. A CACheException is shown
 * through its own error modal, and any other exception appears as a message dialog over the
 * workspace main frame.
 */
package com.welvitix.workspace.spectra.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.spectra.Spectra;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SPECFileCloseAction extends CACheAction
{
	private static Logger m_log = LogManager.getLogger(SPECFileCloseAction.class);
	private Spectra m_parentWindow = null;
	
	public SPECFileCloseAction(Spectra parentWindow, String labelKey, String iconName, String iconPressedName, String tooltipKey,
			char accelerator)
	{
		super(labelKey, iconName, iconPressedName, tooltipKey, accelerator);
		
		this.m_parentWindow = parentWindow;
	}
	
	@Override
	public void destroy()
	{
		// A call to actionPerformed after this raises a NullPointerException, which the catch-all
		// logs and shows as an error dialog.
		this.m_parentWindow = null;
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		m_log.trace("actionPerformed() --> Start");
		try
		{
			m_parentWindow.windowClosing(null);
		}
		catch(CACheException cre)
		{
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			cre.showErrorModal(Workspace.getInstance().getMainFrame());
		}
		catch(Exception cee)
		{
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), cee.getMessage(), ResourceManager
					.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
		}
		m_log.trace("actionPerformed() --> End");
	}
}

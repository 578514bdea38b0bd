/*
 * Arranges the main frame's child windows in a cascade through the frame's window manager. It
 * writes trace log lines at the start and end, and reports any exception in an error dialog.
 */
package com.welvitix.workspace.actions;

import com.commonplatform.framework.ui.MDIWindowManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CascadeWindowsAction extends CACheAction 
{
	Logger m_log = LogManager.getLogger(CascadeWindowsAction.class);

	public CascadeWindowsAction(String name, String unSelectedIconName, String selectedIconName, String toolTip)
	{
		super(name, unSelectedIconName, selectedIconName, toolTip);
	}
	
	 /**
	  * Empty, because this action holds nothing to release.
	  */
	 public void destroy()
	    {
	    }
	
	public void actionPerformed(ActionEvent e) 
	{
		try {
			m_log.trace("actionPerformed() --> Start");

			
			// The cast expects an MDIWindowManager; any other manager type throws
			// ClassCastException, which the catch reports, and the End trace is then never
			// written.
			MDIWindowManager wm = (MDIWindowManager) Workspace.getInstance().getMainFrame().getWindowManager();
			wm.cascadeWindows();
			m_log.trace("actionPerformed() --> End");

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
	         m_log.error(ex.toString());  				
	        	JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(),
	        			ex.toString(),
	            "WELVITIX", JOptionPane.ERROR_MESSAGE);
			
		}		
	}
	
	

}

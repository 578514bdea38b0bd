package com.welvitix.workspace.actions;

import com.welvitix.CACheApplication;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Explorers.ui.ProcedureExplorer;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * CACheAction to showFrame the Procedure Viewer.
 */
public class ShowSubmittedAction extends CACheAction
{
	/**
	 * Logger to display logs and errors
	 */
	Logger m_log = LogManager.getLogger(ShowSubmittedAction.class);
	
	/**
	 * Constructs a <code>ShowSubmittedAction</code>.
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
	public ShowSubmittedAction(String name, String unSelectedIconName,
			String selectedIconName, String toolTip)
	{
		super(name, unSelectedIconName, selectedIconName, toolTip);
	}

	/**
	 * Releases the Input Output action and its resources. 
	 */
	public void destroy()
	{
		
	}
	
	/**
	 * Calls method used to open the submitted processes window.
	 */
	public void actionPerformed(ActionEvent e)
	{
		m_log.trace("actionPerformed() --> Start");
		try
		{
			// Toggles the explorer: a visible one is hidden, a hidden one shown.
			ProcedureExplorer.getInstance().showFrame(!ProcedureExplorer.getInstance().isVisible());
		}
		catch (ArrayIndexOutOfBoundsException aiob)
		{
			// An ArrayIndexOutOfBoundsException while showing the explorer is taken to mean there
			// are no procedures. The user gets an information message instead.
			JOptionPane.showMessageDialog(
				CACheApplication.getApplication().getActiveWindow(), 
				ResourceManager.getResource("NO_PROCEDURES_MESSAGE"), 
				ResourceManager.getResource("NO_PROCEDURES_TITLE"), 
				JOptionPane.INFORMATION_MESSAGE);
		}
		m_log.trace("actionPerformed() --> End");
		
	}

}

/*
 * Opens a chemical sample in the workspace when the action fires. It routes the request through
 * the shared Workspace singleton, and the same singleton supplies the main frame that owns every
 * dialog. A CACheException from the open is logged and shown through the exception's own error
 * modal. Any other exception is logged and shown in a JOptionPane error dialog titled from the
 * ERROR_TITLE_KEY resource.
 */
package com.welvitix.workspace.spectra.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SPECFileOpenAction extends CACheAction
{
	private static Logger m_log = LogManager.getLogger(SPECFileOpenAction.class);

	private WorkspaceMainFrame m_parentWindow;

	public SPECFileOpenAction( WorkspaceMainFrame parentWindow, String labelKey, String iconName, String iconPressedName,
			String tooltipKey, char accelerator )
	{
		super( labelKey, iconName, iconPressedName, tooltipKey, accelerator );
		m_parentWindow = parentWindow;
	}
	/**
	 * Drops the frame reference so that this action no longer keeps the main window reachable once
	 * it is discarded.
	 */
	public void destroy()
	{
		m_parentWindow = null;
	}

	public void actionPerformed( ActionEvent e )
	{
		m_log.trace( "actionPerformed() --> Start" );

		try
		{
			// The window that triggered the event plays no part here, so the open is always
			// attached to the main frame that Workspace reports.
			Workspace.getInstance().openChemicalSample( Workspace.getInstance().getMainFrame() );
		}
		catch( CACheException cre )
		{
			m_log.error( "actionPerformed() --> Caught an exception: ", cre );
			// The specific handler sits before the generic one so that a CACheException keeps its
			// own presentation and does not fall through to the plain dialog.
			cre.showErrorModal( Workspace.getInstance().getMainFrame() );
		}
		catch( Exception cee )
		{
			m_log.error( "actionPerformed() --> Caught an exception: ", cee );
			JOptionPane.showMessageDialog( Workspace.getInstance().getMainFrame(), cee.getMessage(), ResourceManager
					.getResource( "ERROR_TITLE_KEY" ), JOptionPane.ERROR_MESSAGE );
		}
		finally
		{
		}
		m_log.trace( "actionPerformed() --> End" );
	}

}

/*
 * Saves the contents of the active spectra window as CSV when the action fires. The action asks
 * its main frame for the active child window and calls saveAsCSV only when that child is a
 * SpectraViewWindow. Any other kind of child, or no child at all, makes the firing end quietly
 * with only trace logging. Failures are reported on the workspace main frame: a CACheException
 * through its own error modal, and anything else through a JOptionPane error dialog.
 */
package com.welvitix.workspace.spectra.actions;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.spectra.SpectraViewWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SPECFileSaveAction extends CACheAction
{
	private static final long serialVersionUID = 1L;

	private static Logger m_log = LogManager.getLogger(SPECFileSaveAction.class);

	private WorkspaceMainFrame m_parentWindow;

	public SPECFileSaveAction( WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey )
	{
		super( labelKey, tooltipKey );
		m_parentWindow = parentWindow;
	}
	/**
	 * After this runs the frame reference is null, so a later firing throws a NullPointerException
	 * at the active-child lookup, which the generic handler reports as an error dialog.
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
			MDIChildWindow child = m_parentWindow.getActiveChildWindow();
			// instanceof is false for null, so this single check also covers the case where no
			// child window is active.
			if( child instanceof SpectraViewWindow )
			{
				( (SpectraViewWindow) child ).saveAsCSV();
			}
		}
		catch( CACheException cre )
		{
			m_log.error( "actionPerformed() --> Caught an exception: ", cre );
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

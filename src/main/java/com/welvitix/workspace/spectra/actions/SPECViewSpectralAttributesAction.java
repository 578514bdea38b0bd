/*
 * Opens a ViewSpectralAttributes dialog for the SpectraViewWindow captured at construction, as an
 * undoable action. Each firing constructs a new dialog from the stored window and makes it
 * visible, so no dialog instance is kept or reused between firings. Failures while building or
 * showing the dialog are logged and reported on the workspace main frame. A CACheException uses
 * its own modal, and other exceptions use a JOptionPane error dialog. canUndo and canRedo report
 * true unconditionally, and undo and redo only emit trace logging.
 */
package com.welvitix.workspace.spectra.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.dialog.ViewSpectralAttributes;
import com.welvitix.workspace.spectra.SpectraViewWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SPECViewSpectralAttributesAction extends UndoableCACheAction
{
	private static Logger m_log = LogManager.getLogger(SPECViewSpectralAttributesAction.class);

	private SpectraViewWindow m_parentWindow;

	public SPECViewSpectralAttributesAction( SpectraViewWindow parentWindow, String labelKey, String tooltipKey )
	{
		super( labelKey, tooltipKey );
		m_parentWindow = parentWindow;
	}
	/**
	 * Releases the view window reference so that the action no longer keeps the SpectraViewWindow
	 * reachable after teardown.
	 */
	public void destroy()
	{
		m_parentWindow = null;
	}

	public void actionPerformed( ActionEvent e )
	{
		m_log.trace( "actionPerformed() --> Start" );

		Workspace.getInstance().getUndoManager();

		try
		{
			// The dialog is created inside the try, so exceptions from its constructor go to the
			// same handlers as exceptions from showing it.
			ViewSpectralAttributes dialog = new ViewSpectralAttributes( m_parentWindow );
			dialog.setVisible( true );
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

	/**
	 * Constant true, so undo is reported as available for this action at every point.
	 */
	public boolean canUndo()
	{
		return true;
	}

	public void undo()
	{
		m_log.trace( "undo() --> Start" );
		m_log.trace( "undo() --> End" );
	}

	public boolean canRedo()
	{
		return true;
	}

	public void redo()
	{
		m_log.trace( "redo() --> Start" );
		m_log.trace( "redo() --> End" );
	}

}

/*
 * Drives the show-forbidden toggle on the SpectraViewWindow given at construction, as an undoable
 * action. Each firing calls toggleShowForbidden once on that window. Both error paths are parented
 * to the workspace main frame. A CACheException uses its own error modal, and anything else gets a
 * JOptionPane error dialog titled from ERROR_TITLE_KEY, after logging. canUndo and canRedo return
 * true in every state, and undo and redo record only trace entries.
 */
package com.welvitix.workspace.spectra.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.spectra.SpectraViewWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SPECViewShowForbiddenAction extends UndoableCACheAction
{
	private static Logger m_log = LogManager.getLogger(SPECViewShowForbiddenAction.class);

	private SpectraViewWindow m_parentWindow;

	public SPECViewShowForbiddenAction( SpectraViewWindow parentWindow, String labelKey, String tooltipKey )
	{
		super( labelKey, tooltipKey );
		m_parentWindow = parentWindow;
	}
	/**
	 * Clears the window reference. A firing after this throws a NullPointerException inside the
	 * try, which ends up in the generic error dialog.
	 */
	public void destroy()
	{
		m_parentWindow = null;
	}

	/**
	 * Toggles whether structures forbidden by rules are shown in the parent window.
	 */
	public void actionPerformed( ActionEvent e )
	{
		m_log.trace( "actionPerformed() --> Start" );
		Workspace.getInstance().getUndoManager();

		try
		{
			m_parentWindow.toggleShowForbidden();
		}
		catch( CACheException cre )
		{
			m_log.error( "actionPerformed() --> Caught an exception: ", cre );
			// Unlike the show-allowed action, both handlers here use the main frame as owner, so
			// error dialogs appear over the workspace.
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

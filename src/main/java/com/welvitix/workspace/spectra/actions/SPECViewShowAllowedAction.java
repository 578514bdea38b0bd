/*
 * Drives the show-allowed toggle on the SpectraViewWindow captured at construction, as an undoable
 * action. Each firing calls toggleShowAllowed once on that window. Errors are owned differently
 * from the sibling actions. A CACheException modal is parented to the spectra view window itself,
 * and other exceptions go to a JOptionPane error dialog with no owner. Both are logged first.
 * canUndo and canRedo always report true, while undo and redo only write trace entries.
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

public class SPECViewShowAllowedAction extends UndoableCACheAction
{
	private static Logger m_log = LogManager.getLogger(SPECViewShowAllowedAction.class);

	private SpectraViewWindow m_parentWindow;

	public SPECViewShowAllowedAction( SpectraViewWindow parentWindow, String labelKey, String tooltipKey )
	{
		super( labelKey, tooltipKey );
		m_parentWindow = parentWindow;
	}
	/**
	 * After this the window field is null, so a later toggle throws a NullPointerException that
	 * the generic handler reports in an error dialog.
	 */
	public void destroy()
	{
		m_parentWindow = null;
	}

	/**
	 * Toggles whether structures allowed by rules are shown in the parent window.
	 */
	public void actionPerformed( ActionEvent e )
	{
		m_log.trace( "actionPerformed() --> Start" );
		Workspace.getInstance().getUndoManager();

		try
		{
			m_parentWindow.toggleShowAllowed();
		}
		catch( CACheException cre )
		{
			m_log.error( "actionPerformed() --> Caught an exception: ", cre );
			// The view window owns this modal, so it is placed over the view that raised the error
			// and not over the workspace main frame.
			cre.showErrorModal( m_parentWindow );
		}
		catch( Exception cee )
		{
			m_log.error( "actionPerformed() --> Caught an exception: ", cee );
			// With a null parent, JOptionPane falls back to Swing's shared root frame and centres
			// the dialog on screen.
			JOptionPane.showMessageDialog( null, cee.getMessage(), ResourceManager.getResource( "ERROR_TITLE_KEY" ),
					JOptionPane.ERROR_MESSAGE );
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

/*
 * Undoable action for the show-toolbar option of a Spectra window, built on UndoableCACheAction.
 * It holds the Spectra instance passed in until destroy clears the field. canUndo and canRedo
 * answer true unconditionally, and undo and redo produce only trace log lines marking start and
 * end.
 */
package com.welvitix.workspace.spectra.actions;

import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.spectra.Spectra;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SPECOptionsShowToolbarAction extends UndoableCACheAction
{
	private static Logger m_log = LogManager.getLogger(SPECOptionsShowToolbarAction.class);

	private Spectra m_parentWindow;

	public SPECOptionsShowToolbarAction( Spectra parentWindow, String labelKey, String tooltipKey )
	{
		super( labelKey, tooltipKey );
		m_parentWindow = parentWindow;
	}

	/**
	 * Sets the Spectra reference to null so that the window is not kept reachable through this
	 * action.
	 */
	public void destroy()
	{
		m_parentWindow = null;
	}

	public void actionPerformed( ActionEvent e )
	{
		m_log.trace( "actionPerformed() --> Start" );

		Workspace.getInstance().getUndoManager();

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

	/**
	 * Answers true regardless of history, so redo is always reported as possible.
	 */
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

/*
 * Hides every item that is not selected in the current window part of a chemical sample. A wait
 * cursor is shown while this runs. A snapshot taken first is wrapped in an undo entry for the undo
 * manager. Unlike the hide-selected action, this constructor also takes an accelerator key, which
 * it passes on to the superclass.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;

import java.awt.event.ActionEvent;

import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class W3DViewHideUnselectedAction extends WorkspaceUndoableAction
{
	private static Logger m_log = LogManager.getLogger( W3DViewHideUnselectedAction.class );

	/**
	 * accelKey is forwarded unchanged to the superclass constructor.
	 */
	public W3DViewHideUnselectedAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey, char accelKey)
	{
		super (parentWindow, labelKey, tooltipKey, accelKey);
	}

	@Override
	protected void performAction( ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um ) throws Exception
	{
		Util.setWaitCursor( m_parentWindow, true );
		// The sample is copied before hideUnSelected so the entry can bring back the earlier
		// visibility.
		m_copyForUndo = CACheUndoManager.copyAll( chemicalSample );
		chemicalSample.hideUnSelected(m_chemicalSampleWindow.getWindowPartRef());
		// Fires data-changed notifications for every table of the sample after the visibility
		// change.
		chemicalSample.fireAllTablesDataChanged();
		um.undoableEditHappened( new UndoableEditEvent( e.getSource(),
				new WorkspaceUndoableEdit( m_copyForUndo, super.getLabel(), m_chemicalSampleWindow ) ) );
		Util.setWaitCursor( m_parentWindow, false );
	}

	/**
	 * Reports undo as available in every case.
	 */
	public boolean canUndo()
	{
		return true;
	}

	/**
	 * Only logs start and end at trace level.
	 */
	public void undo()
	{
		m_log.trace("undo() --> Start");
		m_log.trace("undo() --> End");
	}

	public boolean canRedo()
	{
		return true;
	}

	public void redo()
	{
		m_log.trace("redo() --> Start");
		m_log.trace("redo() --> End");
	}
}

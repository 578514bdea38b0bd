/*
 * Hides the selected items in the current window part of a chemical sample and records the change
 * as one undo entry. A full snapshot of the sample is taken before hiding, and the entry
 * registered with the undo manager carries that snapshot. A wait cursor is shown from the start of
 * the work until the entry is registered.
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

public class W3DViewHideSelectedAction extends WorkspaceUndoableAction
{
	private static Logger m_log = LogManager.getLogger( W3DViewHideSelectedAction.class );

	public W3DViewHideSelectedAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey)
	{
		super (parentWindow, labelKey, tooltipKey);
	}

	@Override
	protected void performAction( ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um ) throws Exception
	{
		// The wait cursor is switched on before the copy, which may take time on a large sample.
		Util.setWaitCursor( m_parentWindow, true );
		// The copy is made before hideSelected so the undo entry holds the visibility as it was
		// before.
		m_copyForUndo = CACheUndoManager.copyAll( chemicalSample );
		chemicalSample.hideSelected(m_chemicalSampleWindow.getWindowPartRef());
		// Notifies listeners on all of the sample's tables that their data changed.
		chemicalSample.fireAllTablesDataChanged();
		um.undoableEditHappened( new UndoableEditEvent(e.getSource(),
				new WorkspaceUndoableEdit( m_copyForUndo, super.getLabel(), m_chemicalSampleWindow ) ) );
		Util.setWaitCursor( m_parentWindow, false );
	}

	/**
	 * Returns true unconditionally, whatever the sample's state.
	 */
	public boolean canUndo()
	{
		return true;
	}

	/**
	 * Writes only two trace log entries and changes no state.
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

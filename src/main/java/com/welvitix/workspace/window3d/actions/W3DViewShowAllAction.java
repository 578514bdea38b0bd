/*
 * Makes every hidden item in the current window part of a chemical sample visible again.
 * Beforehand, it turns off show-selection-only mode on the frame's active chemical sample view. A
 * wait cursor is shown throughout. A snapshot taken first is wrapped in an undo entry, and the
 * table listeners are notified of the change.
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

public class W3DViewShowAllAction extends WorkspaceUndoableAction
{
	private static Logger m_log = LogManager.getLogger( W3DViewShowAllAction.class );

	public W3DViewShowAllAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey)
	{
		super (parentWindow, labelKey, tooltipKey);
	}

	@Override
	protected void performAction( ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um ) throws Exception
	{
		Util.setWaitCursor( m_parentWindow, true );
		// The copy is taken before any visibility change so the undo entry restores which items
		// were hidden.
		m_copyForUndo = CACheUndoManager.copyAll( chemicalSample );
		// The flag is set on the frame's active view object, separate from the sample that showAll
		// works on.
		m_parentWindow.getActiveChemicalSampleView().setShowSelectionOnly( false );	//TODO: Best put reset to show selection only in case of: e.g. labels
		chemicalSample.showAll(m_chemicalSampleWindow.getWindowPartRef());
		// All of the sample's tables receive a data-changed notification after the items are made
		// visible.
		chemicalSample.fireAllTablesDataChanged();
		um.undoableEditHappened( new UndoableEditEvent( e.getSource(),
				new WorkspaceUndoableEdit( m_copyForUndo, super.getLabel(), m_chemicalSampleWindow ) ) );
		Util.setWaitCursor( m_parentWindow, false );
	}

	/**
	 * Returns true in every case.
	 */
	public boolean canUndo()
	{
		return true;
	}

	/**
	 * Only writes trace entries at start and end.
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

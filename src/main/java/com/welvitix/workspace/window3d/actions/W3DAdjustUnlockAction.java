package com.welvitix.workspace.window3d.actions;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;

import java.awt.event.ActionEvent;

import javax.swing.event.UndoableEditEvent;

/**
 * Menu action that removes the geometry locks from the sample as a single undoable edit.
 */
public class W3DAdjustUnlockAction extends WorkspaceUndoableAction
{
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 * 
	 * @param parentWindow
	 *            WorkspaceMainFrame, the parent window that contains the table view
	 * @param labelKey
	 *            String, the key into properties that holds the text for the menu
	 *            entry associated with this action
	 * @param tooltipKey
	 *            String, key into properties that holds
	 *            the tool tip text for the menu entry associated with this action
	 */
	public W3DAdjustUnlockAction( WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey )
	{
		super( parentWindow, labelKey, tooltipKey );
	}

	/**
	 * Perform the operation.
	 * 
	 * @param e
	 *            ActionEvent, holds information about the event
	 * @param sample
	 *            ChemicalSample, the sample to be used
	 * @param um
	 *            UndoManager, holds information required for undo and redo
	 */
	@Override
	protected void performAction( ActionEvent e, ChemicalSample sample, CACheUndoManager um ) throws Exception
	{
		sample.unlockGeometry();

		// Drops the cached atom labels so they are rebuilt from the unlocked geometry rather than
		// reused.
		sample.getAtomViewTable().destroyLabelCache();
		sample.fireAllTablesDataChanged();
		// m_copyForUndo is the state that undo returns to, so undo brings back the locked
		// geometry.
		um.undoableEditHappened( new UndoableEditEvent( e.getSource(), new WorkspaceUndoableEdit( m_copyForUndo, super.getLabel(),
				m_chemicalSampleWindow ) ) );
	}
}

package com.welvitix.workspace.window3d.actions;

import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

/**
 * Menu action that repairs the geometry locks on the sample and records the change as one undoable
 * edit.
 */
public class W3DAdjustRepairLockedGeometryLabelsAction extends WorkspaceUndoableAction
{
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 * 
	 * @param parentWindow
	 *            window, the parent window that contains the table view
	 * @param labelKey
	 *            String, the key into properties that holds the text for the menu
	 *            entry associated with this action
	 * @param tooltipKey
	 *            String, key into properties that holds
	 *            the tool tip text for the menu entry associated with this action
	 */
	public W3DAdjustRepairLockedGeometryLabelsAction( WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey )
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
		Util.setWaitCursor(m_parentWindow, true);
		// A false return means at least one lock was left unrepaired. The user is told, but the
		// label refresh and the undo record still run, so locks that were repaired stay repaired
		// and can be undone.
		if ( !sample.repairLocks() )
		{
			JOptionPane.showMessageDialog( Workspace.getInstance().getMainFrame(), "Some locks cannot be repaired.", ResourceManager
					.getResource( "ERROR_TITLE_KEY" ), JOptionPane.ERROR_MESSAGE );
		}

		// Drops the cached atom labels so they are rebuilt from the repaired lock state rather
		// than reused.
		sample.getAtomViewTable().destroyLabelCache();
		sample.fireAllTablesDataChanged();
		um.undoableEditHappened( new UndoableEditEvent( e.getSource(), new WorkspaceUndoableEdit( m_copyForUndo, super.getLabel(),
				m_chemicalSampleWindow ) ) );
		Util.setWaitCursor(m_parentWindow, false);
	}
}

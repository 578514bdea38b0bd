/*
 * Switches the current window part of a chemical sample to a lines-only display style. It then
 * repaints the window and refreshes its status line. The switch is recorded as an undo entry that
 * carries a full snapshot taken before the change, with a wait cursor shown during the work.
 */
package com.welvitix.workspace.window3d.actions;

import com.commonplatform.visualization.ChemicalSampleDisplayTypeSetter;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;

import java.awt.event.ActionEvent;

import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class W3DViewLinesOnlyAction extends WorkspaceUndoableAction
{
	private static Logger m_log = LogManager.getLogger( W3DViewLinesOnlyAction.class );

	public W3DViewLinesOnlyAction(WorkspaceMainFrame parentWindow, String labelKey, String smallIcon, String largeIcon, String tooltipKey)
	{
		super (parentWindow, labelKey, smallIcon, largeIcon, tooltipKey);
	}

	@Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception
	{
		Util.setWaitCursor( m_parentWindow, true );
		// The copy is taken before the style change so the undo entry restores the earlier
		// display.
		m_copyForUndo = CACheUndoManager.copyAll( chemicalSample );
		ChemicalSampleDisplayTypeSetter.displayAsLinesOnly( chemicalSample, m_chemicalSampleWindow.getWindowPartRef() );
		// The window is repainted and its status line updated only after displayAsLinesOnly, so
		// both reflect the new style.
		m_chemicalSampleWindow.repaint();
		m_chemicalSampleWindow.updateStatusLine();
		um.undoableEditHappened( new UndoableEditEvent( e.getSource(),
				new WorkspaceUndoableEdit ( m_copyForUndo, super.getLabel(), m_chemicalSampleWindow ) ) );
		Util.setWaitCursor( m_parentWindow, false );
	}

	/**
	 * Returns true unconditionally.
	 */
	public boolean canUndo()
	{
		return true;
	}

}

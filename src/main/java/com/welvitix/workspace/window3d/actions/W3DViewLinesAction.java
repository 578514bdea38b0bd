/*
 * Switches the current window part of a chemical sample to a lines display style. The sample is
 * marked modified, the window is repainted and its status line is refreshed. The change is
 * recorded as an undo entry that holds a snapshot taken before the switch, with a wait cursor
 * shown throughout.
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

public class W3DViewLinesAction extends WorkspaceUndoableAction
{
	private static Logger m_log = LogManager.getLogger( W3DViewLinesAction.class );

	public W3DViewLinesAction(WorkspaceMainFrame parentWindow, String labelKey, String smallIcon, String largeIcon, String tooltipKey)
	{
		super (parentWindow, labelKey, smallIcon, largeIcon, tooltipKey);
	}

	@Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception
	{
		Util.setWaitCursor( m_parentWindow, true );
		// The snapshot is taken before displayAsLines, so undoing brings back the previous display
		// style.
		m_copyForUndo = CACheUndoManager.copyAll( chemicalSample );
		ChemicalSampleDisplayTypeSetter.displayAsLines( chemicalSample, m_chemicalSampleWindow.getWindowPartRef() );
		chemicalSample.setIsModified( true );
		// The repaint and the status-line update come after the style change so both show the new
		// display.
		m_chemicalSampleWindow.repaint();
		m_chemicalSampleWindow.updateStatusLine();
		um.undoableEditHappened( new UndoableEditEvent( e.getSource(),
				new WorkspaceUndoableEdit ( m_copyForUndo, super.getLabel(), m_chemicalSampleWindow ) ) );
		// The snapshot has already been passed to the edit above. Clearing the field only drops
		// this action's own reference to it.
		m_copyForUndo = null;
		Util.setWaitCursor( m_parentWindow, false );
	}
}

/*
 * Declares an undoable action that is flagged to be disabled while locked. Its performAction
 * changes nothing in the sample, whether or not the window is a Workspace3DChildWindow. Its undo
 * and redo methods only write trace log lines.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.WorkspaceMainFrame;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class W3DEditMultiplyCellsAction extends WorkspaceUndoableAction
{
	private static Logger m_log = LogManager
			.getLogger(W3DEditCrystalShapeAction.class);

	public W3DEditMultiplyCellsAction(WorkspaceMainFrame parentWindow,
			String labelKey, String tooltipKey)
	{
		super(parentWindow, labelKey, tooltipKey);
		// Sets the same disable-when-locked flag as the paste and reverse-bond actions.
		setDisableWhenLocked(true);
	}

	@Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample,
			CACheUndoManager um) throws Exception
	{
		if (m_chemicalSampleWindow instanceof Workspace3DChildWindow)
		{

		}
	}

	/**
	 * canUndo and canRedo both return true no matter what state the action is in.
	 */
	public boolean canUndo()
	{
		return true;
	}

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

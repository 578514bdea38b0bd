/*
 * Undoable action attached to the workspace main frame rather than to a conformation window, built
 * from a label key and a tooltip key. actionPerformed logs trace lines around a call that fetches
 * the workspace undo manager. canUndo and canRedo always return true, while undo and redo only log
 * trace lines. destroy clears the frame reference.
 */
package com.welvitix.workspace.conformation3d.actions;

import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class C3DWindowNewSamplePropertiesWindowAction extends UndoableCACheAction
 {
	private static Logger		m_log	= LogManager.getLogger(C3DWindowNewSamplePropertiesWindowAction.class);

	private WorkspaceMainFrame	m_parentWindow;
	
	public C3DWindowNewSamplePropertiesWindowAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey)
	{
		super(labelKey, tooltipKey);
		
		m_parentWindow	= parentWindow;
	}
	
	public void destroy()
	{
		m_parentWindow = null;
	}

	public void actionPerformed(ActionEvent arg0)
	{
		m_log.trace("actionPerformed() --> Start");
		
		Workspace.getInstance().getUndoManager();
	
		m_log.trace("actionPerformed() --> End");
		
		return;
	}
	
	public boolean canUndo()
	{
		return true;
	}
	
	public void undo()
	{
		m_log.trace("undo() --> Start");

		m_log.trace("undo() --> End");
		
		return;
	}
	
	public boolean canRedo()
	{
		return true;
	}
	
	public void redo()
	{
		m_log.trace("redo() --> Start");

		m_log.trace("redo() --> End");
		
		return;
	}
}

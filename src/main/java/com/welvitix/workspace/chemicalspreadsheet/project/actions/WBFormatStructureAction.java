package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLUndoableAction;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Action for the structure formatting command; it currently performs no formatting.
 */
public class WBFormatStructureAction extends PLUndoableAction 
{
	/** Handle to the log manager for this class */
	private static Logger m_log = LogManager.getLogger(WBFormatStructureAction.class);

	/** Reference to the parent window */
	private WorkspaceMainFrame m_parentWindow;

	/**
	 * Constructor for the structure format action
	 * @param parentWindow The parent window from which this action was created
	 * @param projectWindow The specified project window
	 * @param labelKey The label key
	 * @param tooltipKey The tool tip key
	 */
	public WBFormatStructureAction(WorkspaceMainFrame parentWindow, ProjectWindow projectWindow, String labelKey, String tooltipKey) 
	{
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}

	/**
	 * @see com.welvitix.workspace.chemicalspreadsheet.actions.PLUndoableAction#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) 
	{
		// Nothing in the worksheet is changed and no undoable edit is registered.
		m_log.trace("actionPerformed() --> Start");

		Workspace.getInstance().getUndoManager();

		m_log.trace("actionPerformed() --> End");
	}

	/**
	 * canUndo and canRedo always report true, though undo and redo below only write trace
	 * messages.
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

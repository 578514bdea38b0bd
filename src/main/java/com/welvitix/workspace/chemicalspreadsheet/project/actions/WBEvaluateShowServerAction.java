/*
 * Menu action whose handler, undo and redo each write start and end trace log entries and change
 * no worksheet or plot state.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLUndoableAction;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBEvaluateShowServerAction extends PLUndoableAction{

	/*
	 *  Logger
	 */
	private static Logger m_log = LogManager.getLogger(WBEvaluateShowServerAction.class);
	/*
	 *  ParentWindow
	 */
	private WorkspaceMainFrame m_parentWindow = null;
	
	public WBEvaluateShowServerAction(WorkspaceMainFrame parentWindow, ProjectWindow projectWindow, String labelKey, String tooltipKey){
		
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}
	
	public void actionPerformed(ActionEvent e){
		
		m_log.trace("actionPerformed() --> Start");
		
		Workspace.getInstance().getUndoManager();
		
		m_log.trace("actionPerformed() --> End");
	}
	
	/**
	 * Returning true here and in canRedo lets an undo manager treat this action as always able to
	 * undo and redo, while undo and redo themselves only log.
	 */
	public boolean canUndo() {return true;}
	
	public void undo(){
		
		m_log.trace("undo() --> Start");
		
		m_log.trace("undo() --> End");
	}	
	
	public boolean canRedo() {return true;}
	
	public void redo(){
		
		m_log.trace("redo() --> Start");
		
		
		
		m_log.trace("redo() --> End");
	}
}

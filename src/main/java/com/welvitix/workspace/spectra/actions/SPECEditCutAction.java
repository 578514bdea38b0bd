/*
 * A cut action for a Spectra window. Its actionPerformed looks up the workspace undo manager and
 * writes start and end trace messages. undo and redo write trace messages, while canUndo and
 * canRedo report true.
 */
package com.welvitix.workspace.spectra.actions;

import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.spectra.Spectra;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SPECEditCutAction extends UndoableCACheAction
{
	private static Logger m_log = LogManager.getLogger(SPECEditCutAction.class);
	private Spectra m_parentWindow = null;
	
	public SPECEditCutAction(Spectra parentWindow, String labelKey, String iconName, String iconPressedName,String tooltipKey,
			char accelerator)
	{
		super(labelKey,iconName, iconPressedName, tooltipKey, accelerator);
		
		this.m_parentWindow = parentWindow;
	}
	
	@Override
	public void destroy()
	{
		// Drops the reference to the parent Spectra window when the action is torn down.
		this.m_parentWindow = null;
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		m_log.trace("actionPerformed() --> Start");
	
		Workspace.getInstance().getUndoManager();
	
		m_log.trace("actionPerformed() --> End");
	}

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

/*
 * Deletes the current selection in a Spectra window by calling its deleteSelected. The action is
 * built with only a label and a tooltip key. Any exception from the delete is logged and shown in
 * a dialog over the workspace main frame instead of being propagated.
 */
package com.welvitix.workspace.spectra.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.spectra.Spectra;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SPECEditDeleteAction extends UndoableCACheAction
{
	private static Logger m_log = LogManager.getLogger(SPECEditDeleteAction.class);
	private Spectra m_parentWindow = null;

	public SPECEditDeleteAction(Spectra parentWindow, String labelKey, String tooltipKey)
	{
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}

	@Override
	public void destroy()
	{
		// Call this only once the action is finished with, since actionPerformed calls
		// deleteSelected on this field.
		m_parentWindow = null;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		m_log.trace("actionPerformed() --> Start");

		Workspace.getInstance().getUndoManager();

		try
		{						
			m_parentWindow.deleteSelected();

		}
		catch(CACheException cre)
		{
			// A CACheException reports through its own error modal, while other exceptions show
			// their message under the localized error title.
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			cre.showErrorModal(Workspace.getInstance().getMainFrame());
		}
		catch(Exception cee)
		{
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), 
					cee.getMessage(), 
					ResourceManager.getResource("ERROR_TITLE_KEY"),
					JOptionPane.ERROR_MESSAGE);
		}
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

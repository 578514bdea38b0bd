/*
 * A menu action that calls deselectAll(null, true) on the frame's active child window when that
 * window is a SpectraViewWindow. A missing active window, or one of another type, makes it do
 * nothing. Exceptions are caught, logged and shown in a dialog over the workspace main frame.
 */
package com.welvitix.workspace.spectra.actions;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.spectra.SpectraViewWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SPECEditInvertSelectionAction extends UndoableCACheAction
{
	private static Logger m_log = LogManager.getLogger(SPECEditInvertSelectionAction.class);
	private WorkspaceMainFrame m_parentWindow = null;
	
	public SPECEditInvertSelectionAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey)
	{
		super(labelKey,tooltipKey);
		
		this.m_parentWindow = parentWindow;
	}
	
	@Override
	public void destroy()
	{
		// If actionPerformed fires after this, the window lookup inside the try raises a
		// NullPointerException, which the catch-all reports in an error dialog.
		this.m_parentWindow = null;
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		m_log.trace("actionPerformed() --> Start");
	
		Workspace.getInstance().getUndoManager();
	
		try
		{						
			SpectraViewWindow spectraWindow = null;
			
			MDIChildWindow activeWindow = m_parentWindow.getActiveChildWindow();
			
			if (activeWindow != null)
			{
				// The instanceof test already rejects null, so the outer null check only makes
				// that case explicit.
				if (activeWindow instanceof SpectraViewWindow)
				{
					spectraWindow = (SpectraViewWindow)activeWindow;
					spectraWindow.deselectAll(null, true);
				}
			}
		}
		catch(CACheException cre)
		{
			// A CACheException uses its own error modal, while other exceptions show their message
			// under the localized error title.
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

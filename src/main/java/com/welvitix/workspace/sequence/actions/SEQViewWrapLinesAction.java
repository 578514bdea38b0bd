/*
 * Toggles line wrapping in the sequence window that created this action, then recomputes that
 * window's layout. Errors are logged and shown in a modal dialog over the workspace's main frame
 * instead of being propagated.
 */
package com.welvitix.workspace.sequence.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.sequence.SequenceWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Toggle the wrapping status of lines in the sequence view window
 */
public class SEQViewWrapLinesAction extends CACheAction
{
  	private static Logger m_log = LogManager.getLogger(SEQViewWrapLinesAction.class);
	
	/**
	 * The window that created this command.
	 */
	private SequenceWindow m_parentWindow;

	public SEQViewWrapLinesAction(SequenceWindow parentWindow,
			String labelKey, String tooltipKey)
	{
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}

	/**
	 * See interface documentation.
	 * 
	 * @see com.welvitix.actions.CACheAction#destroy()
	 */
	public void destroy()
	{
		m_parentWindow = null;
	}

	public void actionPerformed(ActionEvent e)
	{
		m_log.trace("actionPerformed() --> Start");

		try
		{

			// Negating the current value makes each invocation alternate between wrapped and
			// unwrapped lines.
			m_parentWindow.setWrapLines(!m_parentWindow.getWrapLines());
			// Wrapping changes how the sequence is broken into rows, so the layout is rebuilt
			// after the flag is set. It is skipped if setting the flag throws.
			m_parentWindow.updateLayout();
		}
		catch (CACheException cre)
		{
			m_log.error("actionPerformed() --> Caught an exception: ", cre);

			cre.showErrorModal(Workspace.getInstance().getMainFrame());
		}
		catch (Exception cee)
		{
			m_log.error("actionPerformed() --> Caught an exception: ", cee);

			// Exceptions other than the application's own are shown with their message under the
			// localized error title.
			JOptionPane.showMessageDialog(Workspace.getInstance()
					.getMainFrame(), cee.getMessage(), ResourceManager
					.getResource("ERROR_TITLE_KEY"),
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

/*
 * Toggles whether secondary structure elements are drawn in the sequence view, then repaints that
 * view. The flag is read through a static accessor on SequenceWindow and written through its
 * shared instance. The window passed to the constructor is held only so destroy can clear it.
 */
package com.welvitix.workspace.sequence.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.sequence.SequenceWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Toggle the state of secondary structure elements.
 */
public class SEQViewSecondaryStructureAction extends UndoableCACheAction
{
  	private static Logger m_log = LogManager.getLogger(SEQViewSecondaryStructureAction.class);
	
	/**
	 * The window that created this command.
	 */
	private SequenceWindow m_parentWindow;

	public SEQViewSecondaryStructureAction(SequenceWindow parentWindow, String labelKey, String tooltipKey)
	{
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
	}

	

	/**
	 * See interface documentation.
	 * 
	 * @see com.welvitix.actions.UndoableCACheAction#destroy()
	 */
	public void destroy()
	{
		m_parentWindow = null;
	}

	public void actionPerformed(ActionEvent e)
	{
		m_log.trace("actionPerformed() --> Start");

		Workspace.getInstance().getUndoManager();

		try
		{
			
			
			// Reading the current flag and writing its negation flips the state on every
			// invocation, from true to false and back.
			if (!(SequenceWindow.get_showSecondaryStruct()))
				SequenceWindow.getInstance().set_showSecondaryStruct(true);
			else
				SequenceWindow.getInstance().set_showSecondaryStruct(false);
			
			// The repaint makes the view redraw right away with the new flag, since changing the
			// flag alone does not.
			SequenceWindow.get_seqView().repaint();
			

			
		}
		
		catch (CACheException cre)
		{
			// A failed toggle is logged and reported in a dialog, and the method still logs its
			// end.
			m_log.error("actionPerformed() --> Caught an exception: ", cre);

			cre.showErrorModal(Workspace.getInstance().getMainFrame());
		}
		catch (Exception cee)
		{
			m_log.error("actionPerformed() --> Caught an exception: ", cee);

			JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), cee.getMessage(),
					ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
		}

		m_log.trace("actionPerformed() --> End");
	}

}

package com.welvitix.workspace.workbook.actions;

import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.workbook.WorkbookWindow;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <strong>WBAdjustLabelBumpsAction Class</strong><br>
 * Action for relieving bumped labels; it currently performs no edit.
 */
public class WBAdjustLabelBumpsAction extends UndoableCACheAction
  {

	private static Logger m_log = LogManager.getLogger(WBAdjustLabelBumpsAction.class);

	/** Required as the target of the action. */
	private WorkbookWindow m_parentWindow;

    /**
     * The constructor.
     * 
     * @param parentWindow The WorkbookWindow this action acts on.
     */
    public WBAdjustLabelBumpsAction(final WorkbookWindow parentWindow, final String labelKey,
						 			 final String tooltipKey)
      {
	    super(labelKey, tooltipKey);
	    m_parentWindow = parentWindow;
	  }

	/**
	 * Clears the window reference on teardown.
	 */
	public void destroy()
	  {
		m_parentWindow = null;
	  }

    /**
     * The listener when the action is invoked.
     * 
     * @param e The action event.
     */
    public void actionPerformed(final ActionEvent e)
      {
	    // Makes no change to the sample and records no undo edit. Only the start and end are
	    // traced.
	    m_log.trace("actionPerformed() --> Start");

		final Workspace ws = Workspace.getInstance();
		ws.getUndoManager();

	    m_log.trace("actionPerformed() --> End");
	   }

	/**
	 * Always reports that this action can be undone.
	 */
    public boolean canUndo()
      {
      	// Undo and redo leave the sample unchanged, so reporting them as available never alters
      	// state.
      	return true;
      }

	/**
	 * Undo hook; only traces the call.
	 */
    public void undo()
      {
	    m_log.trace("undo() --> Start");

	    m_log.trace("undo() --> End");
	   }

	/**
	 * Always reports that this action can be redone.
	 */
    public boolean canRedo()
      {
      	return true;
      }

	/**
	 * Redo hook; only traces the call.
	 */
    public void redo()
      {
	    m_log.trace("redo() --> Start");

	    m_log.trace("redo() --> End");
      }
  }

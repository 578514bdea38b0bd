package com.welvitix.workspace.spectra.actions;

import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.spectra.Spectra;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Menu action tied to a Spectra frame, created from a label key and a tool tip key.
 */
public class SPECWindowNewWindowAction extends UndoableCACheAction {
  private static Logger m_log = LogManager.getLogger(SPECWindowNewWindowAction.class);

  /**
   * Constructor. Creates a new instance of this action class with the specified arguments.
   * 
   * @param parentWindow The main application frame associated with this action.
   * @param label The label (text) for this action.
   * @param tooltip The tool tip for this action.
   */
  public SPECWindowNewWindowAction(Spectra parentWindow, String label, String tooltip) {
    super(label, tooltip);

    m_parentWindow = parentWindow;
  }

  /** Called when the action needs to be destroyed and resources associated with it released */
  public void destroy() {
    // Releases the frame reference so the action does not keep the frame reachable after teardown.
    m_parentWindow = null;
  }

  /** This method is called when the user clicks on the menu item for this action. */
  public void actionPerformed(java.awt.event.ActionEvent e) {
    m_log.trace("actionPerformed() --> Start");

    Workspace.getInstance().getUndoManager();

    m_log.trace("actionPerformed() --> End");
  }

  /** Returns true if this action is undoable. */
  public boolean canUndo() {
    // Always reports true, whatever has or has not been done before.
    return true;
  }

  /** Called when the user wants to undo this action. */
  public void undo() {
    m_log.trace("undo() --> Start");

    m_log.trace("undo() --> End");
  }

  /**
   * Returns true if the action has been undone and redo is enabled.
   * 
   * @return Returns true if the action has been undone and redo is enabled.
   */
  public boolean canRedo() {
    // Always reports true, even if undo has never been called.
    return true;
  }

  /** Called when the user wants to redo this action. */
  public void redo() {
    m_log.trace("redo() --> Start");

    m_log.trace("redo() --> End");
  }

  /** The main frame associated with this action. */
  private Spectra m_parentWindow;
}

package com.welvitix.workspace.conformation3d.actions;

import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.conformation3d.Conformation3D;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * [m] measure bond angle
 */
public class C3DMeasureBondAngleAction extends UndoableCACheAction {

  /** Logger */
  private static Logger m_log = LogManager.getLogger(C3DMeasureBondAngleAction.class);

  /** The parent window */
  private Conformation3D m_parentWindow;

  /**
   * @param parentWindow
   * @param labelKey
   * @param tooltipKey
   */
  public C3DMeasureBondAngleAction(Conformation3D parentWindow, String labelKey, String tooltipKey) {
    // Label and tooltip keys go to the superclass unchanged.
    super(labelKey, tooltipKey);
    // The window is kept only as a reference; this action does not create or own it.
    m_parentWindow = parentWindow;
  }

  /**
   * @see com.welvitix.actions.CACheAction#destroy()
   */
  public void destroy() {


    // Drops the window reference so this action no longer keeps the window reachable once
    // destroyed.
    m_parentWindow = null;
  }

  /**
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(ActionEvent e) {
    // The start and end trace lines bracket the handler in trace logs.
    m_log.trace("actionPerformed() --> Start");

    Workspace.getInstance().getUndoManager();

    // TOO undoable and redoable later


    m_log.trace("actionPerformed() --> End");
  }

  /**
   * @see com.welvitix.actions.UndoableAction#canUndo()
   */
  public boolean canUndo() {

    // Always true regardless of state.
    return true;
  }

  /**
   * @see com.welvitix.actions.UndoableAction#undo()
   */
  public void undo() {
    // The start and end trace lines bracket undo in trace logs.
    m_log.trace("undo() --> Start");

    // TODO implement later


    m_log.trace("undo() --> End");
  }

  /**
   * @see com.welvitix.actions.UndoableAction#canRedo()
   */
  public boolean canRedo() {

    // Always true regardless of state.
    return true;
  }

  /**
   * @see com.welvitix.actions.UndoableAction#redo()
   */
  public void redo() {
    // The start and end trace lines bracket redo in trace logs.
    m_log.trace("redo() --> Start");

    // TODO implement later

    m_log.trace("redo() --> End");
  }

}

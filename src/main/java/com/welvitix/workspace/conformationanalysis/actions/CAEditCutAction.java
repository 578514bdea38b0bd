/*
 * Edit-cut action built on WorkspaceUndoableAction, whose performAction hook receives the event, a
 * chemical sample and the undo manager. Here performAction has an empty body, so neither the
 * sample nor the undo manager is changed. canUndo and canRedo report true, and undo and redo only
 * write trace log lines.
 */
package com.welvitix.workspace.conformationanalysis.actions;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.window3d.actions.WorkspaceUndoableAction;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CAEditCutAction extends WorkspaceUndoableAction
{
 private static Logger m_log = LogManager.getLogger(CAEditCutAction.class);

 public CAEditCutAction(WorkspaceMainFrame parentWindow, String labelKey, String iconName, String iconPressedName, String tooltipKey, char accelerator)
 {
  super(parentWindow, labelKey, iconName, iconPressedName, tooltipKey, accelerator);
 }

 /**
  * Receives the sample and undo manager supplied by the base class; the body leaves both as they
  * are.
  */
 protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception
 {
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

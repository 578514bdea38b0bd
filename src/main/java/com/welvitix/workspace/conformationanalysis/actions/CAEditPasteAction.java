/*
 * Edit-paste action for the conformation analysis view, built from label, icon, pressed-icon and
 * tooltip keys plus an accelerator character. actionPerformed writes start and end trace lines to
 * the log. canUndo and canRedo return true, and undo and redo only log.
 */
package com.welvitix.workspace.conformationanalysis.actions;

import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CAEditPasteAction extends UndoableCACheAction
{
 private static Logger m_log = LogManager.getLogger(CAEditPasteAction.class);
 /**
  * Main frame passed at construction; destroy sets it to null to release the reference.
  */
 private WorkspaceMainFrame m_parentWindow;

 public CAEditPasteAction(WorkspaceMainFrame parentWindow, String labelKey, String iconName, String iconPressedName, String tooltipKey, char accelerator)
 {
  super(labelKey, iconName, iconPressedName, tooltipKey, accelerator);
  m_parentWindow = parentWindow;
 }

 public void destroy()
 {
  m_parentWindow = null;
 }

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

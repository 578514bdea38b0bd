/*
 * Copies the conformation analysis view to the clipboard through
 * ConformationAnalysis.copyToClipboard and reports any failure to the user instead of letting it
 * propagate. A CACheException is shown through its own error modal, and other exceptions through a
 * message dialog on the main frame. canUndo and canRedo report true, while undo and redo only
 * write trace log lines.
 */
package com.welvitix.workspace.conformationanalysis.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.conformationanalysis.ConformationAnalysis;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CAEditCopyAction extends UndoableCACheAction
{
 private static Logger m_log = LogManager.getLogger(CAEditCopyAction.class);
 /**
  * Target of the copy, set at construction and set to null by destroy; actionPerformed needs it
  * non-null.
  */
 private ConformationAnalysis m_parentWindow;

 public CAEditCopyAction(ConformationAnalysis parentWindow, String labelKey, String iconName, String iconPressedName, String tooltipKey, char accelerator)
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
  try
  {
   // All clipboard work is delegated; this class adds only the error reporting around the call.
   m_parentWindow.copyToClipboard();
  }
  catch(CACheException cre)
  {
   m_log.error("actionPerformed() --> Caught an exception: ", cre);
   cre.showErrorModal(Workspace.getInstance().getMainFrame());
  }
  catch(Exception cee)
  {
   m_log.error("actionPerformed() --> Caught an exception: ", cee);
   JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), cee.getMessage(), ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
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

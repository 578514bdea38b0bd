/*
 * Opens the animation dialog for the analyzed conformations of the active conformation analysis
 * window, placed relative to the main frame. If the active child is any other window type,
 * actionPerformed does nothing. A CACheException is shown through its own modal, and other
 * exceptions as a message dialog titled from ERROR_TITLE_KEY. canUndo and canRedo return true,
 * while undo and redo only write trace log lines.
 */
package com.welvitix.workspace.conformationanalysis.actions;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.conformationanalysis.ConformationAnalysisWindow;
import com.welvitix.workspace.dialog.AnimateAnalyzedConformations;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CAEditAnimateAnalyzedConformationsAction extends UndoableCACheAction
{
 private static Logger m_log = LogManager.getLogger(CAEditAnimateAnalyzedConformationsAction.class);
 /**
  * Main frame used both to find the active child window and to position the dialog; destroy sets
  * it to null.
  */
 private WorkspaceMainFrame m_parentWindow;

 public CAEditAnimateAnalyzedConformationsAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey)
 {
  super(labelKey, tooltipKey);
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
   MDIChildWindow child = m_parentWindow.getActiveChildWindow();
   if(child instanceof ConformationAnalysisWindow)
   {
    // The dialog title comes from the ANIMATE_ALL_CONFORMATIONS resource; toFront is called after
    // setVisible to raise the dialog above other windows.
    AnimateAnalyzedConformations dialog = new AnimateAnalyzedConformations((ConformationAnalysisWindow)child, ResourceManager.getResource("ANIMATE_ALL_CONFORMATIONS"));
    dialog.setLocationRelativeTo(m_parentWindow);
    dialog.setVisible(true);
    dialog.toFront();
   }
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

/*
 * Closes the active MDI child window of the workspace main frame by calling its
 * doDefaultCloseAction, so that window's own close handling decides what happens. The window comes
 * from Workspace rather than from the stored ConformationAnalysis, so the action acts on whatever
 * child is active. A CACheException is shown through its own modal; any other exception appears as
 * a message under ERROR_TITLE_KEY.
 */
package com.welvitix.workspace.conformationanalysis.actions;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.conformationanalysis.ConformationAnalysis;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CAFileCloseAction extends CACheAction
{
 private static Logger m_log = LogManager.getLogger(CAFileCloseAction.class);
 private ConformationAnalysis m_parentWindow;

 public CAFileCloseAction(ConformationAnalysis parentWindow, String labelKey, String iconName, String iconPressedName, String tooltipKey, char accelerator)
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
  try
  {
   MDIChildWindow window = Workspace.getInstance().getMainFrame().getActiveChildWindow();
   // With no active child there is nothing to close, and the action ends without a message.
   if (window != null)
    window.doDefaultCloseAction();
  }
  catch (CACheException cre)
  {
   m_log.error("actionPerformed() --> Caught an exception: ", cre);
   cre.showErrorModal(Workspace.getInstance().getMainFrame());
  }
  catch (Exception cee)
  {
   m_log.error("actionPerformed() --> Caught an exception: ", cee);
   JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), cee.getMessage(), ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
  }
  m_log.trace("actionPerformed() --> End");
 }
}

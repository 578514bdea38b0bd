/*
 * Print action for conformation analysis, set up with label, icon, pressed-icon and tooltip keys
 * and an accelerator character. The main frame passed in is kept until destroy clears it, and
 * actionPerformed writes only start and end trace log lines.
 */
package com.welvitix.workspace.conformationanalysis.actions;

import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.WorkspaceMainFrame;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CAFilePrintAction extends CACheAction
{
 private static Logger m_log = LogManager.getLogger(CAFilePrintAction.class);
 private WorkspaceMainFrame m_parentWindow;

 public CAFilePrintAction(WorkspaceMainFrame parentWindow, String labelKey, String iconName, String iconPressedName, String tooltipKey, char accelerator)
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
  m_log.trace("actionPerformed() --> End");
 }
}

/*
 * Print-setup action for conformation analysis, configured by a label key and a tooltip key only.
 * The main frame reference is kept until destroy sets it to null, and actionPerformed writes only
 * entry and exit trace messages to the log.
 */
package com.welvitix.workspace.conformationanalysis.actions;

import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.WorkspaceMainFrame;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CAFilePrintSetupAction extends CACheAction
{
 private static Logger m_log = LogManager.getLogger(CAFilePrintSetupAction.class);
 private WorkspaceMainFrame m_parentWindow;

 public CAFilePrintSetupAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey)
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
  m_log.trace("actionPerformed() --> End");
 }
}

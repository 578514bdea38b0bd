/*
 * Print-preview action for conformation analysis, created from a label key and a tooltip key only,
 * with no icon or accelerator. It holds the main frame until destroy sets it to null, and
 * actionPerformed logs only its start and end at trace level.
 */
package com.welvitix.workspace.conformationanalysis.actions;

import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.WorkspaceMainFrame;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CAFilePrintPreviewAction extends CACheAction
{
 private static Logger m_log = LogManager.getLogger(CAFilePrintPreviewAction.class);
 private WorkspaceMainFrame m_parentWindow;

 public CAFilePrintPreviewAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey)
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

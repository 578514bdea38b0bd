/*
 * Exit entry for the conformation analysis menu, built with a label key, a tooltip key and an
 * accelerator character. It keeps the ConformationAnalysis passed at construction until destroy
 * clears it, and actionPerformed writes only start and end trace lines.
 */
package com.welvitix.workspace.conformationanalysis.actions;

import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.conformationanalysis.ConformationAnalysis;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CAFileExitAction extends CACheAction
{
 private static Logger m_log = LogManager.getLogger(CAFileExitAction.class);
 private ConformationAnalysis m_parentWindow;

 public CAFileExitAction(ConformationAnalysis parentWindow, String labelKey, String tooltipKey, char accelerator)
 {
  super(labelKey, tooltipKey, accelerator);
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

package com.welvitix.workspace.conformation3d.actions;

import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.conformation3d.Conformation3D;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * [f] Save file
 */
public class C3DFileSaveAction extends CACheAction {

  /** Logger */
  private static Logger m_log = LogManager.getLogger(C3DFileSaveAction.class);

  /** The parent window */
  private Conformation3D m_parentWindow;

  /**
   * Constructor
   * 
   * @param parentWindow the parent window
   * @param labelKey the label key
   * @param tooltipKey the tooltip key
   * @param accelerator the accelerator key
   */
  public C3DFileSaveAction(Conformation3D parentWindow, String labelKey, String tooltipKey,
      char accelerator) {
    // Unlike the other file actions, this one passes an accelerator character to the superclass
    // along with the label and tooltip keys.
    super(labelKey, tooltipKey, accelerator);
    // The window is kept only as a reference; this action does not create or own it.
    m_parentWindow = parentWindow;

  }

  /**
   * @see com.welvitix.actions.CACheAction#destroy()
   */
  public void destroy() {

    // Drops the window reference so this action no longer keeps the window reachable once
    // destroyed; the field stays null afterwards.
    m_parentWindow = null;
  }

  /**
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(ActionEvent e) {
    // The start and end trace lines bracket the handler so its entry and exit show in trace logs.
    m_log.trace("actionPerformed() --> Start");

    m_log.trace("actionPerformed() --> End");
  }

}

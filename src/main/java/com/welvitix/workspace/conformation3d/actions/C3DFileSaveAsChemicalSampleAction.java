package com.welvitix.workspace.conformation3d.actions;

import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceAction;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Saves the active document as a chemical sample, using the parent window field inherited from
 * WorkspaceAction.
 */
public class C3DFileSaveAsChemicalSampleAction extends WorkspaceAction {

  /** Logger */
  private static Logger m_log = LogManager.getLogger(C3DFileSaveAsChemicalSampleAction.class);

  /**
   * @param parentWindow
   * @param labelKey
   * @param tooltipKey
   */
  public C3DFileSaveAsChemicalSampleAction(WorkspaceMainFrame parentWindow, String labelKey,
      String tooltipKey) {
    super(parentWindow, labelKey, tooltipKey);
  }

  @Override
  protected void performAction(ActionEvent e) throws Exception {
    // Requires an active chemical sample document; does nothing when none is active.
    if (m_parentWindow.getActiveChemicalSampleDocument() != null) {
      m_parentWindow.getActiveChemicalSampleDocument().saveAsChemicalSample();
    }
  }

}

package com.welvitix.workspace.conformation3d.actions;

import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.actions.WorkspaceAction;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * [f] Save as file
 */
public class C3DFileSaveAsAction extends WorkspaceAction {

  /** Logger */
  private static Logger m_log = LogManager.getLogger(C3DFileSaveAsAction.class);

  /** The parent window */
  private WorkspaceMainFrame m_parentWindow;

  /**
   * Constructor
   * 
   * @param parentWindow the parent window
   * @param labelKey the label key
   * @param tooltipKey the tooltip key
   */
  public C3DFileSaveAsAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey) {
    // The same window goes to the superclass and to the local field, which is typed as
    // WorkspaceMainFrame.
    super(parentWindow, labelKey, tooltipKey);
    m_parentWindow = parentWindow;

  }

  /**
   * @see com.welvitix.workspace.actions.WorkspaceAction#performAction(java.awt.event.ActionEvent)
   */
  protected void performAction(ActionEvent e) throws Exception {

    // The active document may be null when no chemical sample document is active.
    ChemicalSampleDocument document = m_parentWindow.getActiveChemicalSampleDocument();

    // With no active document nothing is saved, but the frame is still updated below.
    if (document != null) {
      document.saveAs(false);
    }

    // Runs on both paths, whether or not a save happened.
    m_parentWindow.updateFrame();
  }

}

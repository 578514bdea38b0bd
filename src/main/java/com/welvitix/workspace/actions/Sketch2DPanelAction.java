/*
 * Toggles the shared StructureSketcherFrame, hiding it when it is showing and showing it when it
 * is hidden.
 */
package com.welvitix.workspace.actions;

import com.welvitix.ResourceManager;
import com.welvitix.workspace.StructureSketcherFrame;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Activates the Sketch2D panel.
 */
@SuppressWarnings("serial")
public class Sketch2DPanelAction extends AbstractAction {
  /**
   * Creates the Sketch2D panel action.
   */
  public Sketch2DPanelAction() {
    super(ResourceManager.getResource("SKETCH2D_ITEM"));

    putValue(SHORT_DESCRIPTION, ResourceManager.getResource("SKETCH2D_ITEM"));
  }

  /**
   * Activates the Sketch2D panel.
   */
  public void actionPerformed(ActionEvent e) {
    StructureSketcherFrame sketch2dFrame = StructureSketcherFrame.getInstance();
    // isShowing is simply the negation of isHidden(), so showFrame receives the value of
    // isHidden().
    boolean isShowing = sketch2dFrame.isHidden() ? false : true;

    sketch2dFrame.showFrame(!isShowing);
  }
}

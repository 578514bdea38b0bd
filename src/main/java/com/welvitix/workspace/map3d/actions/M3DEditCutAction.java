/*
 * Supplies the Edit > Cut entry of the 3D map editor. Its performAction only writes start and end
 * trace messages and leaves the view, sample and undo manager untouched.
 */
package com.welvitix.workspace.map3d.actions;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.map3d.Map3DView;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>Title: M3DEditCutAction</p>
 *
 * <p>Description: Action for Pipeline 3D Editor Edit > Cut </p>
 */

@SuppressWarnings("serial")
public class M3DEditCutAction extends M3DUndoableAction
{
   private static Logger m_log = LogManager.getLogger(M3DEditCutAction.class);

   public M3DEditCutAction(WorkspaceMainFrame parentWindow,
   String labelKey, String iconName, String iconPressedName, String tooltipKey,
   char accelerator)
   {
      super(parentWindow, labelKey, iconName, iconPressedName, tooltipKey,
      accelerator);
   }

   /**
    * Replaces the inherited destroy with a single step that drops the inherited m_parentWindow
    * reference.
    */
   @Override
   public void destroy()
   {
      m_parentWindow = null;
   }

   @Override
   protected void performAction(ActionEvent e, Map3DView map3DView,
   ChemicalSample chemicalSample, CACheUndoManager um)
   throws Exception
   {
      m_log.trace("actionPerformed() --> Start");

      m_log.trace("actionPerformed() --> End");
   }
}

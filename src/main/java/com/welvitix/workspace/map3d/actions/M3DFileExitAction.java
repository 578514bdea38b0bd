/*
 * Supplies the File > Exit entry of the 3D map editor. actionPerformed only writes start and end
 * trace messages; it neither closes the view nor exits.
 */
package com.welvitix.workspace.map3d.actions;

import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.map3d.Map3DView;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>Title: M3DFileExitAction</p>
 *
 * <p>Description: Action for Pipeline 3D Editor File > Exit </p>
 */

@SuppressWarnings("serial")
public class M3DFileExitAction extends CACheAction
{
   private static Logger m_log = LogManager.getLogger(M3DFileExitAction.class);

   private Map3DView m_parentWindow;

   public M3DFileExitAction(Map3DView parentWindow,
   String labelKey, String tooltipKey, char accelerator)
   {
      super(labelKey, tooltipKey, accelerator);

      m_parentWindow = parentWindow;
   }

   /**
    * Releases the reference to the owning view so that this action no longer holds it.
    */
   @Override
   public void destroy()
   {
      m_parentWindow = null;
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      m_log.trace("actionPerformed() --> Start");

      m_log.trace("actionPerformed() --> End");
   }
}

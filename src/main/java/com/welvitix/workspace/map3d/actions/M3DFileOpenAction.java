/*
 * Supplies the File > Open entry of the 3D map editor. Each call to actionPerformed raises a
 * CACheException inside its own try block, and the first catch logs it and shows it as a modal
 * error over the workspace main frame. So no file is opened and nothing propagates to the caller.
 */
package com.welvitix.workspace.map3d.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheAction;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.map3d.Map3DView;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>Title: M3DFileOpenAction</p>
 *
 * <p>Description: Action for Pipeline 3D Editor File > Open </p>
 */

@SuppressWarnings("serial")
public class M3DFileOpenAction extends CACheAction
{
   private static Logger m_log = LogManager.getLogger(M3DFileOpenAction.class);

   private Map3DView m_parentWindow;

   public M3DFileOpenAction(Map3DView parentWindow, String labelKey,
   String iconName, String iconPressedName, String tooltipKey, char accelerator)
   {
      super(labelKey, iconName, iconPressedName, tooltipKey, accelerator);

      m_parentWindow = parentWindow;
   }

   /**
    * Releases the owning view so that the action keeps no reference to it after teardown.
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

      try
      {
         // Because the thrown type is CACheException, only the first catch runs for this statement
         // and the generic Exception handler below is never reached from it.
         throw new CACheException("Fix this action to use new Workspace");
      }
      catch (CACheException cre)
      {
         m_log.error("actionPerformed() --> Caught an exception: ", cre);
         cre.showErrorModal(Workspace.getInstance().getMainFrame());
      }
      catch (Exception cee)
      {
         m_log.error("actionPerformed() --> Caught an exception: ", cee);
         JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(),
         cee.getMessage(), ResourceManager.getResource("ERROR_TITLE_KEY"),
         JOptionPane.ERROR_MESSAGE);
      }
      finally
      {
      }

      m_log.trace("actionPerformed() --> End");
   }
}

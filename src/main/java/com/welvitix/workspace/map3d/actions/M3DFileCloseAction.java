/*
 * Closes the 3D map window that owns this action by asking its window to run its default close
 * action, and reports any failure in a dialog instead of throwing. The owning Map3DView is kept
 * from construction until destroy releases it.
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
 * <p>Title: M3DFileCloseAction</p>
 *
 * <p>Description: Action for Pipeline 3D Editor File > Close </p>
 */

@SuppressWarnings("serial")
public class M3DFileCloseAction extends CACheAction
{
   private static Logger m_log = LogManager.getLogger(M3DFileCloseAction.class);

   /**
    * The owning view is set once by the constructor and nulled by destroy, and actionPerformed
    * reads it.
    */
   private Map3DView m_parentWindow;

   public M3DFileCloseAction(Map3DView parentWindow, String labelKey,
   String tooltipKey, char accelerator)
   {
      super(labelKey, tooltipKey, accelerator);

      m_parentWindow = parentWindow;
   }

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
         // After destroy this reference is null, so the call throws NullPointerException, which
         // the generic catch turns into a message dialog.
         m_parentWindow.getWindow().doDefaultCloseAction();
      }
      catch (CACheException cre)
      {
         // CACheException carries its own error display, so it is shown through showErrorModal
         // over the main frame; every other exception type falls to the next handler.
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

/*
 * Prints the owning 3D map view by delegating to its printData method, and logs any failure and
 * reports it in a dialog instead of throwing. The view is supplied at construction and released by
 * destroy.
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
 * <p>Title: M3DFilePrintAction</p>
 *
 * <p>Description: Action for Pipeline 3D Editor File > Print </p>
 */

@SuppressWarnings("serial")
public class M3DFilePrintAction extends CACheAction
{
   private static Logger m_log = LogManager.getLogger(M3DFilePrintAction.class);

   /**
    * Read by actionPerformed; once destroy has nulled it, a later print call throws
    * NullPointerException, which the generic catch shows as a message dialog.
    */
   private Map3DView m_parentWindow;

   public M3DFilePrintAction(Map3DView parentWindow,
   String labelKey, String iconName, String iconPressedName, String tooltipKey,
   char accelerator)
   {
      super(labelKey, iconName, iconPressedName, tooltipKey, accelerator);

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
         m_parentWindow.printData();
      }
      catch (CACheException cre)
      {
         // CACheException is shown through its own showErrorModal over the main frame. Other
         // exceptions reach the next handler, which shows their message under the localized
         // ERROR_TITLE_KEY title.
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

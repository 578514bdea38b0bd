/*
 * Opens a print preview for the owning 3D map view by calling its printPreview method. Failures
 * are logged and shown as dialogs, so exceptions from the preview do not reach the caller.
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
 * <p>Title: M3DFilePrintPreviewAction</p>
 *
 * <p>Description: Action for Pipeline 3D Editor File > Print Preview </p>
 */

@SuppressWarnings("serial")
public class M3DFilePrintPreviewAction extends CACheAction
{
   private static Logger m_log =
   LogManager.getLogger(M3DFilePrintPreviewAction.class);

   /**
    * Set by the constructor and nulled by destroy; a preview requested after destroy throws
    * NullPointerException, which the generic catch reports.
    */
   private Map3DView m_parentWindow;

   public M3DFilePrintPreviewAction(Map3DView parentWindow,
   String labelKey, String tooltipKey)
   {
      super(labelKey, tooltipKey);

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
         m_parentWindow.printPreview();
      }
      catch (CACheException cre)
      {
         // A CACheException displays its own modal error over the workspace main frame, while any
         // other exception is shown with its message and the localized error title.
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

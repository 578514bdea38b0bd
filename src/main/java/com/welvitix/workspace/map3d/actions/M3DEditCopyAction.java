package com.welvitix.workspace.map3d.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.map3d.Map3DView;
import com.welvitix.workspace.window3d.actions.ImageTransferable;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>Title: M3DEditCopyAction.java</p>
 *
 * <p>Description: Defines <code>M3DEditCopyAction</code> class, which
 * provides an Action for the Edit > Copy menu item.</p>
 */

@SuppressWarnings("serial")
public class M3DEditCopyAction extends M3DUndoableAction
{
   private static Logger m_log = LogManager.getLogger(M3DEditCopyAction.class);

   /**
    * Constructs an <code>M3DEditCopyAction</code> object, using a localized
    * label.
    *
    * @param parentWindow The parent main frame
    * @param labelKey Resource file key for the menu item title
    * @param iconName Name of file containing the (unpressed) button icon
    * @param iconPressedName Name of file containing the pressed button icon
    * @param tooltipKey Resource file key for the tooltip text
    * @param accelerator Accelerator key for the action
    */
   public M3DEditCopyAction(WorkspaceMainFrame parentWindow, String labelKey,
   String iconName, String iconPressedName, String tooltipKey, char accelerator)
   {
      super(parentWindow, labelKey, iconName, iconPressedName, tooltipKey,
      accelerator);
   }

   /**
    * Copies an image of the current 3D map view to the clipboard
    * 
    * @param e ActionEvent provided with most actions
    * @throws Exception
    */
   @Override
   protected void performAction(ActionEvent e, Map3DView map3DView,
   ChemicalSample chemicalSample, CACheUndoManager um)
   throws Exception
   {
      m_log.trace("actionPerformed() --> Start");

      // No exception leaves this method. A CACheException shows its own modal error, and any other
      // exception is shown in a message box that uses its message text.
      try
      {
         // Only a snapshot of the rendered view goes to the clipboard, never the sample data, so
         // the sample and undo manager are not used.
         BufferedImage bufferedImage = map3DView.getBufferedImage();

         // The image is wrapped so the system clipboard can offer it to other applications as an
         // image.
         Transferable imageTransferable =
         new ImageTransferable(bufferedImage);
         Clipboard clipBoard = Toolkit.getDefaultToolkit().getSystemClipboard();
         // The workspace is passed as the clipboard owner, so it is the object told when another
         // program replaces these contents.
         clipBoard.setContents(imageTransferable, Workspace.getInstance());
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

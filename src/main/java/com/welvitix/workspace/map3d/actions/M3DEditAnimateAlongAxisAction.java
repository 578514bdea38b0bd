/*
 * Opens the animate-along-axis dialog for the 3D window supplied by the inherited undoable-action
 * machinery, and positions it over the workspace main frame. Any exception raised while building
 * or showing the dialog is logged and reported in a dialog rather than propagated, so
 * performAction returns normally after a failure.
 */
package com.welvitix.workspace.map3d.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.conformation3d.Conformation3DChildWindow;
import com.welvitix.workspace.dialog.AnimateAlongAxis;
import com.welvitix.workspace.map3d.Map3DView;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>Title: M3DEditAnimateAlongAxisAction</p>
 *
 * <p>Description: Action for Pipeline 3D Editor Edit > Animate Along Axis</p>
 */
@SuppressWarnings("serial")
public class M3DEditAnimateAlongAxisAction extends M3DUndoableAction
{
   private static Logger m_log =
   LogManager.getLogger(M3DEditAnimateAlongAxisAction.class);

   public M3DEditAnimateAlongAxisAction(WorkspaceMainFrame parentWindow,
   String labelKey, String tooltipKey)
   {
      super(parentWindow, labelKey, tooltipKey);
   }

   @Override
   protected void performAction(ActionEvent e, Map3DView map3DView,
   ChemicalSample chemicalSample, CACheUndoManager um)
   throws Exception
   {
      m_log.trace("actionPerformed() --> Start");

      try
      {
          // The inherited m_chemicalSampleWindow must be a Conformation3DChildWindow. Any other
          // type makes this cast throw ClassCastException, which lands in the generic catch and is
          // shown as a plain message dialog.
          AnimateAlongAxis dialog =
          new AnimateAlongAxis((Conformation3DChildWindow)
          m_chemicalSampleWindow);
          dialog.setLocationRelativeTo(Workspace.getInstance().getMainFrame());
          dialog.setVisible(true);
          // toFront runs only after setVisible returns, and lifts the dialog above other windows.
          dialog.toFront();
      }
      catch (CACheException cre)
      {
         m_log.error("actionPerformed() --> Caught an exception: ", cre);
         // CACheException is caught first so that it can show its own modal error; the generic
         // handler below only sees other exception types.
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

/*
 * Shows the microscope options dialog for the active project tab and, unless it is cancelled, sets
 * ProjectLeader's show-atom-numbers flag from it. The previous flag is read first and captured,
 * with the new one, in an undoable edit given to the workspace undo manager, so undo and redo
 * switch between the two. Failures are reported as in the preferences action: CACheException
 * through its own modal, anything else in a message box.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.CACheUndoableEdit;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeader;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLUndoableAction;
import com.welvitix.workspace.chemicalspreadsheet.dialog.MicroscopeOptionsDialog;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MicroscopeOptionsAction extends PLUndoableAction
{
  private static Logger m_log =
    LogManager.getLogger(MicroscopeOptionsAction.class);
  /**
   * Used to place the dialog, as the undo event source and as the parent for error dialogs.
   */
  private WorkspaceMainFrame m_parentWindow;

  public MicroscopeOptionsAction(WorkspaceMainFrame parentWindow,
                               ProjectWindow projectWindow,
                               String labelKey, String tooltipKey)
  {
    super(labelKey, tooltipKey);
    m_parentWindow = parentWindow;
  }

  public void actionPerformed(ActionEvent e)
  {
    m_log.trace("actionPerformed() --> Start");
    CACheUndoManager um = Workspace.getInstance().getUndoManager();
  try
  {
    // Only a Component tab can host the dialog; any other tab makes the action do nothing, and a
    // null active project window ends in the generic handler below.
    if (Workspace.getInstance().getActiveProjectWindow().getActiveTab() instanceof Component)
    {
      {
        MicroscopeOptionsDialog dialog = 
          new MicroscopeOptionsDialog(
               Workspace.getInstance().getActiveProjectWindow().getActiveTab());
        
        dialog.setLocationRelativeTo(m_parentWindow);
        dialog.setVisible(true);
        if(!dialog.wasCancelled()) 
        {
          // The old flag must be read before setShowAtomNumbers runs, or undo would restore the
          // new value. Both values are primitive booleans captured by the edit below.
          boolean oldShowAtomNumbers =
                ProjectLeader.getShowAtomNumbers();
          boolean newShowAtomNumbes =
                dialog.getShowAtomNumbers();
          ProjectLeader.setShowAtomNumbers(newShowAtomNumbes);

          // Registered after the flag is set. It uses the same EDIT_PREFERENCES label as the
          // preferences action, so both edits show the same name in the undo menu.
          um.undoableEditHappened(new UndoableEditEvent(m_parentWindow,
          new CACheUndoableEdit()
          {
            public String getPresentationName()
            { return ResourceManager.getResource("EDIT_PREFERENCES");}

            public String getRedoPresentationName()
            { return "Redo " + getPresentationName();}

            public String getUndoPresentationName()
            { return "Undo " + getPresentationName();}

            public void undo() throws CannotUndoException
            {
              ProjectLeader.setShowAtomNumbers(oldShowAtomNumbers);
            }

            public void redo() throws CannotRedoException
            {
              ProjectLeader.setShowAtomNumbers(newShowAtomNumbes);
            }
          }));
        }
      }
    }
  }
    catch(CACheException cre)
    {
      // CACheException shows its own modal; other exceptions fall through to a message box titled
      // from ERROR_TITLE_KEY.
      m_log.error("actionPerformed() --> Caught an exception: ", cre);
      cre.showErrorModal(m_parentWindow);
    }    
    catch(Exception cee)
    {
      m_log.error("actionPerformed() --> Caught an exception: ", cee);
      JOptionPane.showMessageDialog(m_parentWindow,
                                    cee.getMessage(),
                                    ResourceManager.getResource("ERROR_TITLE_KEY"),
                                    JOptionPane.ERROR_MESSAGE);
    }
    m_log.trace("actionPerformed() --> End");
  }

  /**
   * Always true; the real undo and redo live in the edit from actionPerformed, and these methods
   * only log.
   */
  public boolean canUndo()
  {
    return true;
  }

  public void undo()
  {
    m_log.trace("undo() --> Start");
    m_log.trace("undo() --> End");
  }

  public boolean canRedo()
  {
    return true;
  }

  public void redo()
  {
    m_log.trace("redo() --> Start");
    m_log.trace("redo() --> End");
  }
}

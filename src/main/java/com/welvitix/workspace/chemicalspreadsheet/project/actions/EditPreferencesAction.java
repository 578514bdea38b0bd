/*
 * Shows the preferences dialog for the active project tab and, unless it is cancelled, pushes
 * seven settings into ProjectLeader: thread count, QM method, QSAR preconditioning, correlation
 * maximum, sampling frequency, test threshold and number of other QSARs. Old values are read
 * before any setter runs. They are captured, with the new ones, by an undoable edit handed to the
 * workspace undo manager, whose undo and redo reapply one set or the other. CACheException errors
 * are shown through their own modal, and other exceptions become an error message box.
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
import com.welvitix.workspace.chemicalspreadsheet.dialog.PreferencesDialog;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.table.AutoQSARColumn;
import com.welvitix.workspace.chemicalspreadsheet.table.BestQSARs;
import com.welvitix.workspace.chemicalspreadsheet.table.ColumnDescriptor;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EditPreferencesAction extends PLUndoableAction
{
  private static Logger m_log =
    LogManager.getLogger(EditPreferencesAction.class);
  /**
   * Owner used to place the dialog, as the source of the undo event and as the parent of error
   * dialogs.
   */
  private WorkspaceMainFrame m_parentWindow;

  /**
   * labelKey and tooltipKey go to PLUndoableAction; the dialog takes the workspace's active
   * project window when the action fires.
   */
  public EditPreferencesAction(WorkspaceMainFrame parentWindow,
                               ProjectWindow projectWindow,
                               String labelKey, String tooltipKey)
  {
    super(labelKey, tooltipKey);
    m_parentWindow = parentWindow;
  }

  public void actionPerformed(ActionEvent e)
  {
    m_log.trace("actionPerformed() --> Start");
    // Fetched before the dialog opens, but the edit is registered with it only after the settings
    // have been applied.
    CACheUndoManager um = Workspace.getInstance().getUndoManager();
  try
  {
    // The dialog is built on the active tab, so it is shown only when that tab is a Component;
    // otherwise the action does nothing. A null active project window throws here and ends in the
    // generic handler below.
    if (Workspace.getInstance().getActiveProjectWindow().getActiveTab() instanceof Component)
    {
      {
        PreferencesDialog dialog = 
          new PreferencesDialog(Workspace.getInstance().getActiveProjectWindow().getActiveTab());
        
        dialog.setLocationRelativeTo(m_parentWindow);
        dialog.setVisible(true);
        // A cancelled dialog leaves every setting unchanged and records no edit.
        if(!dialog.wasCancelled()) 
        {
          Integer newNumberOfThreads = dialog.getNumberOfThreads();
          // Each old value is read before the first setter below runs; reading afterwards would
          // capture the new value and make undo restore nothing. The final copies are what the
          // anonymous edit's undo closes over.
          final Integer oldNumberOfThreads = ProjectLeader.getNumberOfConcurrentComputeThreads();
          String newQMMethod = dialog.getQMMethod();
          final String oldQMMethod = ProjectLeader.getQSARQMModel();
          ColumnDescriptor newPreconditioningProcedure =
             dialog.getQSARPreconditioningProcedure();
          final ColumnDescriptor oldPreconditioningProcedure =
             ProjectLeader.getQSARPreconditioningProcedure();
          Double newAcceptableCorrelationMaximum =
             dialog.getAcceptableCorrelationMaximum();
          // Three old values come straight from static fields of AutoQSARColumn and one from
          // BestQSARs, while the new ones are written through ProjectLeader setters.
          final Double oldAcceptableCorrelationMaximum =
             AutoQSARColumn.ACCEPTABLE_CORRELATION_MAXIMUM;
          Integer newQSARSamplingFrequency =
             dialog.getQSARSamplingFrequency();
          final Integer oldQSARSamplingFrequency =
             AutoQSARColumn.QSAR_TEST_SAMPLING_FREQUENCY;
          Integer newThresholdForQSARTest =
             dialog.getThresholdForQSARTest();
          final Integer oldThresholdForQSARTest =
             AutoQSARColumn.THRESHOLD_FOR_QSAR_TEST;
          Integer newNumberOfOtherQSARS =
              dialog.getNumberOfOtherQSARS();
          final Integer oldNumberOfOtherQSARS = 
              BestQSARs.MAX_NUMBER_BEST_QSARS;
          // Settings take effect immediately and in this order; undo and redo reapply all seven in
          // the same order.
          ProjectLeader.setMaximumNumberOfConcurrentComputeThreads(
                             newNumberOfThreads);
          ProjectLeader.setQSARQMModel(newQMMethod);
          ProjectLeader.setQSARPreconditioningProcedure(
                        newPreconditioningProcedure);
          ProjectLeader.setAcceptableCorrelationMaximum(
                        newAcceptableCorrelationMaximum);
          ProjectLeader.setQSARSamplingFrequency(
                        newQSARSamplingFrequency);
          ProjectLeader.setThresholdForQSARTest(
                        newThresholdForQSARTest);
          ProjectLeader.setNumberOfOtherQSARS(
                       newNumberOfOtherQSARS );
          // The edit is recorded only after all setters return, so if a setter throws, the earlier
          // settings stay changed and no undo entry exists.
          um.undoableEditHappened(new UndoableEditEvent(m_parentWindow,
          new CACheUndoableEdit()
          {
            // The menu label comes from the EDIT_PREFERENCES resource, with Undo or Redo prefixed.
            public String getPresentationName()
            { return ResourceManager.getResource("EDIT_PREFERENCES");}

            public String getRedoPresentationName()
            { return "Redo " + getPresentationName();}

            public String getUndoPresentationName()
            { return "Undo " + getPresentationName();}

            // Restores the seven values captured before the change, passing the boxed Integer and
            // Double objects as they were read.
            public void undo() throws CannotUndoException
            {
              ProjectLeader.
              setMaximumNumberOfConcurrentComputeThreads(
                                oldNumberOfThreads);
              ProjectLeader.setQSARQMModel(oldQMMethod);
              ProjectLeader.setQSARPreconditioningProcedure (
                            oldPreconditioningProcedure);
              ProjectLeader.setAcceptableCorrelationMaximum (
                            oldAcceptableCorrelationMaximum);
              ProjectLeader.setQSARSamplingFrequency(
                            oldQSARSamplingFrequency);
              ProjectLeader.setThresholdForQSARTest(
                            oldThresholdForQSARTest);
              ProjectLeader.setNumberOfOtherQSARS(
                            oldNumberOfOtherQSARS);
              
            }
            public void redo() throws CannotRedoException
            {
              ProjectLeader.
              setMaximumNumberOfConcurrentComputeThreads(
                                newNumberOfThreads);
              ProjectLeader.setQSARQMModel(newQMMethod);
              ProjectLeader.setQSARPreconditioningProcedure (
                            newPreconditioningProcedure);
              ProjectLeader.setAcceptableCorrelationMaximum (
                            newAcceptableCorrelationMaximum);
              ProjectLeader.setQSARSamplingFrequency(
                            newQSARSamplingFrequency);
              ProjectLeader.setThresholdForQSARTest(
                            newThresholdForQSARTest);
              ProjectLeader.setNumberOfOtherQSARS(
                            newNumberOfOtherQSARS);


            }
          }));
        }
      }
    }
  }
    catch(CACheException cre)
    {
      // CACheException gets its own modal. Anything else is shown as a message box with its
      // getMessage text under the ERROR_TITLE_KEY title.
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
   * canUndo and canRedo always answer true. The actual reversal is done by the edit registered in
   * actionPerformed; undo and redo here only log.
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

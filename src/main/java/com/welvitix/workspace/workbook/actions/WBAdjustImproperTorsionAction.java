/*
 * Lets the user set an improper torsion angle of the workbook window's chemical sample through a
 * modal dialog, and records the result for undo. actionPerformed first measures the angle; when
 * there is one it copies the whole sample, shows the dialog, then either restores that copy on
 * cancel or passes it to the workspace undo manager inside a WorkspaceUndoableEdit. The copy is
 * held in a field only for the span of one call.
 */
package com.welvitix.workspace.workbook.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.dialog.AdjustGeometry;
import com.welvitix.workspace.dialog.AdjustImproperTorsionDialog;
import com.welvitix.workspace.workbook.WorkbookWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <strong>WBAdjustImproperTorsionAction Class</strong><br>
 * This action requests the user to enter a new value for an improper torsion angle.
 */
public class WBAdjustImproperTorsionAction extends UndoableCACheAction
  {

	private static Logger m_log = LogManager.getLogger(WBAdjustImproperTorsionAction.class);

	/** Required as the target of the action. */
	private WorkbookWindow m_parentWindow;
	/**
	 * Full copy of the sample taken just before the dialog opens; it is set and cleared within
	 * each actionPerformed call.
	 */
	private ChemicalSample m_copyForUndo;

    /**
     * The constructor.
     * 
     * @param parentWindow The WorkbookWindow this action acts on.
     */
    public WBAdjustImproperTorsionAction(final WorkbookWindow parentWindow, final String labelKey,
						 			  final String tooltipKey)
      {
	    super(labelKey, tooltipKey);
	    m_parentWindow = parentWindow;
	  }

	/**
	 * Drops the references to the window and to any copy, so this action keeps neither of them
	 * alive.
	 */
	public void destroy()
	  {
		m_parentWindow = null;
		m_copyForUndo  = null;
	  }

    /**
     * The listener when the action is invoked.
     * 
     * @param e The action event.
     */
    public void actionPerformed(final ActionEvent e)
      {
	    m_log.trace("actionPerformed() --> Start");

		final Workspace ws = Workspace.getInstance();
		final CACheUndoManager um = ws.getUndoManager();
        
	    try
	      {
	    	final ChemicalSample theChemSamp = m_parentWindow.getChemicalSample();
			final Double angle = theChemSamp.measureImproperTorsion();
			// A null measurement ends the action before any copy is made or the dialog is shown;
			// the finally block still runs.
			if (angle == null)
			  {
				return;
			  }
			
			// The copy must be taken before the dialog opens, because both the cancel path and the
			// undo edit are built from it.
			m_copyForUndo = CACheUndoManager.copyAll(theChemSamp);
			
			final AdjustGeometry dialog = new AdjustImproperTorsionDialog(m_parentWindow, theChemSamp);
			dialog.setLocationRelativeTo(m_parentWindow);
			dialog.setVisible(true);
			
			if (dialog.isCancelled())
			  {
				// Cancelling puts the sample back to its state from before the dialog, discarding
				// whatever changed while it was open, and no undo edit is recorded.
				m_parentWindow.undoChemicalSample(m_copyForUndo);
				m_parentWindow.updateStatusLine();
			  }
			else
			  {
				// On accept, the copy from before the dialog becomes the saved state of a new edit
				// that carries this action's label.
				um.undoableEditHappened(new UndoableEditEvent(e.getSource(), 
															  new WorkspaceUndoableEdit(m_copyForUndo,
																	  	super.getLabel(), m_parentWindow)));
			  }
	      }
	    catch (final CACheException cre)
	      {
		    m_log.error("actionPerformed() --> Caught an exception: ", cre);
		    cre.showErrorModal(ws.getMainFrame());
	      }
	    catch (Exception cee)
	      {
		    m_log.error("actionPerformed() --> Caught an exception: ", cee);
		    JOptionPane.showMessageDialog(ws.getMainFrame(), cee.getMessage(), 
					      				  ResourceManager.getResource("ERROR_TITLE_KEY"),
					      				  JOptionPane.ERROR_MESSAGE);
	      }
	    finally
	      {
		    try
		      {
			    m_copyForUndo = null;
		      }
			catch(final CACheException cre)
			  {
				m_log.error("actionPerformed() --> Caught an exception trying to recover from failed action: ", cre);
				cre.showErrorModal(ws.getMainFrame());
			  }
	      }

	    m_log.trace("actionPerformed() --> End");
		} 
  }

/*
 * Unlocks the geometry of the workbook window's chemical sample as one undoable step.
 * actionPerformed copies the whole sample, calls unlockGeometry, signals that all table data
 * changed, then gives the workspace undo manager a WorkspaceUndoableEdit that holds the copy and
 * this action's label. If an exception is thrown it is logged and shown to the user, and no edit
 * is registered.
 */
package com.welvitix.workspace.workbook.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.workbook.WorkbookWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <strong>WBAdjustUnlockAction Class</strong><br>
 * This action unlocks the geometry of the chemical sample.
 */
public class WBAdjustUnlockAction extends UndoableCACheAction
  {

	private static Logger m_log = LogManager.getLogger(WBAdjustUnlockAction.class);

	/** Required as the target of the action. */
	private WorkbookWindow m_parentWindow;
	/**
	 * Copy of the sample from before the unlock, held only for the span of one actionPerformed
	 * call.
	 */
	private ChemicalSample m_copyForUndo;
	
    /**
     * The constructor.
     * 
     * @param parentWindow The WorkbookWindow this action acts on.
     */
    public WBAdjustUnlockAction(final WorkbookWindow parentWindow, final String labelKey,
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
		m_copyForUndo = null;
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
	    	final ChemicalSample chemsamp = m_parentWindow.getChemicalSample();
			// The copy has to come before unlockGeometry, because the undo edit is built from it
			// and must hold the locked state.
			m_copyForUndo = CACheUndoManager.copyAll(chemsamp);

    		chemsamp.unlockGeometry();

            chemsamp.fireAllTablesDataChanged();

            // Bundle this edit for undo/redo
            um.undoableEditHappened(new UndoableEditEvent(e.getSource(),
					  				 new WorkspaceUndoableEdit(m_copyForUndo,
					  				 super.getLabel(), m_parentWindow)));
	      }
	    catch (final CACheException cre)
	      {
		    m_log.error("actionPerformed() --> Caught an exception: ", cre);
		    // A CACheException shows its own modal over the main frame; any other exception is
		    // shown through a plain error dialog with its message.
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
			    // Cleared on success and on failure, so no copy outlives the call in this action;
			    // the registered edit already has its own reference.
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

/*
 * Repairs the geometry locks of the workbook window's chemical sample as one undoable step.
 * actionPerformed copies the sample, calls repairLocks, warns the user if repairLocks returns
 * false, signals that all table data changed, and registers a WorkspaceUndoableEdit built from the
 * copy with the workspace undo manager. Exceptions are logged and shown in a modal dialog instead
 * of an edit being registered.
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
 * <strong>WBAdjustRepairLockedGeometryLabelsAction Class</strong><br>
 * This action repairs the geometry locks of the chemical sample.
 */
public class WBAdjustRepairLockedGeometryLabelsAction extends UndoableCACheAction
  {

	private static Logger m_log = LogManager.getLogger(WBAdjustRepairLockedGeometryLabelsAction.class);

	/** Required as the target of the action. */
	private WorkbookWindow m_parentWindow;
	/**
	 * Copy of the sample from before the repair, held only for the span of one actionPerformed
	 * call.
	 */
	private ChemicalSample m_copyForUndo;

    /**
     * The constructor.
     * 
     * @param parentWindow The WorkbookWindow this action acts on.
     */
    public WBAdjustRepairLockedGeometryLabelsAction(final WorkbookWindow parentWindow, final String labelKey,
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
	    	final ChemicalSample chemsamp = m_parentWindow.getChemicalSample();
			// Taken before repairLocks, so the undo edit holds the sample as it was before any
			// lock changed.
			m_copyForUndo = CACheUndoManager.copyAll(chemsamp);

			final boolean status = chemsamp.repairLocks();
			// A false status means some locks could not be repaired; the user is told, but the
			// method goes on, so whatever repairLocks did change is still signalled to the tables
			// and recorded as one undoable edit.
			if (!status)
			  {
				JOptionPane.showMessageDialog(ws.getMainFrame(), "Some locks cannot be repaired.",
						      ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
			  }
            
            chemsamp.fireAllTablesDataChanged();

            um.undoableEditHappened(new UndoableEditEvent(e.getSource(),
					  				 new WorkspaceUndoableEdit(m_copyForUndo,
					  				 super.getLabel(), m_parentWindow)));
	      }
	    catch (final CACheException cre)
	      {
		    m_log.error("actionPerformed() --> Caught an exception: ", cre);
		    cre.showErrorModal(ws.getMainFrame());
	      }
	    catch (Exception cee)
	      {
		    m_log.error("actionPerformed() --> Caught an exception: ", cee);
		    // Any exception other than CACheException shows its message under the error title
		    // looked up from resources; no edit is registered.
		    JOptionPane.showMessageDialog(ws.getMainFrame(), cee.getMessage(), 
					      				  ResourceManager.getResource("ERROR_TITLE_KEY"),
					      				  JOptionPane.ERROR_MESSAGE);
	      }
	    finally
	      {
		    try
		      {
			    // Cleared on every path, so this action does not keep the copy once the call ends;
			    // the undo edit holds its own reference.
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

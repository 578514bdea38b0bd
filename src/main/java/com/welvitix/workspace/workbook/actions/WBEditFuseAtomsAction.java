/*
 * Merges atoms in the workbook's chemical sample, adjusts valences and records the result as an
 * undoable edit. A full copy of the sample is taken first. On success the copy goes to a
 * WorkspaceUndoableEdit and the field is cleared. On any failure after the copy, the finally block
 * still sees the copy and undoes through it, so the sample returns to its state before the fuse.
 */
package com.welvitix.workspace.workbook.actions;

import com.commonplatform.chemistry.Beautifier;
import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.workbook.WorkbookWindow;

import java.awt.event.ActionEvent;
import java.util.EmptyStackException;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBEditFuseAtomsAction extends  UndoableCACheAction {
	
    private static Logger m_log = LogManager.getLogger(WBEditFuseAtomsAction.class);
    private WorkbookWindow m_parentWindow;
    /**
     * Non-null only between the copy and a successful registration; the finally block uses this to
     * tell success from failure.
     */
    private ChemicalSample m_copyForUndo;
	
	public WBEditFuseAtomsAction(WorkbookWindow parentWindow, String labelKey, String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
		setDisableWhenLocked(true);
	}

	@Override
	public void destroy() {
		m_parentWindow = null;
		m_copyForUndo = null;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		CACheUndoManager um = Workspace.getInstance().getUndoManager();
		try {
	    	ChemicalSample chemsamp = m_parentWindow.getChemicalSample();
	    	// The copy is taken before fuseAtoms, so both the undo edit and the rollback after a
	    	// failure start from the unchanged sample.
	    	m_copyForUndo =  CACheUndoManager.copyAll(chemsamp);
	    	chemsamp.fuseAtoms();
	    	Beautifier.beautifyValence(chemsamp, false);
	    	m_parentWindow.updateStatusLine();
	    	chemsamp.fireAllTablesDataChanged();
	    	um.undoableEditHappened(new UndoableEditEvent(
	    			e.getSource(), 
	    			new WorkspaceUndoableEdit(m_copyForUndo, 
	    			this.getLabel(), m_parentWindow)));
	    	// Clearing the field here marks success, so the finally block skips the rollback.
	    	m_copyForUndo = null;
		} catch (EmptyStackException ee){ 
			m_log.warn("caught an emptystackexception trying to fuse atoms: "+ee.getMessage(),ee);
		}catch (CACheException cre) {
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			cre.showErrorModal(Workspace.getInstance().getMainFrame());
		} catch (Exception cee) {
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), cee.getMessage(),
					ResourceManager.getResource("ERROR_TITLE_KEY"),
					JOptionPane.ERROR_MESSAGE);
		} finally {
			try {
				// On failure the sample is put back from the copy. On success the undo edit still holds it.
				if (m_copyForUndo != null) {
					// A temporary edit is built only to run its undo, which puts the copied sample
					// back into the window.
					new WorkspaceUndoableEdit(m_copyForUndo, this.getLabel(), m_parentWindow).undo();
				}
				m_copyForUndo = null;
			} catch (CACheException cre) {
				m_log.error("actionPerformed() --> Caught an exception trying " +
						"to recover from failed action: ", cre);
				cre.showErrorModal(Workspace.getInstance().getMainFrame());
			}
		}
		m_log.trace("actionPerformed() --> End");
	}
}

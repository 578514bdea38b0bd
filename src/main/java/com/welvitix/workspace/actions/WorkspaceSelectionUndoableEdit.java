/*
 * Undoes and redoes a change in which parts of a chemical sample are selected, by swapping a saved
 * selection with the sample's current one. Each restore returns the selection it replaced, and
 * that is kept for the next call, so undo and redo run the same steps and simply alternate the two
 * states. After a swap, table listeners are notified and the window's status line is refreshed.
 * Whether undo or redo is available depends on the main frame still holding the window's document.
 */
package com.welvitix.workspace.actions;

import com.welvitix.CACheException;
import com.welvitix.actions.SelectionUndoableEdit;
import com.welvitix.chemicalsample.SavedSelection;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Encapsulates an undoable edit for a change in selection of parts in a chemical sample.
 * 
 *
 */
public class WorkspaceSelectionUndoableEdit extends SelectionUndoableEdit{

	private static Logger m_log=LogManager.getLogger(WorkspaceSelectionUndoableEdit.class);
	
	private SavedSelection m_selectionForUndo;
	private ChemicalSampleChildWindow m_parentWindow;
	
	/** 
	 * @param selectionForUndo a saved copy of a previous selection state
	 * @param label the name of the action causing the selection change
	 * @param parentWindow the window showing the chemical sample
	 */
	public WorkspaceSelectionUndoableEdit(SavedSelection selectionForUndo, String label, ChemicalSampleChildWindow parentWindow) {
		super(label);
		m_selectionForUndo = selectionForUndo;
		m_parentWindow = parentWindow;
	}
	
	 public void undo() {		
		m_log.trace("undo() --> Start");

		   try {
	        // restoreSelection returns the replaced selection, so after an undo the field holds
	        // the state that redo will put back.
	        m_selectionForUndo = m_parentWindow.getChemicalSample().restoreSelection(m_selectionForUndo);
	        m_parentWindow.getChemicalSample().fireAllTablesDataChanged();
	        m_parentWindow.updateStatusLine();
	        
	    	} catch (CACheException cre) {
	    		cre.showErrorModal(m_parentWindow);
	   	} 

		m_log.trace("undo() --> End");
	}

 	public void redo(){
 		m_log.trace("redo() --> Start");
 		try {
		  m_selectionForUndo = m_parentWindow.getChemicalSample().restoreSelection(m_selectionForUndo);
		  m_parentWindow.getChemicalSample().fireAllTablesDataChanged();
		  m_parentWindow.updateStatusLine();
 		} catch (CACheException cre) {
    		cre.showErrorModal(m_parentWindow);
   		} 
 		m_log.trace("redo() --> End");
	}
 	
	/**
	 * Destroys the saved selection and drops the window reference, so the edit must not be undone
	 * or redone once it has died.
	 */
	public void die() {
		super.die();

		if ( m_selectionForUndo != null ){
			m_selectionForUndo.destroy();
		}
		m_selectionForUndo = null;
		m_parentWindow = null;
	}
	
	public boolean canUndo() {
		ChemicalSampleDocument document = m_parentWindow.getDocument();
		return Workspace.getInstance()
				.getMainFrame().hasChemicalSampleSharedContainer(document);
	}

	public boolean canRedo() {
		ChemicalSampleDocument document = m_parentWindow.getDocument();
		return Workspace.getInstance().getMainFrame().hasChemicalSampleSharedContainer(document);
	}
}

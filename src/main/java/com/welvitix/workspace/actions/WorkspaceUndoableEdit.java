package com.welvitix.workspace.actions;

import com.welvitix.CACheException;
import com.welvitix.actions.SelectionUndoableEdit;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Encapsulates an undoable edit for workspace child windows rather than a dialog.
 * 
 */
public class WorkspaceUndoableEdit extends SelectionUndoableEdit{

	private static Logger m_log=LogManager.getLogger(WorkspaceUndoableEdit.class);
	
	/**
	 * The snapshot swapped in on undo or redo. This edit owns it and destroys it in die, so it
	 * must never be the window's live sample.
	 */
	private ChemicalSample m_copyForUndo;
	
	private ChemicalSampleChildWindow m_parentWindow;
	
	private boolean affectMenus;
	
	/**
	 * @param copyForUndo a saved copy of the current object
	 * @param label the name of the action corresponding to this undoable edit
	 * @param parentWindow the window showing the chemical sample
	 */
	public WorkspaceUndoableEdit(ChemicalSample copyForUndo, String label, ChemicalSampleChildWindow parentWindow) {
		// Most edits do not change which menu items apply, so affectsMenus defaults to false.
		this(copyForUndo, label, parentWindow, false);
	}
	
	/**
	 * @param copyForUndo a saved copy of the current object
	 * @param label the name of the action corresponding to this undoable edit
	 * @param parentWindow the window showing the chemical sample
	 * @param affectsMenus if this edit affects what menu items should be displayed in the menubar
	 */
	public WorkspaceUndoableEdit(ChemicalSample copyForUndo, String label, ChemicalSampleChildWindow parentWindow, boolean affectsMenus) {
		super(label);
		this.affectMenus = affectsMenus;
		// A null window is rejected because undo, redo, canUndo and die all go through it.
		if (parentWindow == null ){
			m_log.error("parentWindow constructor argument is null");
			throw new CACheException(this.getClass().getName() + ":  parentWindow constructor argument is null");
		}
		m_parentWindow = parentWindow;
		m_copyForUndo = copyForUndo;
		// Passing the live sample is only reported with a stack trace, not rejected. Die later
		// refuses to destroy it.
		if ( m_copyForUndo == m_parentWindow.getChemicalSample() ){
			CACheException ce = new CACheException("Programming error: the copy chemicalSample is the same as the working chemicalSample for this window.");
			ce.printStackTrace();
		}
	}
	
	public void die() {
		super.die();
		// The snapshot is destroyed only when it is not the sample the window currently shows.
		// Otherwise it is left alone so the window's data survives.
		if ( ( m_copyForUndo != null ) 
			&& ( m_parentWindow != null ) ){
			if ( m_copyForUndo != m_parentWindow.getChemicalSample() ){
				m_copyForUndo.destroy();
				m_copyForUndo = null;
			}else{
				CACheException ce = new CACheException("Programming error: the undo stack is trying to destroy the chemicalSample for this window");
				ce.printStackTrace();
			}
		}
		m_parentWindow = null;
	}
	
	 public void undo() {		
		m_log.trace("undo() --> Start");

		   try {
			   // The sample returned by undoChemicalSample is kept as the next snapshot, so redo
			   // performs the same swap in the other direction.
			   m_copyForUndo = m_parentWindow.getDocument().undoChemicalSample(m_copyForUndo);
			   // The menu bar is refreshed only for edits built with affectsMenus set.
			   if (this.affectMenus){
				   Workspace.getInstance().getMainFrame().updateMenuBar(m_parentWindow);
			   }
	    	} catch (CACheException cre) {
	    		cre.showErrorModal(m_parentWindow);
	   	} 

		m_log.trace("undo() --> End");
	}

 	public void redo(){
 		m_log.trace("redo() --> Start");
 		try {
			   m_copyForUndo = m_parentWindow.getDocument().undoChemicalSample(m_copyForUndo);
			   if (this.affectMenus){
				   Workspace.getInstance().getMainFrame().updateMenuBar(m_parentWindow);
			   }
    	} catch (CACheException cre) {
    		cre.showErrorModal(m_parentWindow);
   		} 
 		m_log.trace("redo() --> End");
	}
 	
	public boolean canUndo() {
		ChemicalSampleDocument document = m_parentWindow.getDocument();
		return Workspace.getInstance().getMainFrame().hasChemicalSampleSharedContainer(document);
	}

	public boolean canRedo() {
		ChemicalSampleDocument document = m_parentWindow.getDocument();
		return Workspace.getInstance().getMainFrame().hasChemicalSampleSharedContainer(document);
	}
}

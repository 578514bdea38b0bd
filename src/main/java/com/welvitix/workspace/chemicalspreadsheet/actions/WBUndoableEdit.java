package com.welvitix.workspace.chemicalspreadsheet.actions;

import com.welvitix.CACheException;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

import javax.swing.undo.UndoableEdit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;

/**
 * Records a replacement of the data model with a copy of the data model before
 * the current edit.
 * 
 * 
 */
public class WBUndoableEdit implements UndoableEdit {
	private static Logger m_log = LogManager
			.getLogger(WBUndoableEdit.class);
	// The label for this edit's menu item.
	private String m_label;

	private boolean m_alive = true;
	
	/**
	 * The SpreadSheet instance that has made this edit.
	 */
	private PLWorksheet m_target;

	/**
	 * A copy of the data model that will be swapped back in as
	 * the output of the undo/redo.
	 */
	private Document m_changedModel;

	/**
	 * The given document is a snapshot of the data model taken before the edit, and it is what the
	 * first undo swaps in.
	 */
	public WBUndoableEdit(String label, PLWorksheet parent, Document oldCol) {
		m_label = label;
		m_target = parent;
		m_changedModel = oldCol;
	}

	/**
	 * Gives subclasses access to the worksheet the edit belongs to.
	 */
	protected PLWorksheet getParent(){
		return m_target;
	}
	/**
	 * Undoes the edit. Interchanges the saved data model with the current one.
	 */
	public void undo() {
		m_log.trace("undo() --> Start");
		try {
			// The returned document is the model that was replaced. Keeping it makes undo and redo
			// the same exchange, so the two must alternate.
			m_changedModel = m_target.undoChangedDataModel(
					m_changedModel);
		} catch (CACheException cre) {
			// If the swap throws, the saved snapshot keeps its old value.
			cre.showErrorModal(null);
		}
		m_log.trace("undo() --> End");
	}

	/**
	 * Redoes the edit. Interchanges the saved data model with the current one.
	 */
	public void redo() {
		m_log.trace("redo() --> Start");
		try {
			// Same exchange as undo, which swaps the current model and the snapshot again.
			m_changedModel = m_target.undoChangedDataModel(
					m_changedModel);
		} catch (CACheException cre) {
			cre.showErrorModal(null);
		}
		m_log.trace("redo() --> End");
	}

	/**
	 * Destroy this edit. No further undo or redos after destroy.
	 */
	public void die() {
		m_alive = false;
		// Drops the snapshot so the document can be released. canUndo and canRedo still return
		// true.
		m_changedModel = null;
	}

	public boolean isSignificant() {
		return true;
	}

	public String getPresentationName() {
		return m_label;
	}

	
	public String getRedoPresentationName() {
		return "Redo "+getPresentationName();
	}

	public String getUndoPresentationName() {
		return "Undo "+getPresentationName();
	}
	/* (non-Javadoc)
	 * @see javax.swing.undo.UndoableEdit#addEdit(javax.swing.undo.UndoableEdit)
	 */
	public boolean addEdit(UndoableEdit anEdit) {
		// Never merges with another edit, so each model replacement stays a separate undo step.
		return false;
	}
	/* (non-Javadoc)
	 * @see javax.swing.undo.UndoableEdit#replaceEdit(javax.swing.undo.UndoableEdit)
	 */
	public boolean replaceEdit(UndoableEdit anEdit) {
		return false;
	}
	/* (non-Javadoc)
	 * @see javax.swing.undo.UndoableEdit#canUndo()
	 */
	public boolean canUndo() {
		return true;
	}
	/* (non-Javadoc)
	 * @see javax.swing.undo.UndoableEdit#canRedo()
	 */
	public boolean canRedo() {
		return true;
	}
}

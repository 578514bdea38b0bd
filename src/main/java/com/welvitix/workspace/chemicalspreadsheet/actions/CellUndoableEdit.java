package com.welvitix.workspace.chemicalspreadsheet.actions;

import com.welvitix.CACheException;
import com.welvitix.workspace.chemicalspreadsheet.table.Cell;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.workbook.Footnote;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

import javax.swing.undo.UndoableEdit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Records a change of a single cell with a copy of the cell before the
 * current edit.
 * 
 * 
 */
public class CellUndoableEdit implements UndoableEdit {
	private static Logger m_log = LogManager
			.getLogger(CellUndoableEdit.class);
	// The label for this edit's menu item.
	private String m_label;

	private boolean m_alive = true;
	
	/**
	 * The SpreadSheet instance that has made this edit.
	 */
	private PLWorksheet m_target;

	/**
	 * A copy of the unedited old cell where the undo/redo will take place.
	 */
	private Cell m_changedCell;

	/**
	 * The given cell is the copy taken before the edit, and it is the cell that the first undo
	 * swaps in.
	 */
	public CellUndoableEdit(String label, PLWorksheet parent, Cell oldCol) {
		m_label = label;
		m_target = parent;
		m_changedCell = oldCol;
	}

	/**
	 * Undoes the edit. Swaps the saved cell back in, restores its footnote
	 * and refreshes the table.
	 */
	public void undo() {
		m_log.trace("undo() --> Start");
		// The table is refreshed after every swap, whether or not a footnote was restored.
		try {
			// The footnote is read from the saved cell before the swap, because the swap replaces
			// m_changedCell with the cell it removes.
			Footnote fn = m_changedCell.getFootnote();
			// The returned cell is the one taken out. It is kept so that the next call swaps the
			// two cells back.
			m_changedCell = m_target.undoChangedCell(
					m_changedCell);
			if (fn != null) {
				// The removed cell gives the position, and the cell now at that row is the
				// restored one.
				int row = m_changedCell.getRowIndex();
				Column col =  m_changedCell.getColumn();
				Cell c = col.getCellAt(row);
				// The footnote is looked up or created by its text in the column's model, so the
				// restored cell refers to a footnote held by that model.
				Footnote c1 = col.getDataModel().getOrMakeFootnote(fn.getText());
				c.setFootnote(c1);
			}
			(m_target.getDataModel()).fireTableChanged();
			
		} catch (CACheException cre) {
			// If the swap throws, m_changedCell keeps its old value.
			cre.showErrorModal(null);
		}
		m_log.trace("undo() --> End");
	}

	/**
	 * Redoes the edit by swapping the saved cell back in.
	 */
	public void redo() {
		m_log.trace("redo() --> Start");
		try {
			// The swap is its own inverse, so redo repeats the same exchange.
			undo();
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
		// Never merges with another edit, so each cell change stays a separate undo step.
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
		// Always reports true, even after die().
		return true;
	}

	/* (non-Javadoc)
	 * @see javax.swing.undo.UndoableEdit#canRedo()
	 */
	public boolean canRedo() {
		return true;
	}
}

/*
 * Records one chemical-sample edit in a workbook window so it can be undone and redone by
 * exchanging a stored sample copy with the window's working sample. The constructor takes the copy
 * made before the edit. Each undo or redo on a WorkbookWindow hands that copy to
 * undoChemicalSample and keeps whatever it returns, so the next call passes that value back. Both
 * directions are offered only while the main frame still holds a shared container for the window's
 * document. Failures are shown as an error dialog rather than thrown.
 */
package com.welvitix.workspace.workbook.actions;

import com.welvitix.CACheException;
import com.welvitix.actions.SelectionUndoableEdit;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.workbook.WorkbookWindow;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Undo/Redo action for chemicalSample edits.
 * 
 */
public class WorkbookUndoableEdit extends SelectionUndoableEdit

{
	/**
	 * log4j2 Logger
	 */
	private static Logger m_log = LogManager.getLogger(WorkspaceUndoableEdit.class);

	/**
	 * Sample handed to the window on the next undo or redo; it is replaced by the value returned
	 * each time.
	 */
	private ChemicalSample m_copyForUndo;
	private ChemicalSampleChildWindow m_parentWindow;

	/**
	 * Sheet name made active again after an undo; redo does not reselect it.
	 */
	private String m_tableName;

	/**
	 * Constructor for WorkbookUndoableEdit.
	 * 
	 * @param activeSheet
	 * @param copyForUndo
	 * @param name
	 * @param parentWindow
	 */
	public WorkbookUndoableEdit(String activeSheet, ChemicalSample copyForUndo, String name,
			ChemicalSampleChildWindow parentWindow) {
		super(name);
		m_tableName = activeSheet;
		m_parentWindow = parentWindow;
		m_copyForUndo = copyForUndo;
		// The copy must be a separate object from the window's working sample; an identical
		// reference is only reported as a stack trace, and the edit is still built.
		if (m_copyForUndo == m_parentWindow.getChemicalSample()) {
			CACheException ce = new CACheException("Programming error: the copy chemicalSample is the same "
					+ "as the working chemicalSample for this window.");
			ce.printStackTrace();
		}
	}

	/**
	 * undo
	 * 
	 * @throws CannotUndoException - CannotUndoException
	 */
	@Override
	public void undo() throws CannotUndoException {
		m_log.trace("undo() --> Start");
		try {
			if (m_parentWindow instanceof WorkbookWindow) {
				m_copyForUndo = ((WorkbookWindow) m_parentWindow).undoChemicalSample(m_copyForUndo);
				((WorkbookWindow) m_parentWindow).setActiveTable(m_tableName);
			}
			m_parentWindow.updateStatusLine();
		}
		catch (CACheException cre) {
			cre.showErrorModal(m_parentWindow);
		}

		m_log.trace("undo() --> End");
	}

	/**
	 * redo
	 * 
	 * @throws CannotRedoException - CannotRedoException
	 */
	@Override
	public void redo() throws CannotRedoException {
		m_log.trace("redo() --> Start");
		try {
			if (m_parentWindow instanceof WorkbookWindow) {
				m_copyForUndo = ((WorkbookWindow) m_parentWindow).undoChemicalSample(m_copyForUndo);
			}
			else {
				// For windows that are not workbooks, undo changes nothing and redo only refreshes
				// the stored copy from the current sample.
				m_copyForUndo = m_parentWindow.getChemicalSample().copy(null, SelFlag.USELECT);
			}
			m_parentWindow.updateStatusLine();
		}
		catch (CACheException cre) {
			cre.showErrorModal(m_parentWindow);
		}
		m_log.trace("redo() --> End");
	}

	/**
	 * canUndo
	 * 
	 * @return boolean 
	 */
	@Override
	public boolean canUndo() {
		ChemicalSampleDocument document = m_parentWindow.getDocument();
		return Workspace.getInstance().getMainFrame().hasChemicalSampleSharedContainer(document);
	}

	/**
	 * can redo
	 * 
	 * @return boolean 
	 */
	@Override
	public boolean canRedo() {
		ChemicalSampleDocument document = m_parentWindow.getDocument();
		return Workspace.getInstance().getMainFrame().hasChemicalSampleSharedContainer(document);
	}

}

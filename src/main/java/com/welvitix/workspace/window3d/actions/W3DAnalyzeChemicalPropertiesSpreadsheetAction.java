/*
 * Opens a workbook view on the main window's active chemical sample document; the chemicalSample
 * argument is not used. The undo and redo overrides only check and adjust state. Undo throws
 * CannotUndoException unless the action is alive and m_workbook is set, then clears m_workbook.
 * Redo throws CannotRedoException unless the action is alive and m_workbook is null. destroy drops
 * both stored references.
 */
package com.welvitix.workspace.window3d.actions;

import com.welvitix.CACheException;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.workbook.Workbook;
import com.welvitix.workspace.workbook.WorkbookView;

import java.awt.event.ActionEvent;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A W3DAnalyzeChemicalPropertiesSpreadsheetAction launches a Workbook View
 * for the active chemical sample document.
 *
 */
public class W3DAnalyzeChemicalPropertiesSpreadsheetAction extends WorkspaceUndoableAction
{
	private static Logger m_log = LogManager.getLogger(W3DAnalyzeChemicalPropertiesSpreadsheetAction.class);

	private Workbook m_workbook;

	private ChemicalSampleDocument m_ChemicalSampleDocument = null;

	/**
	 * Constructs W3DAnalyzeChemicalPropertiesSpreadsheetAction
	 */
	public W3DAnalyzeChemicalPropertiesSpreadsheetAction(WorkspaceMainFrame parentWindow, String labelKey, String tooltipKey)
	{
		super(parentWindow, labelKey, tooltipKey);
	}

	@Override
	public void destroy()
	{
		m_ChemicalSampleDocument = null;
		m_workbook = null;
	}

	/**
	 * Perform action
	 * @see WorkspaceUndoableAction#performAction(ActionEvent,
	 *      ChemicalSample, CACheUndoManager)
	 */
	@Override
	protected void performAction(ActionEvent e, ChemicalSample chemicalSample, CACheUndoManager um) throws Exception
	{

		// The document is read from the main window on each invocation and kept in the field until
		// destroy.
		m_ChemicalSampleDocument = m_parentWindow.getActiveChemicalSampleDocument();

		try {

			Workspace app = Workspace.getInstance();

			// Opens a workbook view on the active document. Any failure is logged and passed on
			// to the caller.
			app.createNewDocumentView(m_ChemicalSampleDocument, WorkbookView.class);

		}
		catch(Exception e1)
		{
			m_log.error("Could not create the workbook view", e1);
			// The exception is logged and then rethrown, so the caller's own error handling still
			// runs.
			throw e1;
		}

	}

	public boolean canUndo()
	{
		// Always reports true; whether undo actually proceeds is decided by the checks in undo.
		return true;
	}

	/**
	 * Undo action
	 * @see javax.swing.undo.UndoableEdit#undo()
	 */
	public void undo()
	{
		m_log.trace("undo() --> Start");

		try
		{
			if (!m_alive || m_workbook == null)
			{
				throw new CannotUndoException();
			}

			// Clearing the field puts the action in the state that the check in redo requires.
			m_workbook = null;
		} catch (CACheException cre)
		{
			cre.showErrorModal(Workspace.getInstance().getMainFrame());
		}

		m_log.trace("undo() --> End");
	}

	public boolean canRedo()
	{
		return true;
	}

	/**
	 * Redo action
	 * @see javax.swing.undo.UndoableEdit#redo()
	 */
	public void redo()
	{
		m_log.trace("redo() --> Start");

		try
		{
			if (!m_alive || m_workbook != null)
			{
				throw new CannotRedoException();
			}
		} catch (CACheException cre)
		{
			cre.showErrorModal(Workspace.getInstance().getMainFrame());
		}

		m_log.trace("redo() --> End");
	}


}

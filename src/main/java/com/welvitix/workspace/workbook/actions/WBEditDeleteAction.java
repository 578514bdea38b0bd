/*
 * Deletes the user-selected objects of a chemical sample shown in a sample part sheet, and records
 * the deletion as one undoable edit. actionPerformed finds the sheet, which is either the one
 * fixed at construction or the workbook's active sheet. It copies the whole sample with
 * CACheUndoManager.copyAll, deletes, refreshes the tables and registers a WorkspaceUndoableEdit
 * that holds the copy. Errors are logged and shown in a dialog on the main frame.
 */
package com.welvitix.workspace.workbook.actions;

import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.actions.UndoableCACheAction;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.actions.WorkspaceUndoableEdit;
import com.welvitix.workspace.workbook.SamplePartSheet;
import com.welvitix.workspace.workbook.WorkbookWindow;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Deletes the selected objects of the chemical sample shown in a sample part
 * sheet. If no sheet is given, the active sheet of the parent workbook is used.
 */
public class WBEditDeleteAction extends UndoableCACheAction { 

	private static final long serialVersionUID = -4198097366137672867L;
	private static Logger m_log = LogManager.getLogger(WBEditDeleteAction.class);
	/**
	 * Either a WorkbookWindow or a Workspace3DChildWindow; only a WorkbookWindow lets
	 * actionPerformed fall back to the active sheet.
	 */
	private ChemicalSampleChildWindow m_parentWindow;
	/**
	 * Copy of the sample taken before the deletion; it lasts for one run only, because the finally
	 * block clears it after the undo edit has taken it.
	 */
	private ChemicalSample m_copyForUndo;
	/**
	 * Sheet fixed by the 3D-window constructor; it is null in the workbook form.
	 */
	private SamplePartSheet m_activeTable;
	
	/**
	 * Workbook form: no sheet is fixed here, so each run takes the workbook's active sheet
	 * at that time.
	 */
	public WBEditDeleteAction(WorkbookWindow parentWindow, String labelKey, String tooltipKey) {
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
		setDisableWhenLocked(true);
	}
	
	/**
	 * 3D-window form: the given sheet is used on every run, whatever sheet is active.
	 */
	public WBEditDeleteAction(Workspace3DChildWindow parentWindow, SamplePartSheet table, String labelKey, String iconName, 
			String iconPressedName, String tooltipKey) {
		super(labelKey, iconName, iconPressedName, tooltipKey);
		m_parentWindow = parentWindow;
		m_activeTable = table;
		setDisableWhenLocked(true);
	}
	
	@Override
	public void destroy() {
		// m_activeTable is not cleared here, only the window and the undo copy.
		m_parentWindow = null;
		m_copyForUndo = null;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		m_log.trace("actionPerformed() --> Start");
		SamplePartSheet activeSheet = m_activeTable;
		if (activeSheet == null) {//the table was unknown, use the parent's active one
			if (m_parentWindow != null) {
				if (m_parentWindow instanceof WorkbookWindow) {
					WorkbookWindow tmpBook = (WorkbookWindow) m_parentWindow;
					activeSheet = (SamplePartSheet) tmpBook.getActiveTable();
				}
			}
		}
		CACheUndoManager um = Workspace.getInstance().getUndoManager();
		try {
			ChemicalSample chemsamp = activeSheet.getSamplePart().getChemicalSample();
			// The copy must be taken before deleteSelectedObjects, so that undo can restore the
			// objects removed below.
			m_copyForUndo =  CACheUndoManager.copyAll(chemsamp);
			SamplePartSheet sps=activeSheet;
			// For a workbook, the cell-editing check uses the sheet that is active now.
			if (m_parentWindow instanceof WorkbookWindow) {
				sps = (SamplePartSheet) ((WorkbookWindow) m_parentWindow).getActiveTable();
			}
	        JTable activeTable = sps.getSamplePropertiesTable();
			// While a cell of the properties table is being edited, nothing is deleted; the tables
			// are still refreshed and an undo edit is still recorded.
			if (!activeTable.isEditing()) {				
				chemsamp.deleteSelectedObjects(SelFlag.USELECT);
				m_parentWindow.updateStatusLine();
			}
			chemsamp.fireAllTablesDataChanged();
			activeSheet.clearSelection();
	    	// The event source is the sheet when it is visible, and otherwise the component that
	    	// fired the action.
	    	um.undoableEditHappened(new UndoableEditEvent(
	    			activeSheet.isVisible() ? activeSheet : e.getSource(), 
	    			new WorkspaceUndoableEdit(m_copyForUndo, 
			    			this.getLabel(), m_parentWindow)));
		} catch (CACheException cre) {
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			cre.showErrorModal(Workspace.getInstance().getMainFrame());
		} catch (Exception cee) {
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), cee
					.getMessage(), ResourceManager.getResource("ERROR_TITLE_KEY"),
					JOptionPane.ERROR_MESSAGE);
		} finally {
			try {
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

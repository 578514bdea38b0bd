/*
 * Stops running evaluations for worksheet cells that carry a procedure. actionPerformed gathers
 * those cells from the current selection, or from every column when nothing is selected. It then
 * drops detached cells, which must be retrieved first, and asks for the master password if any
 * cell's procedure runs on a non-local server. Each remaining cell gets stopEvaluation, after
 * which the table model is told to refresh. The user is told when detached cells were skipped or
 * when nothing running was found.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.CACheException;
import com.welvitix.MasterPassword;
import com.welvitix.ResourceManager;
import com.welvitix.Util;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLAction;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.table.Cell;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.ListIterator;
import java.util.SortedMap;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBEvaluateStopCellEvaluationAction extends PLAction {

	/**
	 * For implementing {@link java.io.Serializable} 
	 */
	private static final long serialVersionUID = 1L;
	/*
	 *  Logger
	 */
	private static Logger m_log = LogManager.getLogger( WBEvaluateStopCellEvaluationAction.class);
	
	/*
	 *  ParentWindow
	 */
	private WorkspaceMainFrame m_parentWindow = null;
	
	/**
	 *  Parametrized constructor 
	 * @param parentWindow
	 * @param projectWindow
	 * @param labelKey
	 * @param tooltipKey
	 */
	public WBEvaluateStopCellEvaluationAction(WorkspaceMainFrame parentWindow, ProjectWindow projectWindow, String labelKey, String tooltipKey){
		super(labelKey, tooltipKey);
		m_parentWindow = parentWindow;
		
	}	

	public void actionPerformed(ActionEvent e){
		
		m_log.trace("actionPerformed() --> Start"); 
		Component  comp = Workspace.getInstance().getActiveProjectWindow().getActiveTab();
		// Only a worksheet tab has cells to stop; any other tab, or no tab, ends the action before
		// the wait cursor is touched.
		if (comp ==null || !(comp instanceof PLWorksheet)){
			return;
		}
		PLWorksheet ws = (PLWorksheet)comp;

		try{

			ArrayList<Cell> selectedCells = new ArrayList<Cell>();

			// The selection maps each selected column's view index to the row indices selected in
			// it, sorted by column; for example {2: [0, 3]} visits rows 0 and 3 of the column
			// shown at index 2.
			SortedMap<Integer, int[]> selection = ws.getSelection().getSelection(ws.getRowCount(), ws.getColumnCount());
			if (selection.size() > 0) {
				for (Integer selColIndex : selection.keySet()) {
					Column col = ws.getColumnByViewIndex(selColIndex);
					int[] selectedRows = selection.get(selColIndex);
					for (int row : selectedRows) {
						Cell cell = col.getCellAt(row);
						if (cell != null && cell.getProcedure() != null){
							selectedCells.add(col.getCellAt(row));
						}
					}
				}
			} else {
				// With no selection the whole worksheet counts, and each non-null cell that has a
				// procedure is taken.
				Enumeration enu = ws.getAllColumns();
				while (enu.hasMoreElements()) {
					Column column = (Column) enu.nextElement();
					for (Cell cell : column.getAllNonNullCells()) {
						if(cell.getProcedure() != null) {
							selectedCells.add(cell);
						}
					}
				}
			}
			boolean detachedPresent = false;
			boolean remotePresent = false;			
			// A list iterator is used so detached cells can be removed while the list is being
			// walked.
			for(ListIterator<Cell> cellIter = selectedCells.listIterator();cellIter.hasNext(); ) {
				Cell cell = cellIter.next();
				// This is checked before the detached test, so a detached cell on a remote server
				// still triggers the password prompt even though it is then removed.
				remotePresent |=  !Util.isLocalAddress(cell.getProcedure().getServer());
				// status 8: evaluation is detached
				if ( cell.getEvaluationStatus()==Cell.DETACHED) {
					detachedPresent = true;
					cellIter.remove();
				}

			}
			String title = ResourceManager.getResource("WBEVALUATESTOPCELLEVALUATION");
			if (detachedPresent){
				JOptionPane.showMessageDialog(m_parentWindow, "Detached experiments must be retrieved before they could be stopped.", title, JOptionPane.INFORMATION_MESSAGE);
			} 
			if(remotePresent){
				// The password is collected only when none is stored yet; if the user still
				// supplies none, the action returns without stopping any cell, including local
				// ones.
				if(MasterPassword.getPassword()==null){
					MasterPassword.collectMasterPassword(m_parentWindow);
					if(MasterPassword.getPassword()==null){
						return;
					}					
				}				
			}		
			if(selectedCells.size() > 0){
				Util.setWaitCursor(Workspace.getInstance().getMainFrame(), true);					
				for (Cell cell : selectedCells) {
					cell.stopEvaluation();											
				}  
				ws.getDataModel().fireTableChanged();
			}else if(!detachedPresent) {
				JOptionPane.showMessageDialog(m_parentWindow, "Selection does not contain any running experiment.", title, JOptionPane.INFORMATION_MESSAGE);				
			}
		} catch (CACheException cre) {
			m_log.error("actionPerformed() --> Caught an exception: ", cre);
			Util.setWaitCursor(Workspace.getInstance().getMainFrame(), false);
			cre.showErrorModal(this.m_parentWindow);
		} catch (Exception cee) {
			m_log.error("actionPerformed() --> Caught an exception: ", cee);
			Util.setWaitCursor(Workspace.getInstance().getMainFrame(), false);
			JOptionPane.showMessageDialog(this.m_parentWindow, cee.getMessage(),
										  ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
		}
		// This clears the wait cursor on every path that reaches here, including after the catch
		// blocks, which also clear it.
		Util.setWaitCursor(Workspace.getInstance().getMainFrame(), false);
		m_log.trace("actionPerformed() --> End");
	}
}

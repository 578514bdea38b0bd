/*
 * Finds detached cells and either checks or reattaches the detached procedures behind them.
 * getDetachedCells gathers detached cells from the selection, or from the whole worksheet if
 * nothing is selected, and groups the detached procedures that reference them by server.
 * actionPerformed registers each cell and the procedure table model as listeners on its procedure.
 * In reattach mode it also registers each procedure with the project's AutoSaveUtil. It then
 * starts a ProcedureStatusUpdater on its own thread. getDetachedCells is static, so it can be used
 * without an action instance.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.commonplatform.plugin.ProcedureState;
import com.welvitix.MasterPassword;
import com.welvitix.install.License;
import com.welvitix.install.WELVITIXLicense;
import com.welvitix.install.SpreadsheetLicense;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.ManagedProcedure;
import com.welvitix.procedure.ManagedProcedures;
import com.welvitix.workspace.Explorers.ui.ProcedureExplorer;
import com.welvitix.workspace.Explorers.ui.ProcedureStatusUpdater;
import com.welvitix.workspace.Explorers.ui.ProcedureTableModel;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLAction;
import com.welvitix.workspace.chemicalspreadsheet.project.AutoSaveUtil;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.table.Cell;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WBEvaluateCheckDetachedAction extends PLAction
{
	private static final long serialVersionUID = 4822000619556929432L;
	private static Logger m_log = LogManager.getLogger(WBEvaluateCheckDetachedAction.class);
    private WorkspaceMainFrame m_parentWindow;
    /**
     * Passed to the status updater. It also controls the AutoSaveUtil registration and the wording
     * of the log line.
     */
    private boolean reattach;
	
	public WBEvaluateCheckDetachedAction(WorkspaceMainFrame parentWindow, 
		String labelKey, String tooltipKey,boolean reattach)
	{
		super(labelKey, tooltipKey);
        m_parentWindow= parentWindow;
        this.reattach = reattach;
    }

    public void actionPerformed(ActionEvent e){

		if (WELVITIXLicense.isDemoMode()) {
			Workspace.showDemoModeMessage();
			return;
		}

		if(!SpreadsheetLicense.getInstance().isFeatureLicensed(License.Feature.SPREADSHEET)) {
			return;
		}
		
		if(MasterPassword.getPassword()==null) {
			MasterPassword.collectMasterPassword(m_parentWindow);
		}
		if(MasterPassword.getPassword()==null) {
			return;
		}
		
		ProjectWindow pw = Workspace.getInstance().getActiveProjectWindow();
		
		Component component= pw.getActiveTab();
		
		PLWorksheet activeTab=null;
		
		// Any tab that is not a worksheet is reported as having no detached cells.
		if(!(component instanceof PLWorksheet)){
			JOptionPane.showMessageDialog(m_parentWindow, 
					"Detached cells are not present", 
					"Check Detached", 
					JOptionPane.INFORMATION_MESSAGE);		
			return; 
		}

		activeTab = (PLWorksheet)component;
		
		Map<String,Map<CACheProcedure, Set<Cell>>> detachedCells = getDetachedCells(activeTab);
		
		if(detachedCells.size() == 0) {
			JOptionPane.showMessageDialog(m_parentWindow, 
					"Selection does not contain detached cells", 
					"Check Detached", 
					JOptionPane.INFORMATION_MESSAGE);		
			return; 
		}
		
		// Builds a per-server list of procedures for the updater. The count adds up each
		// procedure's cell set, so a cell referenced by two procedures counts twice.
		int detachedCellCount=0;
		Map<String,List<CACheProcedure>> detachedProcs = new HashMap<String,List<CACheProcedure>>();
		for(String serverURL:detachedCells.keySet()) {
			Map<CACheProcedure, Set<Cell>> procCells = detachedCells.get(serverURL);
			List<CACheProcedure> serverProcs = new ArrayList<CACheProcedure>();
			for(CACheProcedure serverProc:procCells.keySet()) {
				serverProcs.add(serverProc);
				Set<Cell> cells = procCells.get(serverProc);
				for(Cell procCell:cells){
					serverProc.addProcedureListener(procCell);
				}
				serverProc.addProcedureListener(ProcedureTableModel.getInstance());
				detachedCellCount+=cells.size();
			}
			detachedProcs.put(serverURL, serverProcs);
		}
		
		m_log.info(String.format("%d detached cells about to be %s",detachedCellCount,reattach?"reattached":"checked"));
		
		if(reattach) {
			// Reports each procedure ID to the autosave helper and gives every involved column the
			// same helper. The submission notice is sent once, after all procedures.
			AutoSaveUtil asUtil = pw.getAutoSaveUtil();
			for(String serverURL:detachedCells.keySet()) {
				Map<CACheProcedure, Set<Cell>> procCells = detachedCells.get(serverURL);
				for(CACheProcedure serverProc:procCells.keySet()) {
					asUtil.calculationSubmitted(serverProc.getID());
					for(Cell detachedCell:procCells.get(serverProc)) {
						detachedCell.getColumn().setAutoSaveUtil(asUtil);
					}				
				}
			}
			pw.getAutoSaveUtil().submittedForCalculations();
		}
		
		// The procedure explorer is shown, if hidden, before the updater starts.
		boolean visible = !ProcedureExplorer.getInstance().isHidden();
		if(!visible) {
			ProcedureExplorer.getInstance().showFrame(true);
		}
		
		// Runs on a separate named thread, so actionPerformed returns without waiting for the
		// status check.
		ProcedureStatusUpdater multiConnector = new ProcedureStatusUpdater(detachedProcs, false, reattach,m_parentWindow);
		new Thread(multiConnector,"Detached Status Updater for Spreadsheet").start();
		
	}
	
   /**
    * Works in three passes. It first gathers detached cells keyed by getID(false); a LinkedHashMap
    * keeps the order found and merges cells that share an ID. Next, for each DETACHED managed
    * procedure that references at least one gathered cell, it groups the procedure under its
    * server, and IDs not yet gathered go to missingCells. Last, it looks for those IDs across all
    * columns. For example, if X is selected and P references X and an unselected detached Y, pass
    * two gives P:{X}, and pass three adds Y to give P:{X,Y}.
    */
   public static Map<String,Map<CACheProcedure, Set<Cell>>> getDetachedCells(PLWorksheet ws) {
		
		LinkedHashMap<String,Cell> detachedCells = new LinkedHashMap<String,Cell>();
		
		SortedMap<Integer,int[]> selection=ws.getSelection().
		getSelection(ws.getRowCount(),ws.getColumnCount());
		
		// evaluation status 8 marks a detached cell
		if(selection.size()>0){
			 
			for(Integer selColIndex : selection.keySet()){
	
				Column selectedColumn = ws.getColumnByViewIndex(selColIndex);
				int[] selectedRows = selection.get(selColIndex);

				for (int selectedRow : selectedRows) {

					// Empty positions (no cell object) are skipped.
					if (selectedColumn.getCellAt(selectedRow) != null && 
							selectedColumn.getCellAt(selectedRow).
							getEvaluationStatus() == Cell.DETACHED) {
						detachedCells.put(selectedColumn.getCellAt(selectedRow)
								.getID(false), selectedColumn.getCellAt(selectedRow));
					}
				} 
			}		
		}
		else{
			// If nothing selected, then get all columns
			Enumeration enu = ws.getAllColumns();

			while(enu.hasMoreElements()){

				Column column= (Column)enu.nextElement();
				for(Cell cell : column.getAllNonNullCells()){
					if(cell.getEvaluationStatus() == Cell.DETACHED) {
						detachedCells.put(cell.getID(false), cell);
					}
				}
			}			
		}
				
		Map<String,Map<CACheProcedure, Set<Cell>>> referedProcedures = new LinkedHashMap<String,Map<CACheProcedure, Set<Cell>>>();
		Map<CACheProcedure,Set<String>> missingCells = new HashMap<CACheProcedure,Set<String>>();
		
		// For each detached procedure (Referenceing every detached cell),
		// find all the detached cells (referenced by the procedure)
		for(ManagedProcedure manProc:ManagedProcedures.getInstance().getManagedProceduresSnapshot()) {
			
			CACheProcedure proc = manProc.getProcedure();
			// Procedures in any other state are ignored, whatever cells they reference.
			if(proc.getState()!=ProcedureState.DETACHED) {
				continue;				
			}
			// A procedure is involved if any one of its referenced IDs is among the gathered
			// cells.
			boolean involved = false;
			for(String cellID:proc.getReferenceingSpreadsheetCells()){
				involved|=(detachedCells.get(cellID)!=null);
			}			
			
			if(!involved) {
				continue;
			}
			
			for(String cellID:proc.getReferenceingSpreadsheetCells()){
				String serverURL = proc.getServer();
				// The server and procedure entries are created before the cell lookup, so each
				// involved procedure gets an entry even if some of its cells are missing.
				Map<CACheProcedure, Set<Cell>> serverProcedures = referedProcedures.get(serverURL);
				if(serverProcedures==null) {
					serverProcedures = new LinkedHashMap<CACheProcedure, Set<Cell>>();
					referedProcedures.put(serverURL, serverProcedures);
				}				
				Set<Cell> procedureCells = serverProcedures.get(proc);
				if(procedureCells==null) {
					procedureCells = new HashSet<Cell>();
					serverProcedures.put(proc, procedureCells);
				}				
				Cell detachedCell = detachedCells.get(cellID);
				if(detachedCell!=null) {
					procedureCells.add(detachedCell);
				}
				else {
					Set<String> missingProcCells = missingCells.get(proc);
					if(missingProcCells==null) {
						missingProcCells = new LinkedHashSet<String>();
						missingCells.put(proc, missingProcCells);
					}
					missingProcCells.add(cellID);
				}
			}
		}
		
		if(missingCells.size()>0) {
			Enumeration enu = ws.getAllColumns();
			while(enu.hasMoreElements()){
				Column column= (Column)enu.nextElement();
				for(Cell cell : column.getAllNonNullCells()){
					if(cell.getEvaluationStatus() != Cell.DETACHED) {
						continue;
					}
					String cellID = cell.getID(false);
					// Loops over a copy of the keys because procedures are removed from
					// missingCells inside the loop.
					for(CACheProcedure proc:new ArrayList<CACheProcedure>(missingCells.keySet())) {
						if(!missingCells.get(proc).contains(cellID)) {
							continue;
						}
						// The entry exists because missing IDs are recorded only after the
						// grouping loop created it. IDs never found stay out of the procedure's
						// set.
						referedProcedures.get(proc.getServer()).get(proc).add(cell);
						missingCells.get(proc).remove(cellID);
						if (missingCells.get(proc).size()==0) {
							missingCells.remove(proc);
						}
						// Stops scanning once every missing ID has been resolved.
						if(missingCells.size()==0) {
							return referedProcedures;
						}
						// The search goes on to every other procedure that was missing this cell.
					}
				}
			}						
		}
		
		return referedProcedures;
		

	}
}

/*
 * Evaluates the selected spreadsheet cells and shows progress while it runs. actionPerformed
 * handles a local run at once. For a remote run it opens a server dialog, and connected() picks up
 * from there. Both paths reach processEngines, which checks the engines that are needed and caps
 * how many processes each may use. It then confirms that the referenced sample files exist and
 * starts a worker. The worker saves an undo snapshot, submits columns to ColumnEvaluationQueue
 * and, when it finishes, either records an undo edit or saves the project. actionPerformed sets
 * the shared fields (project window, tab, URL, event source) that the later steps read, so it must
 * run first.
 */
package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.commonplatform.plugin.EngineInfo;
import com.welvitix.CACheApplication;
import com.welvitix.CACheException;
import com.welvitix.MasterPassword;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.SwingWorkerThread;
import com.welvitix.Util;
import com.welvitix.install.License;
import com.welvitix.install.WELVITIXLicense;
import com.welvitix.install.SpreadsheetLicense;
import com.welvitix.procedure.SelectServer;
import com.welvitix.procedure.ServerConnectionListener;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.Explorers.ui.ProcedureTableModel;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.WorkspaceMainFrame;
import com.welvitix.workspace.chemicalspreadsheet.actions.PLUndoableAction;
import com.welvitix.workspace.chemicalspreadsheet.actions.WBUndoableEdit;
import com.welvitix.workspace.chemicalspreadsheet.dialog.ParallelizationLevelDialog;
import com.welvitix.workspace.chemicalspreadsheet.project.AutoSaveUtil;
import com.welvitix.workspace.chemicalspreadsheet.project.ProjectWindow;
import com.welvitix.workspace.chemicalspreadsheet.table.Cell;
import com.welvitix.workspace.chemicalspreadsheet.table.CellSelectionModel;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.table.ColumnEvaluationQueue;
import com.welvitix.workspace.chemicalspreadsheet.table.DefaultColumn;
import com.welvitix.workspace.chemicalspreadsheet.table.EvaluationProgressMonitor;
import com.welvitix.workspace.chemicalspreadsheet.table.PropertyColumn;
import com.welvitix.workspace.chemicalspreadsheet.table.SampleColumn;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;

import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.Document;

@SuppressWarnings("serial")
public class WBEvaluateCellAction extends PLUndoableAction  implements ServerConnectionListener
{
	private static final long serialVersionUID = 4822000619556929432L;
	private static Logger m_log = LogManager.getLogger(WBEvaluateCellAction.class);
    private WorkspaceMainFrame m_parentWindow;
	private ProjectWindow activeProjectWindow; 
	private PLWorksheet activeTab;
	/**
	 * LOCAL runs at once on local engines with one process per engine; the other two values go
	 * through the server dialog first.
	 */
	private Destination destination;
	/**
	 * When true, finished() saves the project and records no undo edit; the flag is also passed to
	 * the queue.
	 */
	private boolean detach;
	/**
	 * Set to "localhost" for a local run, otherwise to the URL chosen in the server dialog.
	 */
	private String selectedURL;
	/**
	 * The source of the last action event, reused as the source of the undo event built in
	 * finished().
	 */
	private Object eventSource;
    private SelectServer selectServerDialog;
    /**
     * Copies of the engine info with the process count capped, handed to the queue when columns
     * are submitted.
     */
    private Map<String,EngineInfo> restrictedInfo;
	
	public static enum Destination {LOCAL, LOCAL_OR_REMOTE, REMOTE;}
	
	public WBEvaluateCellAction(WorkspaceMainFrame parentWindow, Destination destination, 
		boolean detach, String labelKey, String tooltipKey)
	{
		super(labelKey, tooltipKey);
        m_parentWindow= parentWindow;
        this.destination = destination;
        this.detach = detach;
    }

	public WBEvaluateCellAction(WorkspaceMainFrame parentWindow, Destination destination, 
		boolean detach, String labelKey, String tooltipKey, char accelerator)
	{
		super(labelKey, tooltipKey, accelerator);
        m_parentWindow= parentWindow;
        this.destination = destination;
        this.detach = detach;
	}

	public WBEvaluateCellAction(WorkspaceMainFrame parentWindow, Destination destination, 
		boolean detach, String labelKey, String iconName, String iconPressedName,
        String tooltipKey, char accelerator) 
	{
		super(labelKey, iconName, iconPressedName, tooltipKey, accelerator);
        m_parentWindow= parentWindow;
        this.destination = destination;
        this.detach = detach;
	}
	
    /**
     * Scans the selection column by column, skipping sample and default columns. The first
     * selected cell that exists decides the whole result through its canEvaluate(), so later cells
     * are never consulted. Selected positions with no cell return true only when the column says
     * that row can evaluate; otherwise the scan continues.
     */
    public boolean canAnyCellEvaluate() {
		
		if(SpreadsheetLicense.getInstance().isFeatureLicensed(License.Feature.SPREADSHEET)) {
			Component c = Workspace.getInstance().getActiveProjectWindow().getActiveTab();
			if(!(c instanceof PLWorksheet)) {
				return false;
			}

			PLWorksheet wb = (PLWorksheet)c;

			CellSelectionModel selectionModel= wb.getSelection();

			// Maps each view column index to the row indices selected in that column.
			SortedMap<Integer,int[]> selection= selectionModel.getSelection(wb.getRowCount(),wb.getColumnCount());

			// Now go through the selection and find cells that can be evaluated.
			
			for(Integer colIdx:selection.keySet())
			{
				Column column= wb.getColumnByViewIndex(colIdx);

				if(column instanceof SampleColumn || column instanceof DefaultColumn)
					continue;

				int[] selectedRows= selection.get(colIdx);
				
				for(int j=0;j<selectedRows.length;j++)
				{						
					Cell cell= column.getCellAt(selectedRows[j]);
					
					if(cell!=null) {
						return cell.canEvaluate();
					}
					else {
						if(column.canCellEvaluate(selectedRows[j])) {
							return true;
						}
					}

				}
			}
		}	
		
		return false;

	}
    
    /**
     * Collects, in first-seen order, the engines needed by every PropertyColumn due for
     * evaluation; other column types add nothing. Returns null after a message when a column
     * cannot run remotely on a remote server, gives no engine list, or needs an engine missing
     * from enginesInfo. Returns an empty set if the active tab is not a worksheet. Also updates
     * activeTab as a side effect.
     */
    private Set<String> getRequiredEngines(Map<String,EngineInfo> enginesInfo,boolean remoteServerSelected) {
    	
    	Set<String> allEngines = new LinkedHashSet<String>();
    	
		Component component = activeProjectWindow.getActiveTab();
		if(component instanceof PLWorksheet){
			activeTab = (PLWorksheet)component;
			
			Map<Column, int[]> dataForEvaluation= activeTab.getDataForEvaluation();
			
			for(Column column:dataForEvaluation.keySet()) {
				if(!(column instanceof PropertyColumn)) {
					continue;
				}
				PropertyColumn propColumn = (PropertyColumn)column;
				
				if(remoteServerSelected) {
					if(!propColumn.canBeEvaluatedRemotely()) {
		                JOptionPane.showMessageDialog(m_parentWindow,
		                		ResourceManager.getResource("EVALUATECELL_LOCAL_ONLY")+" "+propColumn.getPropertyName());
		                allEngines=null;
		                // Leaving the loop with null has the same effect as returning here.
		                break;
					}
				}
				
				String[] propEngines = propColumn.getRequiredEngines();
				
				if(propEngines==null) {
	                JOptionPane.showMessageDialog(m_parentWindow,
	                		ResourceManager.getResource("PROCEDURE_NOT_AVAILABLE")+" "+propColumn.getProcedureName());
	                allEngines=null;
	                break;
				}
				
				for(String engineName:propEngines) {
					if(!enginesInfo.keySet().contains(engineName)) {
		                JOptionPane.showMessageDialog(m_parentWindow,
		                		ResourceManager.getResource("PROCEDURE_NOT_AVAILABLE")+" "+propColumn.getProcedureName());
		                allEngines=null;
		                return allEngines;
					}
					allEngines.add(engineName);
				}
			}
		}			
    	
    	return allEngines;
    	
    }
	public void actionPerformed(ActionEvent e){

		this.eventSource = e.getSource();
		if (WELVITIXLicense.isDemoMode()) {
			Workspace.showDemoModeMessage();
			return;
		}

		if(SpreadsheetLicense.getInstance().isFeatureLicensed(License.Feature.SPREADSHEET)) {
			activeProjectWindow = Workspace.getInstance().getActiveProjectWindow();
			if(activeProjectWindow==null) {
				return;
			}
			if((destination==Destination.REMOTE)|| 
					(destination==Destination.LOCAL_OR_REMOTE)) {
				// Asks for the master password only if none is held; if there is still none
				// afterwards, the action stops.
				if(MasterPassword.getPassword()==null) {
					MasterPassword.collectMasterPassword(m_parentWindow);
				}
				if(MasterPassword.getPassword()==null) {
					return;
				}
				
		        // The last argument is true only for LOCAL_OR_REMOTE.
		        selectServerDialog = new SelectServer(m_parentWindow,this,(destination==Destination.LOCAL_OR_REMOTE));
		        selectServerDialog.setDisplayEngineInfoMessage(false);
		        selectServerDialog.setVisible(true);	
		        
		        // Work picks up in connected() once the dialog reports a connection; cancelled,
		        // failed and timed-out reports do nothing.
		        return;
			}
			else {
				Map<String,EngineInfo> enginesInfo = SelectServer.getAvailableLocalEngines();
				selectedURL="localhost";
				processEngines(enginesInfo,false);	
			}
		}
	}
	
	/**
	 * Stops if getRequiredEngines returned null. Otherwise it fixes restrictedInfo, refuses to run
	 * if any referenced sample file is missing, then starts the worker.
	 */
	private void processEngines(Map<String,EngineInfo> enginesInfo, boolean remoteServerSelected){
		Set<String> requiredEngines = getRequiredEngines(enginesInfo,remoteServerSelected);
        if(requiredEngines==null) {
        	return;
        }
        
        // A LOCAL destination or the saved serial preference forces one process per engine, with
        // no dialog.
        if(destination == Destination.LOCAL || WELVITIXPreferences.isAllSpreadsheetCalculationsSerial()) {
        	restrictedInfo = restrict(enginesInfo,1);
        }
        else {
        	// Uses the highest process count among the required engines, never below 1. For
        	// example, engines allowing 4 and 2 give 4, so the dialog offers up to 4. With no
        	// required engines the value stays 1 and no dialog is shown. Every required engine was
        	// checked to be a key of enginesInfo.
        	int maxProcesses = 1;
        	
			for(String engineName:requiredEngines) {
				EngineInfo info = enginesInfo.get(engineName);
				maxProcesses=Math.max(maxProcesses,info.getMaxProcesses());
			}	    
			
			if(maxProcesses>1) {
				ParallelizationLevelDialog levelDialog = new ParallelizationLevelDialog(m_parentWindow,maxProcesses);
				levelDialog.setVisible(true);
				if(levelDialog.isCancelled()) {
					return;
				}
				// Choosing to forget parallel runs sets the preference for future runs only; this
				// run still uses the level picked in the dialog.
				if(levelDialog.isForgetParallelCalculationsPermanently()) {
					WELVITIXPreferences.setAllSpreadsheetCalculationsSerial(true);
				}
				
				restrictedInfo = restrict(enginesInfo,levelDialog.getParallelizationLevel());
			}
			else {
				restrictedInfo = restrict(enginesInfo,1);
			}
        }
        
		m_log.trace("actionPerformed() --> Start");

		// If referenced chemical sample files are missing on the hard drive
		// do not run. Display an error msg
		boolean okToRun = true;
		// Collects each missing path on its own line for the error message.
		StringBuffer missingFiles = new StringBuffer();
		Component component= activeProjectWindow.getActiveTab();
		if(component instanceof PLWorksheet){
			activeTab = (PLWorksheet)component;
			// Checks every row that has any selected cell; rows with no reference path are
			// skipped.
			SortedSet<Integer> rows= activeTab.getSelection().getRowsWithAnySelection(activeTab.getRowCount());

			for(Integer row : rows){
				String path= activeTab.getChemicalSampleReferencePathAt(row);

				if(path != null) {
					File csFile= new File(path);
					if(!csFile.exists()){
						missingFiles.append(path+"\n");
						okToRun = false;
					}
				}
			}
		}

		if(!okToRun){
			String files = missingFiles.toString();
			JOptionPane.showMessageDialog(CACheApplication.getApplication(), 
					ResourceManager.getMessage("MISSING_FILES_PROCEDURE", new String[]{files}), 
					ResourceManager.getResource("FAILED"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		
		final CACheUndoManager um = Workspace.getInstance().getUndoManager();

		// The Document that construct() returns is read in finished() through get().
		final SwingWorkerThread worker = new SwingWorkerThread()  {
			public Object construct()
			{

				// Runs one step below normal thread priority.
				Thread.currentThread().setPriority(Thread.NORM_PRIORITY-1);

				Document copy= null;
				EvaluationProgressMonitor progressMonitor= null;

				try {
					Component component = activeProjectWindow.getActiveTab();

					if(component instanceof PLWorksheet){
						activeTab = (PLWorksheet)component;
						// The snapshot is taken before any column is submitted, so undoing returns
						// the sheet to its state before evaluation.
						copy = activeTab.createDocumentForUndo();
						
						Map<Column,int[]> dataForEvaluation= activeTab.getDataForEvaluation();
						
						// With nothing to evaluate, nothing is submitted, but the snapshot is
						// still returned.
						if(dataForEvaluation.size()>0){
							setupAutoSaveUtil(activeProjectWindow, dataForEvaluation);
							progressMonitor= new EvaluationProgressMonitor(activeTab,
							"Evaluating procedures","Initial setup",0,100);
							progressMonitor.setMillisToPopup(200); // Don't wait too long for showing
							progressMonitor.setMillisToDecideToPopup(1); // Decide quickly on showing
							
							ColumnEvaluationQueue queue= ColumnEvaluationQueue.getInstance();
							// The queue listens to the table model only while addColumns runs; it
							// is removed straight after, and again in both catch blocks.
							activeTab.getDataModel().addTableModelListener(queue);
							activeProjectWindow.getAutoSaveUtil().submittedForCalculations();
	
				            // Submit columns for evaluation.
							queue.addColumns(dataForEvaluation,progressMonitor,detach,restrictedInfo,selectedURL);
	
							// remove listener ASAP
							activeTab.getDataModel().removeTableModelListener(queue);
							
						}
					}

					ProcedureTableModel.getInstance().fireTableDataChanged();
				} catch (CACheException cre) {
					// On failure the listener is removed and the progress monitor closed before
					// the error is shown; whatever snapshot already exists is still returned.
					activeTab.getDataModel().
						removeTableModelListener(ColumnEvaluationQueue.getInstance());
					if(progressMonitor != null){
						progressMonitor.close();
					}
					new AWTExceptionHandler().handle(m_parentWindow,cre, getLabel());
				} catch (Exception cee) {
					activeTab.getDataModel().
						removeTableModelListener(ColumnEvaluationQueue.getInstance());
					if(progressMonitor != null){
						progressMonitor.close();
					}
					new AWTExceptionHandler().handle(m_parentWindow,cee, getLabel());
				} // try

				return copy;
			}
			
			private void setupAutoSaveUtil(ProjectWindow pw, Map<Column,int[]> dataForEvaluation) {
				AutoSaveUtil asUtil = pw.getAutoSaveUtil();
				for(Column col : dataForEvaluation.keySet()){
					col.setAutoSaveUtil(asUtil);
				}
			}

			// A non-detached run records an undo edit built from the snapshot; a detached run
			// saves the project instead. The tab is repainted in both cases.
			public void finished(){

				if(!detach){
					Document copy= (Document)this.get();
					um.undoableEditHappened(new UndoableEditEvent(eventSource, 
						new WBUndoableEdit(ResourceManager.getResource("EVALUATE_CELL"),
							activeTab,copy)));
				}
				activeTab.resizeAndRepaint();
				if(detach){
					activeProjectWindow.save();
				}
				m_log.trace("actionPerformed() --> End");
			}
		};

		worker.start();
	}

	/**
	 * Treats any URL that is not a local address as remote, which turns on the
	 * canBeEvaluatedRemotely check.
	 */
	@Override
	public void connected(Map<String, EngineInfo> availableEngines) {
		selectedURL = selectServerDialog.getSelectedUrl(false);
		processEngines(availableEngines,!Util.isLocalAddress(selectedURL));
	}

	@Override
	public void cancelled() {
		// do nothing
	}

	@Override
	public void failed(final Exception ex) {}

	@Override
	public void timeouted() {}

	
	/**
	 * Builds a new map of new EngineInfo objects and leaves the input map unchanged. Each process
	 * count becomes min(maxProc, original): with maxProc 3, an engine allowing 8 gets 3 and one
	 * allowing 2 keeps 2.
	 */
	private Map<String,EngineInfo> restrict(Map<String,EngineInfo> enginesInfo,int maxProc) {
		
		Map<String,EngineInfo> restrictedCopy = new HashMap<String,EngineInfo>();
		
		for(String engineName:enginesInfo.keySet()) {
			
			EngineInfo originalInfo = enginesInfo.get(engineName);
			
			EngineInfo restrictedInfo = new EngineInfo(originalInfo.getEngineName(),
					Math.min(maxProc, originalInfo.getMaxProcesses()),
					originalInfo.getDescription(),
					originalInfo.getParallelStatus());
			restrictedCopy.put(engineName, restrictedInfo);
		}	    
		
		return restrictedCopy;
	}

}

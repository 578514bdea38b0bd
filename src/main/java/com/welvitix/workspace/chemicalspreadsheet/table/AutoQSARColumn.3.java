package com.welvitix.workspace.chemicalspreadsheet.table;

import com.commonplatform.framework.ui.AWTExceptionHandler;
import com.welvitix.CACheFileType;
import com.welvitix.KnownProcedures;
import com.welvitix.ProgressListener;
import com.welvitix.ResourceManager;
import com.welvitix.dialog.MessageDialog;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.chemicalspreadsheet.QSAREvalEngine;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Builds a QSAR model for its column by generating descriptors for the selected samples, screening
 * them and fitting a regression chosen by m_procedureID. It reports evaluation progress as a
 * ProgressListener.
 */
public class AutoQSARColumn extends QSARColumn implements ProgressListener{
	private static Logger m_log = LogManager.getLogger(AutoQSARColumn.class);
	private enum Method {GENETIC, ERM};
	/**
	 * Read only by evaluate(). When set for a quantum QSAR category, the user must confirm before
	 * evaluation goes on.
	 */
	private boolean m_previouslyPreconditioned=false;	
	/**
	 * Set when "Best-QSAR" was requested, so the concrete procedure chosen below can still be told
	 * apart from one picked explicitly.
	 */
	private boolean m_bestTotalRegression=false;

	@Override
	public int evaluate(int[] selectedRows, EvaluationProgressMonitor progMon, boolean silently) {	
		m_progMon = progMon;
		m_progMon.setIgnoreFractionalProgress(true);
		
		// m_dependents.get(0) is the data column, so an empty list has nothing to evaluate.
		if (m_dependents == null || m_dependents.size() < 1) {	
			return -1;
		}	
		
		boolean isRegressionColumn = isRegressionColumn();
		
		Column masterSampleColumn = m_tableDataModel.getColumnByModelIndex(0);
		Column dataColumn = m_dependents.get(0);
		
		// A regression column trims the selection by the master sample column, and any other
		// column trims it by the data column. Test rows are trimmed by the test column alone.
		m_selectedRows = trimSelectionForEvaluation(selectedRows, (isRegressionColumn ? masterSampleColumn : null), 
				(!isRegressionColumn ? dataColumn : null), null);		
		m_selectedRowsForTest= trimSelectionForEvaluation(selectedRows, null, null, m_testDataColumn);
				
		// rows filtered by the data and test columns
		int[] selectedDataAndTestRows = trimSelectionForEvaluation(selectedRows, null, dataColumn, m_testDataColumn);
			
		// Cleared so that the code below can only use the trimmed row sets.
		selectedRows = null;
		
		if (!isSourceSamplesValid(m_selectedRows)) {
			String message = "At least one cell among selected does not have a source sample.";
			JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame().getActiveChildWindow(), message, "Source sample verification", JOptionPane.INFORMATION_MESSAGE);
			return -1;
		}
		
		dataColumn.setColorOption(1);
		dataColumn.setByValueColor(Color.GREEN);
		
		// showOptionDialog returns 0 for Yes, 1 for No and 2 for Cancel. Cancel aborts. No
		// unselects the header and goes on to evaluate the existing equation below.
		if (isHeaderSelected() && isEquationDefined() && !isRegressionColumn) {	
			int result = JOptionPane.showOptionDialog(Workspace.getInstance().getMainFrame().getActiveChildWindow(),  ResourceManager.getResource("QSARHEADERSELECTED"), ResourceManager.getResource("QSARHEADERSELECTEDTITLE"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
			if (result == 2) return -1;
			if (result == 1) {
				headerCell.unselectHeader();
			}
		}				
		
		if (KnownProcedures.isQuantumQSAR(m_categoryID) && m_previouslyPreconditioned) {
			int result = JOptionPane.showOptionDialog(Workspace.getInstance().getMainFrame().getActiveChildWindow(),  ResourceManager.getResource("QSAR_ISPRECONDITIONED"), ResourceManager.getResource("QSAR_ISPRECONDITIONED_TITLE"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
			// With YES_NO_OPTION, 1 is No, which aborts the evaluation.
			if (result == 1) return -1;
		}	
		
		CustomDescriptors customDescriptors = null;
		if (KnownProcedures.isCustomQSAR(m_categoryID)) {
			customDescriptors = new CustomDescriptors();
			try {
				customDescriptors.load();
			} catch (IOException ioe) {
				JFrame parent = Workspace.getInstance().getMainFrame();
				new AWTExceptionHandler().handle(parent, ioe, ResourceManager.getString("CUST_DESCR_LOAD_ERR_PREFIX"));
				return -1;
			}
		}
						
		// Set only after every early exit that happens before any state changes.
		m_isEvaluating = true;
		m_eval.reset();		
		int regressionStatusCode=0;
		String autoCsvMessage = null;
		String autoCsvFailedMessage = null;	
		// Applies the existing equation when one is defined and the header is not selected, or for
		// a regression column. Every other case builds a new model.
		if ((!isHeaderSelected() && isEquationDefined()) || isRegressionColumn) {
			evaluateQSAR(m_selectedRows);
		} else {
			// Kept so the CSV file of the model being replaced can be deleted after the new one is
			// built.
			int previousModelNumber = m_modelNumber;   
			// Listeners are told before the model number and qualities change, so they still see
			// the old model.
			for (ColumnListener listener : m_listeners) {
				listener.qsarColumnAboutToBeReevaluated(this);
			}
			m_modelNumber = m_tableDataModel.getNextQSARModelNumber();
			m_regressionQuality = null;	
			m_testRegressionQuality=null;
			// An external engine replaces the built-in pipeline. Any exception it throws becomes
			// status -1, which resets the column below.
			if (this.evalClass != null) {
				QSAREvalEngine qsarEngine = (QSAREvalEngine) loadEvalEngine(this.evalClass);
				if (qsarEngine != null) {
					try{
						regressionStatusCode=0;
						qsarEngine.evaluateColumn(m_dependents, m_coefficients);
					}catch(Exception e){
						regressionStatusCode=-1;
						m_log.error(e);
					}
				}
			} else {
				// Starts at 0 (YES_OPTION), so with 5 or more valid values the question is skipped
				// and evaluation proceeds.
				int yesOrNo = 0;
		        int validDataCount = dataColumn.countValidValuesInSelection(m_selectedRows);
		        if(validDataCount < 5)
		        	yesOrNo = JOptionPane.showConfirmDialog(null, ResourceManager.getResource("IS_REGRESSION_DATA_ADEQUATE"), 
		        		ResourceManager.getResource("IS_REGRESSION_DATA_ADEQUATE_TITLE"), JOptionPane.YES_NO_OPTION);
		        if(yesOrNo == 0) {
		        	m_rowsUsedToDevelopQSARModel = setEligibleRows(dataColumn);
		        	Column scaledDataColumn = evenlySpaceData(dataColumn, m_rowsUsedToDevelopQSARModel);
		        	// A non-zero result aborts with status -1 and a reset.
		        	yesOrNo = isDataInSeparatedClusters(scaledDataColumn, m_selectedRows);
			        if(yesOrNo == 0) {
			        	// The scaled column replaces the data column only when evenlySpaceData
			        	// returned a different column.
			        	if(!scaledDataColumn.equals(dataColumn))
			        		m_dependents.set(0,scaledDataColumn); 
				        	
			        	//special "good to go" check
			        	boolean samplesAccepted = validateSamples(selectedDataAndTestRows, masterSampleColumn);
			        	if (samplesAccepted) {							        	
				        	setSelectedCellValue(m_selectedRows, ResourceManager.getResource("CALCULATING"), 2);
				        	clearPreviousResults();   
				        	try {				        	
					        	// This is a case-insensitive substring test. The randomQSAR check
					        	// further down needs the exact ID "randomQSAR", so the two can
					        	// disagree.
					        	boolean randomQSAR = StringUtils.contains(StringUtils.lowerCase(m_categoryID), "random");
					        	if (randomQSAR) {
					        		randomDescriptors(m_dependents, selectedDataAndTestRows);
					        	} else {
					        		autoDescriptors(m_dependents, selectedDataAndTestRows, customDescriptors);
					        		DescriptorCache descrCache = getParentColumn().getDescriptorCache();
					        		m_log.info("Cache stats: " + descrCache.toString());				        		
					        	}
				        	} catch (InterruptedException e) {
				        		m_progMon.close();
				        		m_progMon = null;
				        		return -1;
				        	}							        	
				        	// This list copy is taken before low-variance screening, so the
				        	// exported CSV holds every generated descriptor.
				        	LinkedList<Column> rawDescriptors = new LinkedList<Column>();
				        	rawDescriptors.addAll(m_dependents);				        							        	
							
							int descrCountBefore = m_dependents.size();
							removeLowVarianceDescriptors(m_dependents, customDescriptors);
							m_log.info(String.format("All descriptors: %d, screened descriptors: %d", descrCountBefore, m_dependents.size()));							
							
							// The arrays are sized to the screened list. Index 0 is the data
							// column, so the loop starts at 1 and min/max at index 0 stay 0.0.
							m_coefficients = new double[m_dependents.size()];	
							m_descriptorMin = new double[m_dependents.size()];
							m_descriptorMax = new double[m_dependents.size()];			
							
							int n=m_dependents.size();
							for (int i=1;i<n;i++){				
								Column column = m_dependents.get(i);
								m_descriptorMin[i]=column.getColumnStatistics().getDataMin();
								m_descriptorMax[i]=column.getColumnStatistics().getDataMax();
							}	
			
							m_progMon.setNote(ResourceManager.getResource("QSARREGRESSING"));
							
							boolean quickQSAR=m_categoryID.equals("quickQSAR");
							boolean randomQSAR=m_categoryID.equals("randomQSAR");
							
							// Resolves "Best-QSAR" from the training row count. For example, 17
							// rows gives Best-Triple-QSAR, and 20 or more gives
							// Single-Plus-Triple, or Quadruple for quickQSAR/randomQSAR. With 4
							// rows or fewer the ID stays "Best-QSAR", matches no branch below, and
							// the status stays 0. The resolved ID overwrites m_procedureID.
							if(m_procedureID.equals("Best-QSAR")) {
								m_bestTotalRegression=true;
								if(m_rowsUsedToDevelopQSARModel.length>19) {
									if(!quickQSAR && !randomQSAR)
										m_procedureID="Best-Single-Plus-Triple-QSAR";
									else
										m_procedureID="Best-Quadruple-QSAR";
								} else if(m_rowsUsedToDevelopQSARModel.length>14) {
									m_procedureID="Best-Triple-QSAR";
								} else if(m_rowsUsedToDevelopQSARModel.length>9) {
									m_procedureID="Best-Double-QSAR";
								} else if(m_rowsUsedToDevelopQSARModel.length>4) {
									m_procedureID="Best-Single-QSAR";
								}
							}
							if(m_procedureID.equals("Multiple-Linear")) {
								// Narrows the training rows to those with valid values in the data
								// column and every descriptor.
								m_rowsUsedToDevelopQSARModel = setEligibleRows(dataColumn, m_dependents, m_rowsUsedToDevelopQSARModel);	
								// The dependent count includes the data column, so 4 dependents
								// need at least 5 rows, and anything under 20 rows (5 per column)
								// gets a warning.
								if(m_rowsUsedToDevelopQSARModel.length>m_dependents.size()) {
									if(m_rowsUsedToDevelopQSARModel.length<5*m_dependents.size())JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("MORE_DATA_RECO_FOR_REGRESSION"), ResourceManager.getResource("WARNING_TITLE_KEY"), JOptionPane.WARNING_MESSAGE);
									regressionStatusCode=calculateRegressionEquation(m_dependents, m_coefficients, 0);
								} else JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("NOT_ENOUGH_DATA_FOR_REGRESSION"), ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);	
							} else if(m_procedureID.equals("Best-Single-QSAR")) {
								// Each Best-k procedure needs more than k rows and warns below
								// 5k-1 rows. For example, Best-Double needs 3 rows and warns under
								// 9.
								if(m_rowsUsedToDevelopQSARModel.length>1) {
			 						if(m_rowsUsedToDevelopQSARModel.length<4) JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("MORE_DATA_RECO_FOR_REGRESSION"), ResourceManager.getResource("WARNING_TITLE_KEY"), JOptionPane.WARNING_MESSAGE);
			 						
			 						regressionStatusCode=calculateBestSingleRegressionEquation(m_dependents);	
			 					} else JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("NOT_ENOUGH_DATA_FOR_REGRESSION"), ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
							} else if(m_procedureID.equals("Best-Double-QSAR")) {
								if(m_rowsUsedToDevelopQSARModel.length>2) {
			 						if(m_rowsUsedToDevelopQSARModel.length<9) JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("MORE_DATA_RECO_FOR_REGRESSION"), ResourceManager.getResource("WARNING_TITLE_KEY"), JOptionPane.WARNING_MESSAGE);
			 						
			 						regressionStatusCode=calculateBestDoubleRegressionEquation(m_dependents, customDescriptors);
			 					} else JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("NOT_ENOUGH_DATA_FOR_REGRESSION"), ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
							} else if(m_procedureID.equals("Best-Triple-QSAR")) {
								if(m_rowsUsedToDevelopQSARModel.length>3) {
			 						if(m_rowsUsedToDevelopQSARModel.length<14) JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("MORE_DATA_RECO_FOR_REGRESSION"), ResourceManager.getResource("WARNING_TITLE_KEY"), JOptionPane.WARNING_MESSAGE);
			 						
			 						regressionStatusCode=calculateBestTripleRegressionEquation(m_dependents, customDescriptors);	
			 					} else JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("NOT_ENOUGH_DATA_FOR_REGRESSION"), ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
							} else if(m_procedureID.equals("Best-Quadruple-QSAR")) {
								if(m_rowsUsedToDevelopQSARModel.length>4) {
			 						if(m_rowsUsedToDevelopQSARModel.length<19) JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("MORE_DATA_RECO_FOR_REGRESSION"), ResourceManager.getResource("WARNING_TITLE_KEY"), JOptionPane.WARNING_MESSAGE);
			 						
			 						regressionStatusCode=calculateBestQuadrupleRegressionEquation(m_dependents, customDescriptors);
			 					} else JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("NOT_ENOUGH_DATA_FOR_REGRESSION"), ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
							} else if(m_procedureID.equals("Best-Single-Plus-Triple-QSAR")) {
								if(m_rowsUsedToDevelopQSARModel.length>4) {
			 						if(m_rowsUsedToDevelopQSARModel.length<19) JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("MORE_DATA_RECO_FOR_REGRESSION"), ResourceManager.getResource("WARNING_TITLE_KEY"), JOptionPane.WARNING_MESSAGE);
			 						
			 						regressionStatusCode=calculateBestSinglePlusTripleRegressionEquation(m_dependents, customDescriptors);
			 					} else JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("NOT_ENOUGH_DATA_FOR_REGRESSION"), ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
							} else if(m_procedureID.equals("Best-Double-Plus-Triple-QSAR")) {
								if(m_rowsUsedToDevelopQSARModel.length>5) {
			 						if(m_rowsUsedToDevelopQSARModel.length<24) JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("MORE_DATA_RECO_FOR_REGRESSION"), ResourceManager.getResource("WARNING_TITLE_KEY"), JOptionPane.WARNING_MESSAGE);
			 						
			 						regressionStatusCode=calculateBestDoublePlusTripleRegressionEquation(m_dependents, customDescriptors);
			 					} else JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("NOT_ENOUGH_DATA_FOR_REGRESSION"), ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
							} else if(m_procedureID.equals("Best-Triple-Plus-Triple-QSAR")) {
								if(m_rowsUsedToDevelopQSARModel.length>6) {
			 						if(m_rowsUsedToDevelopQSARModel.length<29) JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("MORE_DATA_RECO_FOR_REGRESSION"), ResourceManager.getResource("WARNING_TITLE_KEY"), JOptionPane.WARNING_MESSAGE);
			 						
			 						regressionStatusCode=calculateBestTriplePlusTripleRegressionEquation(m_dependents, customDescriptors);
			 					} else JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("NOT_ENOUGH_DATA_FOR_REGRESSION"), ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
							} else if(m_procedureID.equals("Best-Quintuple-QSAR")) {
								if(m_rowsUsedToDevelopQSARModel.length>5) {
			 						if(m_rowsUsedToDevelopQSARModel.length<24) JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("MORE_DATA_RECO_FOR_REGRESSION"), ResourceManager.getResource("WARNING_TITLE_KEY"), JOptionPane.WARNING_MESSAGE);
			 						
			 						regressionStatusCode=calculateBestQuintupleRegressionEquation(m_dependents, customDescriptors);
			 					} else JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("NOT_ENOUGH_DATA_FOR_REGRESSION"), ResourceManager.getResource("ERROR_TITLE_KEY"), JOptionPane.ERROR_MESSAGE);
							} else if(m_procedureID.equals("ERM-Single-QSAR")) {   // 1 descriptors, 4 training set datatapoints
								regressionStatusCode=calculateRegressionEquation(1, 1, 4, Method.ERM);                       
							} else if(m_procedureID.equals("ERM-Double-QSAR")) {   // 2 descriptors, 9 training set datatapoints
								regressionStatusCode=calculateRegressionEquation(2, 2, 9, Method.ERM);     			
							} else if(m_procedureID.equals("ERM-Triple-QSAR")) {     // 3 descriptors, 14 training set datatapoints
								regressionStatusCode=calculateRegressionEquation(3, 3, 14, Method.ERM);     			
							} else if(m_procedureID.equals("ERM-Quadruple-QSAR")) {   // 4 descriptors, 19 training set
								regressionStatusCode=calculateRegressionEquation(4, 4, 19, Method.ERM);                       
							} else if(m_procedureID.equals("ERM-Quintuple-QSAR")) {   // 5 descriptors, 24 training set
								regressionStatusCode=calculateRegressionEquation(5, 5, 24, Method.ERM);                       
							} else if(m_procedureID.equals("ERM-Hextuple-QSAR")) {  // 6 descriptors, 29 training set
								regressionStatusCode=calculateRegressionEquation(6, 6, 29, Method.ERM);                       
							} else if(m_procedureID.equals("ERM-Heptuple-QSAR")) {  // 7 descriptors, 34 training
								regressionStatusCode=calculateRegressionEquation(7, 7, 34, Method.ERM);                       
							} else if(m_procedureID.equals("ERM-Octuple-QSAR")) { // 8 descriptors, 39 training
								regressionStatusCode=calculateRegressionEquation(8, 8, 39, Method.ERM);                       
							} else if(m_procedureID.equals("ERM-9tuple-QSAR")) {    	// 9  descriptors, 44 training
								regressionStatusCode=calculateRegressionEquation(9, 9, 44, Method.ERM);                       
							} else if(m_procedureID.equals("ERM-10tuple-QSAR")) {  	    // 10  descriptors, 49 training
								regressionStatusCode=calculateRegressionEquation(10, 10, 49, Method.ERM);                       
							} else if(m_procedureID.equals("ERM-11tuple-QSAR")) {  // 11  descriptors, 54 training
								regressionStatusCode=calculateRegressionEquation(11, 11, 54, Method.ERM);                       
							} else if(m_procedureID.equals("ERM-12tuple-QSAR")) {    	//12  descriptors, 59 training
								regressionStatusCode=calculateRegressionEquation(12, 12, 59, Method.ERM);                       
							} else if(m_procedureID.equals("ERM-13tuple-QSAR")) {   // 13  descriptors, 64 training
								regressionStatusCode=calculateRegressionEquation(13, 13, 64, Method.ERM);
							} else if(m_procedureID.equals("ERM-14tuple-QSAR")) {   // 14  descriptors, 69 training
								regressionStatusCode=calculateRegressionEquation(14, 14, 69, Method.ERM);
							} else if(m_procedureID.equals("ERM-15tuple-QSAR")) {  // 15  descriptors, 74 training
								regressionStatusCode=calculateRegressionEquation(15, 15, 74, Method.ERM);
							} else if(m_procedureID.equals("ERM-16tuple-QSAR")) { // 16 descriptors, 79 training
								regressionStatusCode=calculateRegressionEquation(16, 16, 79, Method.ERM);                       
							} else if(m_procedureID.equals("Genetic-Quadruple-QSAR")) { //Quadruple
								regressionStatusCode=calculateRegressionEquation(4, 4, 19, Method.GENETIC);
							} else if(m_procedureID.equals("Genetic-Quintuple-QSAR")) { 
								regressionStatusCode=calculateRegressionEquation(5, 5, 24, Method.GENETIC);
							} else if(m_procedureID.equals("Genetic-Hextuple-QSAR")) {
								regressionStatusCode=calculateRegressionEquation(6, 6, 29, Method.GENETIC);
							} else if(m_procedureID.equals("Genetic-Heptuple-QSAR")) {              
								regressionStatusCode=calculateRegressionEquation(7, 7, 34, Method.GENETIC);
							} else if(m_procedureID.equals("Genetic-Octtuple-QSAR")) { 
								regressionStatusCode=calculateRegressionEquation(8, 8, 39, Method.GENETIC);	   		
							} else if(m_procedureID.equals("Genetic-Octtuple-QSAR")) { 
								regressionStatusCode=calculateRegressionEquation(9, 9, 44, Method.GENETIC);	
							} else if(m_procedureID.equals("Genetic-10tuple-QSAR")) { 	// 10  descriptors, 49 training      	
								regressionStatusCode=calculateRegressionEquation(10, 10, 49, Method.GENETIC);	
							} else if(m_procedureID.equals("Genetic-11tuple-QSAR")) { 
								regressionStatusCode=calculateRegressionEquation(11, 11, 54, Method.GENETIC);	
							} else if(m_procedureID.equals("Genetic-12tuple-QSAR")) { //12  descriptors, 59 training
								regressionStatusCode=calculateRegressionEquation(12, 12, 59, Method.GENETIC);	
							} else if(m_procedureID.equals("Genetic-13tuple-QSAR")) { 
								regressionStatusCode=calculateRegressionEquation(13, 13, 64, Method.GENETIC);				             
							} else if(m_procedureID.equals("Genetic-14tuple-QSAR")) { 
								regressionStatusCode=calculateRegressionEquation(14, 14, 69, Method.GENETIC);
							} else if(m_procedureID.equals("Genetic-15tuple-QSAR")) { 
								regressionStatusCode=calculateRegressionEquation(15, 15, 74, Method.GENETIC);		    				
							} else if(m_procedureID.equals("Genetic-16tuple-QSAR")) {
								regressionStatusCode=calculateRegressionEquation(16, 16, 79, Method.GENETIC);
							}
							
							
							//finally, once the regression is evaluated, export the descriptors to CSV file
							File internalFolder = getInternalFolder();
							// The old model's CSV file is deleted whether or not the new
							// regression succeeded. The result of delete() is not checked.
							String prevCsvName = "model " + previousModelNumber + CACheFileType.CSV.getDotSuffix();
							File prevCsvFile = new File(internalFolder, prevCsvName);
							if (prevCsvFile.exists()) {
								prevCsvFile.delete(); // delete the old file from previous evaluation (if it exists at all)
							}						
							String csvName = "model " + m_modelNumber + CACheFileType.CSV.getDotSuffix();
							
							File csvFile = new File(internalFolder, csvName);												
							try {
								// A failed export only changes the message shown at the end. It
								// does not affect the regression status.
								exportCSV(csvFile, rawDescriptors);
								autoCsvMessage = ResourceManager.getMessage("QSAR_CSV_AUTOSAVE_OK", csvFile.toString());
							} catch (IOException ioe) {
								autoCsvFailedMessage = ResourceManager.getMessage("QSAR_CSV_AUTOSAVE_FAILED", ioe.getMessage());
							}
			        	}
			        } else regressionStatusCode=-1;      	
		        }
			}
			// Only the new-model path can produce a negative status, which resets the column.
			if (regressionStatusCode < 0) reset();
		}
					
		// From here on, every path that got past the early exits runs, including failed
		// regressions.
		m_isEvaluating = false;
		updateProgressMonitor(100);
		m_progMon = null;
		
		// Outliers are reported only after a successful evaluation with the header still selected.
		if (regressionStatusCode == 0 && isHeaderSelected()) {
			reportOutliers(footnoteOutliers(m_selectedRows));
			this.getDataModel().fireTableChanged();
		}	
		// give user info about CSV file autosave
		if (autoCsvFailedMessage != null) {
			JOptionPane.showMessageDialog(Workspace.getInstance().getMainFrame(), autoCsvFailedMessage, ResourceManager.getResource("QSAR_CSV_AUTOSAVE_TITLE"), JOptionPane.INFORMATION_MESSAGE);
		} else if (autoCsvMessage != null) {
			MessageDialog.showMessage(Workspace.getInstance().getMainFrame(), ResourceManager.getResource("QSAR_CSV_AUTOSAVE_TITLE"), autoCsvMessage, "DO_NOT_SHOW_DESCRIPTORS_AUTOSAVED", JOptionPane.INFORMATION_MESSAGE);
		}
		// Returns 0 even when regressionStatusCode is negative. Only the early exits return -1.
		return 0;		
	}	

	
}

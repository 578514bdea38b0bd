/*
 * Fills an ADMET worksheet with calculated properties as procedures report them; every listener
 * callback except propertiesCalculated ignores its event. Each result goes into the row found
 * through sampleLocations, keyed by the sample name plus the CSF dot suffix. The property columns
 * are created once, from the first located result's keys, so later results are expected to carry
 * the same keys.
 */
package com.welvitix.workspace.chemicalspreadsheet;

import com.commonplatform.plugin.CalculatedProperties;
import com.welvitix.CACheFileType;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.CACheProcedureListener;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.table.PropertyCell;
import com.welvitix.workspace.chemicalspreadsheet.table.PropertyColumn;
import com.welvitix.workspace.chemicalspreadsheet.workbook.PLWorksheet;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ADMETProcedureListener implements CACheProcedureListener {

	private static final Logger log = LogManager.getLogger(ADMETProcedureListener.class);
	
	private PLWorksheet admetWorksheet;
	
	private Map<String, Integer> sampleLocations;
	
	/**
	 * Maps each property name to its worksheet column; it stays null until the first located
	 * result creates the columns.
	 */
	private Map<String, Column> propertyColumns;
	
	public ADMETProcedureListener(PLWorksheet admetWorksheet, Map<String, Integer> sampleLocations) {
		this.admetWorksheet = admetWorksheet;
		this.sampleLocations = sampleLocations;
	}
	
	public void procedureSubmitted(CACheProcedure e) {
	}

	public void procedureCancelled(CACheProcedure e) {
	}

	public void procedureStarted(CACheProcedure e) {
	}

	public void updateChemicalSample(CACheProcedure e, String samplePath, boolean isFinal, boolean procedureFinished) {
	}

	public void statusChanged(CACheProcedure e) {
	}

	@Override
	public void handleOutput(String statusMessage) {
	}

	public void procedureFinished(CACheProcedure e) {
	}

	public void procedureFailed(CACheProcedure e, String errorMessage) {
	}

	public void procedureDetached(CACheProcedure e) {
	}

	public void outputFileDownloading(long totalBytesReceived, long totalBytes, String serverFileName, int totalFiles,
			long bytesReceivedForCurrentFile, long totalBytesForCurrentFile) {
	}

	public void updatedCoordinates(Map<Integer, double[]> coordinates) {
	}

	public void propertiesCalculated(CalculatedProperties calcProperties) {
		
		// A result for a sample that is not in the map is logged and dropped before any column is
		// created.
		Integer row = sampleLocations.get(calcProperties.getSampleName() + CACheFileType.CSF.getDotSuffix());
		if(row == null) {
			log.warn("Cannot locate sample " + calcProperties.getSampleName()); 
			return;
		}
		
		if(propertyColumns == null) {
			propertyColumns = new HashMap<String, Column>();
			// Columns are inserted at view positions 1, 2, and so on in key order, so with keys A
			// and B, A goes to position 1 and B to position 2. The table change event fires once,
			// after all the inserts.
			int viewIndex = 1;
			for(String propertyName : calcProperties.getPropertyKeys()) {
				PropertyColumn col = new PropertyColumn(admetWorksheet.getDataModel(), 
						admetWorksheet.getDataModel().getNextModelIndex(), "ChemicalSample", 
						propertyName, propertyName, "Extract from SDF", "Extract from SDF", false);
				admetWorksheet.getDataModel().insertColumn(col, viewIndex++);
				propertyColumns.put(propertyName, col);
			}
			admetWorksheet.fireTableChanged();
		}
		
		// A key that was absent from the first result has no column, so its value is logged and
		// skipped; every other value becomes a new cell in the sample's row.
		for(String propertyName : calcProperties.getPropertyKeys()){
			Column col = propertyColumns.get(propertyName);
			if(col == null) {
				log.warn("Cannot locate column " + calcProperties.getSampleName() + ". Property set changing between samples?!"); 
				continue;
			}
			PropertyCell cell = new PropertyCell(calcProperties.getValue(propertyName));
			col.setCellAt(cell, row);
		}
	}

}

/*
 * Writes the spreadsheet to a CSV file on a SwingWorker background thread while a progress monitor
 * shows how far it has got, then tells the user the outcome in a dialog. doInBackground first
 * builds one header row from the sample columns and then the main columns, leaving out
 * DefaultColumn and adding extra QSARColumn dependents. It then writes one record per row, up to
 * the last row with data, in that same column order. Progress values are published from the worker
 * thread and applied on the event thread by process. An IOException is kept in exc, and done reads
 * it to choose between the error and success messages.
 */
package com.welvitix.workspace.chemicalspreadsheet.workbook;

import com.welvitix.ResourceManager;
import com.welvitix.workspace.chemicalspreadsheet.table.Cell;
import com.welvitix.workspace.chemicalspreadsheet.table.Column;
import com.welvitix.workspace.chemicalspreadsheet.table.DataModel;
import com.welvitix.workspace.chemicalspreadsheet.table.DefaultColumn;
import com.welvitix.workspace.chemicalspreadsheet.table.QSARColumn;

import java.awt.Component;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingWorker;
import javax.swing.table.TableColumn;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Integer result is always null; the Integer chunks are progress percentages from 0 to 100.
 */
public class ExportCsvWorker extends SwingWorker<Integer, Integer> {
	
	private static final Logger log = LogManager.getLogger(ExportCsvWorker.class);	

	private File csvFile;
	
	private DataModel dataModel;
	
	private ProgressMonitor progressMonitor;
	
	/**
	 * Set only when writing the file throws an IOException; done uses it to choose the error
	 * dialog.
	 */
	private Exception exc;
	
	private Component parent;

	/**
	 * The monitor's 0 to 100 range matches the percentages published by doInBackground, and it
	 * pops up only if the export is still running after about 200 ms.
	 */
	public ExportCsvWorker(Component parent, File csvFile, DataModel dataModel) {
		this.csvFile = csvFile;
		this.dataModel = dataModel;
		this.parent = parent;
		
		// Create the progress monitor
		progressMonitor = new ProgressMonitor(parent, ResourceManager.getResource("WBEXPORTCSV"), null, 0, 100);
		progressMonitor.setMillisToPopup(200);
		progressMonitor.setMillisToDecideToPopup(200);
	}
	
	@Override
	protected Integer doInBackground() throws Exception {
		DataModel.CustomColumnModel mainColumnModel = (DataModel.CustomColumnModel) dataModel.getColumnModel();
		// The header and the row loop both use this trimmed model, so every record has the same
		// columns as the header.
		mainColumnModel = mainColumnModel.trimDefaultColumns();
		
		DataModel.CustomColumnModel sampleColumnModel = (DataModel.CustomColumnModel) dataModel.getSampleColumnModel();
	
		// Try-with-resources closes the printer and its FileWriter even when a write fails; the
		// EXCEL format sets the quoting and record separators.
		try(CSVPrinter csv = new CSVPrinter(new FileWriter(csvFile), CSVFormat.EXCEL);) {

			ArrayList<String> csvHeader = new ArrayList<String>();
			
			// Sample columns come first in both the header and every record.
			Enumeration<TableColumn> sampleColumns = sampleColumnModel.getColumns();
			while(sampleColumns.hasMoreElements()) {
				Column column = (Column) sampleColumns.nextElement();
				
				String columnName = column.getHeading(true);

				csvHeader.add(columnName);
			}

			Enumeration<TableColumn> mainColumns = mainColumnModel.getColumns();
			while (mainColumns.hasMoreElements()) {
				Column column = (Column) mainColumns.nextElement();
				
				String columnName = column.getHeading(true);
				// DefaultColumn gets no header cell, and the row loop skips it as well, so headers
				// and values stay aligned.
				if(!(column instanceof DefaultColumn)) {
					csvHeader.add(columnName);
				}
				
				if(column instanceof QSARColumn) {
					@SuppressWarnings("unchecked")
					List<Column> dependentColumns = ((QSARColumn) column).getDependents();
					// Starts at index 1, so the first dependent gets no column of its own; with 3
					// dependents, 2 extra columns are added. The row loop uses the same start
					// index so record width matches the header.
					for(int i = 1; i < dependentColumns.size(); i++) {
						
						columnName = dependentColumns.get(i).getHeading(true);
						csvHeader.add(columnName);
					}
				}
			}
			csv.printRecord(csvHeader);
			
			int n = dataModel.lastRowWithData();
			// Cancellation is checked before each row, so a cancel stops the export after the
			// current row and leaves the rows already written in the file.
			for (int i = 0; i <= n && !progressMonitor.isCanceled(); i++) {
				// With n = 3, row i = 0 gives floor(1/4*100) = 25 and i = 3 gives 100.
				int progress = (int) Math.floor((i + 1.0) / (n + 1.0) * 100.0);
				publish(new Integer[] { progress });
				
				ArrayList<String> csvRecord = new ArrayList<String>();
				sampleColumns = sampleColumnModel.getColumns();
				while(sampleColumns.hasMoreElements()) {
					Column column = (Column) sampleColumns.nextElement();
					
					Cell cell = column.getCellAt(i);
					// An empty string stands in for a missing cell so later values keep their
					// column position.
					csvRecord.add(cell != null ? cell.toString() : "");
				}
				
				mainColumns = mainColumnModel.getColumns();
				while (mainColumns.hasMoreElements()) {
	
					Column column = (Column) mainColumns.nextElement();
	
					if (column instanceof DefaultColumn)
						continue;
					
					addCell(csvRecord, column, i);

					
					if(column instanceof QSARColumn) {
						@SuppressWarnings("unchecked")
						List<Column> dependentColumns = ((QSARColumn) column).getDependents();
						for(int col = 1; col < dependentColumns.size(); col++) {
							addCell(csvRecord, dependentColumns.get(col), i);
						}
					}
				}
			
				csv.printRecord(csvRecord);
		    }
		}
		catch(IOException exc) {
			this.exc = exc;
			log.error("Error in processing",exc);
		}
		
		// Published even after a cancel or an IOException, so the monitor always reaches 100 and
		// closes.
		publish(new Integer[] { 100 });
		
		return null;
		
	}

	@Override
	protected void process(List<Integer> chunks) {
		for (Integer progress : chunks) {
			progressMonitor.setProgress((int) progress);
			setProgress((int) progress);
		}				
	}

	@Override
	protected void done() {
		if (!progressMonitor.isCanceled()) {
			if(exc != null) {
				JOptionPane.showMessageDialog(parent,
						ResourceManager.getMessage("WBEXPORTCSV_FAILED",exc.getLocalizedMessage()),
						ResourceManager.getResource("WBEXPORTCSV"),
						JOptionPane.ERROR_MESSAGE);
			}
			else {
				JOptionPane.showMessageDialog(parent,
						ResourceManager.getResource("WBEXPORTCSV_OK"),
						ResourceManager.getResource("WBEXPORTCSV"),
						JOptionPane.INFORMATION_MESSAGE);
			}
		} 
	}
	
	/**
	 * Uses the same empty-string rule for null cells as the sample columns.
	 */
	private void addCell(ArrayList<String> csvRecord, Column column, int cellIndex) {
		
		String value = "";
		Cell cell = column.getCellAt(cellIndex);
		if(cell != null) {
			value = cell.toString();	
		}
		csvRecord.add(value);
	}
}

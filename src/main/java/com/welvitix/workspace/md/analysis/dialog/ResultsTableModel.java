/*
 * Presents an AnalysisXYResult as a checkbox table. There is one row per key of the result's
 * y-label data, a "Name" column, and then one Boolean column per y-axis label, whose cell tells
 * whether that row's pair is selected for that dataset. Edits pass straight through to the
 * result's selection. A cell whose values are all NaN shows null and cannot be edited.
 */
package com.welvitix.workspace.md.analysis.dialog;

import com.welvitix.jfreeproxy.AnalysisXYResult;

import java.util.Map;

import javax.swing.table.AbstractTableModel;

public class ResultsTableModel extends AbstractTableModel {
	
	
	private static final long serialVersionUID = -7196822797239879784L;
	private String[] columnNames;
	private AnalysisXYResult result;
	
	
	public ResultsTableModel(AnalysisXYResult result)
	{
		super();
		this.result = result;
		// Column names are fixed here: column 0 is "Name" and column i+1 is y-axis label i.
		columnNames = new String[result.getYAxisLabels().size() + 1];
		columnNames[0] = "Name";
		for(int i = 0; i < result.getYAxisLabels().size(); i++) {
			columnNames[i + 1] = result.getYAxisLabels().get(i);
		}
	}
	
	public int getColumnCount() {
		return columnNames.length;
	}
	
	public String getColumnName(int column) {
		return columnNames[column];
	}
	
	public Class<?> getColumnClass(int columnIndex) {
		if (columnIndex == 0) {
			return String.class;
		}
		return Boolean.class;
	}
	
	public int getRowCount() {
		return result.getYLabelData().size();
	}
	
	/**
	 * Finds a row's key by walking the key set up to rowIndex, so row order is the map's iteration
	 * order; an index past the last key yields null.
	 */
	private String getPairLabelAt(int rowIndex) {
		Map<String, double[]> data = result.getYLabelData();
		int index = 0;
		for(String label : data.keySet()) {
			if (rowIndex == index++) {
				return label;
			}
		}
		return null;
	}

	
	public Object getValueAt(int rowIndex, int columnIndex) {
		String pairLabel = getPairLabelAt(rowIndex);
		if (columnIndex == 0) {
			return pairLabel;
		}
		String datasetLabel = result.getYAxisLabels().get(columnIndex - 1);
		double[] yValues = result.getYLabelData(datasetLabel).get(pairLabel);
		// A cell with no data shows as empty rather than as an unticked box.
		if (isNaN(yValues)) {
			return null;
		}
		return result.getSelection(datasetLabel).contains(pairLabel);
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			return false;
		}
		return !isEmptyData(rowIndex, columnIndex);
	}
	
	/**
	 * value == null means there is no data for the cell.
	 * 
	 * @param rowIndex the row index
	 * @param columnIndex the column index
	 * @return true if the cell is empty
	 */
	public boolean isEmptyData(int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			return false;
		}

		String pairLabel = getPairLabelAt(rowIndex);
		String datasetLabel = result.getYAxisLabels().get(columnIndex - 1);
		double[] yValues = result.getYLabelData(datasetLabel).get(pairLabel);
		return isNaN(yValues);
	}
	
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		assert(columnIndex != 0);
		String pairLabel = getPairLabelAt(rowIndex);
		String datasetLabel = result.getYAxisLabels().get(columnIndex - 1);
		boolean selected = (Boolean) aValue;
		if(selected)
		{
			result.select(pairLabel,datasetLabel,true);
		}else{
			result.select(pairLabel,datasetLabel,false);
		}
	}
	
	/**
	 * Sets the same state for every row in every dataset column, then repaints all rows.
	 */
	public void select(boolean state)
	{
		for(String yAxisLabel : result.getYAxisLabels()) {
			Map<String, double[]> data = result.getYLabelData();
			for(String label : data.keySet()) {
				result.select(label,yAxisLabel,state);
			}
		}
		fireTableRowsUpdated(0, getRowCount()-1);
	}
	
	/**
	 * True only when every value is NaN, and also for an empty array: {NaN, 2.0} has data, {NaN,
	 * NaN} does not.
	 */
	private boolean isNaN(double[] data) {
		boolean isNaN = true;
		for(int i = 0; i < data.length; i++) {
			isNaN &= Double.isNaN(data[i]);
		}
		return isNaN;
	}
}

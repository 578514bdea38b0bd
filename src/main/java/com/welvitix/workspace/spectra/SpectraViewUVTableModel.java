/*
 * A two-column, read-only table model for UV transitions: x positions converted by the window and
 * printed to one decimal place, next to each transition's label. The model is empty until update
 * copies one sample's data out of SpectraValuesUV.
 */
package com.welvitix.workspace.spectra;

import com.welvitix.PrintfFormat;

import javax.swing.table.AbstractTableModel;

public class SpectraViewUVTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	private SpectraViewWindow window;

    private double[] energyValues;
    private String[] transitionLabels;
    private PrintfFormat energyFormat = new PrintfFormat("%.1f");
    
    public SpectraViewUVTableModel(SpectraViewWindow window){
    	super();
    	this.window = window;
    }
    
    public void update(SpectraValuesUV values, int sampleIndex) {
		
		// The energies are cloned before conversion, so the shared SpectraValues arrays keep their
		// raw energies.
		energyValues = values.energyValuesGroup[sampleIndex].clone();
		for (int i=0; i<energyValues.length;i++) {
			energyValues[i] = window.convertX (energyValues[i]);
		}
		transitionLabels = values.transitionLabels[sampleIndex].clone();
    	
    }
    
 	@Override
	public int getRowCount() {
		// Before update is called, the table reports zero rows.
		return (energyValues != null ? energyValues.length : 0);
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public String getColumnName(int column) {
		if (column == 0) {
			return window.xAxisLegend();
		} else if (column == 1) {
			return "Main Transition";
		}
		return null;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			// For example, 312.46 is shown as "312.5".
			return energyFormat.sprintf(energyValues[rowIndex]);
		} else if (columnIndex == 1) {
			return transitionLabels[rowIndex];
		}
		return null;
	}
}

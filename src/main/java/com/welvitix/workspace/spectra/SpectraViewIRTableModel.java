/*
 * Read-only two-column table of one sample's spectrum, showing converted x values and y values
 * under headers taken from the window's axis legends. update copies the arrays from a
 * SpectraValues entry, so later changes to the source do not reach the table. Until update is
 * first called, the table has no rows.
 */
package com.welvitix.workspace.spectra;

import javax.swing.table.AbstractTableModel;

public class SpectraViewIRTableModel extends AbstractTableModel {
	
	private static final long serialVersionUID = 1L;
	
	private static final int ENERGY_INDEX = 0;
	private static final int TRANSITION_INDEX = 1;
	
	private SpectraViewWindow window;
	
	private double[] energyValues;
	private double[] transitionValues;
	
	private String[] columnNames;
	
	public SpectraViewIRTableModel(SpectraViewWindow window) {
		super();
		this.window = window;
		
		columnNames = new String[] {window.xAxisLegend(), window.yAxisLegend()};
	}

	public void update(SpectraValues values, int sampleIndex) {
      energyValues = values.energyValuesGroup[sampleIndex].clone ();
      // Each energy passes through the window's x conversion, so this column matches the plotted
      // axis.
      for(int i=0;i<energyValues.length;i++)
    	  energyValues[i]=window.convertX(energyValues[i]);
      transitionValues =  values.transitionValuesGroup[sampleIndex].clone ();
   	  // In percent mode each value y becomes 10^(2 - y/maxY). The largest value gives 10^1 = 10,
   	  // half of it gives about 31.6, and zero gives 10^2 = 100.
   	  if(window.convertToPercent()){
   	          // Starts below any finite value so the first element sets the maximum. With an empty
   	          // array both loops do nothing.
   	          double maxY=-Double.MAX_VALUE;
   	          for(int i=0; i<transitionValues.length;i++)
   	        	  maxY=Math.max(maxY, transitionValues[i]);
   	    		
   	    		for(int i=0; i<transitionValues.length;i++)
   	    		{
   	    			double tmp=(2.0-(1.0/maxY)*transitionValues[i]);
   	    			tmp=Math.pow(10.0, tmp);
   	  				transitionValues[i]=tmp;
   	    			
   	    		}
   	    		
   	            
   	   }
	}
	
	@Override
	public int getRowCount() {
		return energyValues == null ? 0 : energyValues.length;
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == ENERGY_INDEX) {
			// Values show one decimal place, so 1234.56 appears as 1234.6.
			return String.format("%.1f", energyValues[rowIndex]);
		} else if (columnIndex == TRANSITION_INDEX) {
			return String.format("%.1f", transitionValues[rowIndex]);
		}
		// Only columns 0 and 1 exist, matching getColumnCount.
		return null;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}
	
	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

}

/*
 * Table model that serves a fixed grid of four rows of strings under the headers no., rotation,
 * tx, ty and tz; the column count comes from the first row's length and the header names from
 * columnNames by index.
 */
package com.welvitix.workspace.phase.dialog;

import javax.swing.table.AbstractTableModel;

public class TableValues extends AbstractTableModel {
	public static final int NO = 0;
	public static final int ROTATION = 1;
	public static final int TX = 2;
	public static final int TY = 3;
	public static final int TZ = 4;
	
	public static final String[] columnNames = {"no.", "rotation", "tx", "ty", "tz"};

	public Object[][] values = {
		   {"1", "e", "1/1", "1/1", "1/1"},
		   {"2", "e", "1/1", "1/1", "1/1"},
		   {"3", "e", "1/1", "1/1", "1/1"},
		   {"4", "e", "1/1", "1/1", "1/1"},
		};
	
	@Override
	public int getColumnCount() {
		// Needs at least one row; an empty values array would throw ArrayIndexOutOfBoundsException
		// here.
		return values[0].length;
	}

	@Override
	public int getRowCount() {
		return values.length;
	}

	@Override
	public Object getValueAt(int row, int column) {
		return values[row][column];
	}
		
	
	@Override
	public String getColumnName(int column) {
		return geColumnName(column);
	}
	
	public String  geColumnName(int column) {
		return columnNames[column];
	}
	
}

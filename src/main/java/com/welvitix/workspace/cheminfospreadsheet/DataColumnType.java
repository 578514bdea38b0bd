/*
 * Names the three kinds of data column; getDataColumnClass returns String for each constant.
 */
package com.welvitix.workspace.cheminfospreadsheet;

public enum DataColumnType {
	REGULAR,
	TEST_TRAIN,
	CLASSIFIED;
	
	public Class<?> getDataColumnClass() {
		return String.class;
	}
}

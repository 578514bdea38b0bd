/*
 * Carries the cell involved in a table cell event and reports whether it is a SampleCell.
 */
package com.welvitix.workspace.chemicalspreadsheet.table;

public class PLTableCellEvent{
	private Cell m_Cell;
	
	public PLTableCellEvent (Cell cell){
		m_Cell = cell;
	}
	
	public Cell getSource(){
		return m_Cell;
	}
	
	public boolean isSampleCell(){
		return (m_Cell instanceof SampleCell);
	}
}

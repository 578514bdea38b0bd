/*
 * Callback for a table cell being double-clicked or selected.
 */
package com.welvitix.workspace.chemicalspreadsheet.table;

public interface PLTableCellListener {
	public void cellDoubleClicked(PLTableCellEvent ev);
	public void cellSelected(PLTableCellEvent ev);
}

package com.welvitix.workspace.chemicalspreadsheet.table;

import com.welvitix.workspace.md.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Tracks a spreadsheet selection made of whole rows, whole columns and single cells. For each
 * named header set it also tracks which row and column headers are deselected. A cell counts as
 * selected if any of the three sources covers it.
 */
public class CellSelectionModel {

	private static final String DEFAULT = ResourceManager.getString("DEFAULT_SELECTION_NAME");
	private HashSet<Integer> rows;
	private HashSet<Integer> cols;
	private HashSet<CellIndices> cells;
	private String selectedRowSet = DEFAULT;
	private String selectedColumnSet = DEFAULT;
	/**
	 * Keyed by header set name and valued with the deselected indices. Any index not in the set
	 * reads as selected, so a new set starts fully selected. The LinkedHashMap keeps names in
	 * insertion order for getRowSetNames and toElement.
	 */
	private HashMap<String,HashSet<Integer>> deselectedRowHeaders;
	private HashMap<String,HashSet<Integer>> deselectedColumnHeaders;
	
	/**
	 * Constructs a {@link CellSelectionModel} that has nothing selected.
	 */
	public CellSelectionModel() {
		deselectedRowHeaders = new LinkedHashMap<String,HashSet<Integer>>();
		// The current set name must always have an entry here, since the header lookups fetch it
		// without a null check.
		deselectedRowHeaders.put(DEFAULT, new HashSet<Integer>());
		deselectedColumnHeaders = new LinkedHashMap<String,HashSet<Integer>>();
		deselectedColumnHeaders.put(DEFAULT, new HashSet<Integer>());
		rows = new HashSet<Integer>();
		cols = new HashSet<Integer>();
		cells = new HashSet<CellIndices>();
	}
	
	/**
	 * Constructs a {@link CellSelectionModel} from a block of XML.
	 * @param data
	 */
	public CellSelectionModel(Element data) {
		this();
        // Each name read here needs a matching rowHeaders or columnHeaders element, or must equal
        // the default name, so that header lookups find an entry.
        selectedRowSet = data.attributeValue("selectedRowSet");
        selectedColumnSet = data.attributeValue("selectedColumnSet");
        Iterator rowIterator = data.elementIterator("rowHeaders");
        while (rowIterator.hasNext()) {
        	Element currentElem = (Element) rowIterator.next();
        	String setName = currentElem.attributeValue("setName");
        	String indicesString = currentElem.attributeValue("deselectedIndices");
        	HashSet<Integer> deselectedIndices = new HashSet<Integer>();
        	// The attribute is the comma-separated list written by toElement. An empty list splits
        	// into one empty piece, which is skipped. A non-numeric piece throws
        	// NumberFormatException.
        	for (String index : indicesString.split(",")) {
        		if (index.length() > 0) {
        			deselectedIndices.add(Integer.valueOf(index));
        		}
        	}
        	// A saved set with the default name replaces the empty one put in by the no-argument
        	// constructor and keeps its first position.
        	deselectedRowHeaders.put(setName,deselectedIndices);
        }
        Iterator columnIterator = data.elementIterator("columnHeaders");
        while (columnIterator.hasNext()) {
        	Element currentElem = (Element) columnIterator.next();
        	String setName = currentElem.attributeValue("setName");
        	String indicesString = currentElem.attributeValue("deselectedIndices");
        	HashSet<Integer> deselectedIndices = new HashSet<Integer>();
        	for (String index : indicesString.split(",")) {
        		if (index.length() > 0) {
        			deselectedIndices.add(Integer.valueOf(index));
        		}
        	}
        	deselectedColumnHeaders.put(setName, deselectedIndices);
        }
	}

	/**
	 * Adds the indicated row to the selection.
	 * @param index the index of the row to select
	 */
	public void addSelectedRow(int index) {
		rows.add(index);
	}

	/**
	 * Returns the list of the selected row indices.
	 * @return the list of selected rows
	 */
	public List<Integer> getSelectedRows() {
		// Returns a copy in hash order, not sorted; changing the list leaves the model alone.
		ArrayList<Integer> rowList = new ArrayList<Integer>();
		rowList.addAll(rows);
		return rowList;
	}

	/**
	 * Unselects (removes) the row having the given index.
	 * @param index the index of the row to remove from the selection
	 */
	public void removeSelectedRow(int index) {
		// rows is a set, so the int is boxed and removed by value, never by position.
		rows.remove(index);
	}

	/**
	 * Adds the indicated column to the selection.
	 * @param index the index of the column to select
	 */
	public void addSelectedColumn(int index) {
		cols.add(index);
	}

	/**
	 * Returns the list of the selected column indices.
	 * @return the list of selected columns
	 */
	public List<Integer> getSelectedColumns() {
		ArrayList<Integer> columnList = new ArrayList<Integer>();
		columnList.addAll(cols);
		return columnList;
	}

	/**
	 * Unselects (removes) the column having the given index.
	 * @param index the index of the column to remove from the selection
	 */
	public void removeSelectedColumn(int index) {
		cols.remove(index);
	}

	/**
	 * Adds an individual cell to the selection.
	 * @param row the row index of the cell to select
	 * @param col the column index of the cell to select
	 */
	public void addCell(int row, int col) {
		cells.add(new CellIndices(row,col));
	}
	
	/**
	 * Returns the individually selected cells, which are not part of a
	 * selected row or column.
	 * @return the unassociated collection of {@link CellIndices}
	 */
	public Iterable<CellIndices> getFreelySelectedCells() {
		// This is the backing set itself, so removing through its iterator changes the selection.
		return cells;
	}
	
	/**
	 * Removes an individual cell from selection.
	 * @param row the row index of the cell to deselect
	 * @param col the column index of the cell to deselect
	 */
	public void removeCell(int row, int col) {
		cells.remove(new CellIndices(row,col));
	}

	/**
	 * Removes all cells, column, and rows from the selection.
	 */
	public void clear() {
		cells.clear();
		rows.clear();
		cols.clear();
	}
	
	/**
	 * @param row 
	 * @param column
	 * @return true if the cell with the {@code row} and {@code column} indices
	 * is selected by any means
	 */
	public boolean isCellSelected(int row, int column) {
		return rows.contains(row) 
			|| cols.contains(column) 
			|| cells.contains(new CellIndices(row, column));
	}

	/**
	 * @param row The numeric row index to find the selection status of
	 * @return true if that row is mapped as selected in the current table
	 * header, false otherwise.
	 */
	public boolean isRowHeaderSelected(int row) {
		HashSet<Integer> set = deselectedRowHeaders.get(selectedRowSet);
		return !set.contains(row);
	}
	
	/**
	 * Sets the selection status of a row known to reside in the current table
	 * header.
	 * @param row The row to set the selection status for
	 * @param selected The new status to apply to the given row
	 */
	public void setRowHeaderSelected(int row, boolean selected) {
		HashSet<Integer> set = deselectedRowHeaders.get(selectedRowSet);
		if (selected) {
			set.remove(row);
		} else {
			set.add(row);
		}
	}
	
	/**
	 * Sets which set of row headers are currently in view.
	 * @param selectedRowSet The name to assign to the currently displayed row
	 * header
	 */
	public void setSelectedRowSet(String selectedRowSet) {
		// An entry is created on first use only, so returning to a set keeps its earlier
		// deselections.
		this.selectedRowSet = selectedRowSet;
		if (deselectedRowHeaders.get(selectedRowSet) == null) {
			deselectedRowHeaders.put(selectedRowSet, new HashSet<Integer>());
		}
	}
	
	/**
	 * @return The name assigned to the currently active row header
	 */
	public String getSelectedRowSet() {
		return selectedRowSet;
	}
	
	/**
	 * Determines if a particular column header is shown to the user as
	 * selected
	 * 
	 * @param col The numeric column index of the column to find the selection
	 * status for
	 * @return true if the column is mapped as selected, false otherwise
	 */
	public boolean isColumnHeaderSelected(int col) {
		HashSet<Integer> set = deselectedColumnHeaders.get(selectedColumnSet);
		return !set.contains(col);
	}
	
	/**
	 * Sets the selection status of a column known to reside in the current
	 * table header.
	 * 
	 * @param col The column to set the selection status for
	 * @param selected The new status to apply to the given column
	 */
	public void setColumnHeaderSelected(int col, boolean selected) {
		HashSet<Integer> set = deselectedColumnHeaders.get(selectedColumnSet);
		if (selected) {
			set.remove(col);
		} else {
			set.add(col);
		}
	}
	
	/**
	 * Sets which set of column headers are currently in view.
	 * @param selectedColumnSet The name to assign to the currently displayed
	 * column header
	 */
	public void setSelectedColumnSet(String selectedColumnSet) {
		this.selectedColumnSet = selectedColumnSet;
		if (deselectedColumnHeaders.get(selectedColumnSet) == null) {
			deselectedColumnHeaders.put(selectedColumnSet, new HashSet<Integer>());
		}
	}
	
	/**
	 * @return The name assigned to the currently active column header
	 */
	public String getSelectedColumnSet() {
		return selectedColumnSet;
	}
	
	/**
	 * @return true if anything inside the model is selected; false if nothing
	 * is selected
	 */
	public boolean isAnythingSelected() {
		// Header deselections do not count toward this.
		return rows.size() > 0 || cols.size() > 0 || cells.size() > 0;
	}
	
	/**
	 * @param rowCount The number of rows in the current table
	 * @return A list of indices representing rows that have some part of
	 * them selected, sorted in increasing order.
	 */
	public SortedSet<Integer> getRowsWithAnySelection(int rowCount) {
		TreeSet<Integer> rowsWithSelection = new TreeSet<Integer>();
		// Any selected column covers every row, so all rows from 0 to rowCount - 1 are returned
		// and the row and cell sets are not read. For example, cols {2} with rowCount 3 gives {0,
		// 1, 2}.
		if (cols.size() > 0) {
			for (int i = 0; i < rowCount; i++) {
				rowsWithSelection.add(i);
			}
		} else {
			rowsWithSelection.addAll(rows);
			for (CellIndices cell : cells) {
				rowsWithSelection.add(cell.getRow());
			}
		}
		return rowsWithSelection;
	}
	
	/**
	 * @param rowCount The number of rows the table currently has
	 * @param colCount The number of columns the table currently has
	 * @return SortedMap of selected cells, keyed on column, valued with sorted arrays of selected rows
	 */
	public SortedMap<Integer, int[]> getSelection(int rowCount, int colCount) {
		// Builds the union of all three sources. Overlaps collapse in the TreeSets, and columns
		// with nothing selected get no key. Example: cols {1}, rows {0}, cell (1,2), rowCount 2
		// and colCount 3 give {0=[0], 1=[0,1], 2=[0,1]}.
		SortedMap<Integer, SortedSet<Integer>> selection = new TreeMap<Integer, SortedSet<Integer>>();
	
		// Build a basic table from the incoming data
		for (Integer col : this.cols) {
			for (int i = 0; i < rowCount; i++) {
				insertSelection(selection, i, col);
			}
		}
		for (Integer row : this.rows) {
			for (int i = 0; i < colCount; i++) {
				insertSelection(selection, row, i);
			}
		}
		for (CellIndices cell : cells) {
			insertSelection(selection, cell.getRow(), cell.getColumn());
		}
		
		// Convert the table to the desired format
		SortedMap<Integer, int[]> converted = new TreeMap<Integer, int[]>();
		for (Integer colIndex : selection.keySet()) {
			SortedSet<Integer> rowSet = selection.get(colIndex);
			int[] rowTable = new int[rowSet.size()];
			int index = 0;
			for (Integer row : rowSet) {
				rowTable[index++] = row;
			}
			converted.put(colIndex, rowTable);
		}
		return converted;
	}
	
	/**
	 * @return An array of the names of each row set
	 */
	public String[] getRowSetNames() {
		return deselectedRowHeaders.keySet().toArray(new String[deselectedRowHeaders.size()]);
	}
	
	/**
	 * @return An array of the names of each column set
	 */
	public String[] getColumnSetNames() {
		return deselectedColumnHeaders.keySet().toArray(new String[deselectedColumnHeaders.size()]);
	}
	
	@Override
	public String toString() {
		String result = "Rows: ";
		for (Integer row : rows) {
			result += row + " ";
		}
		result += " Columns: ";
		for (Integer col : cols) {
			result += col + " ";
		}
		result += " Cells: ";
		for (CellIndices cell : cells) {
			result += cell + " ";
		}
		return result;
	}
	
	public Element toElement() {
        // Mirrors the XML constructor, so element and attribute names must match it. Only the set
        // names and header deselections are written; row, column and cell selections are not.
        Element result = DocumentHelper.createElement("selection");
        result.addAttribute("selectedRowSet", selectedRowSet);
        result.addAttribute("selectedColumnSet", selectedColumnSet);
        
        // Write the row headers
        for (String rowSelectionName : deselectedRowHeaders.keySet()) {
        	// Joined with commas in hash order, with no trailing comma. An empty set writes "",
        	// which the reader skips.
        	String deselectedHeaders = "";
        	for (Integer rowIndex : deselectedRowHeaders.get(rowSelectionName)) {
        		if (deselectedHeaders.length() > 0) {
        			deselectedHeaders += ",";
        		}
        		deselectedHeaders += rowIndex.toString();
        	}
        	Element rowElement = DocumentHelper.createElement("rowHeaders");
        	rowElement.addAttribute("setName", rowSelectionName);
        	rowElement.addAttribute("deselectedIndices", deselectedHeaders);
        	result.add(rowElement);
        }
        
        // Write the column headers
        for (String columnSelectionName : deselectedColumnHeaders.keySet()) {
        	String deselectedHeaders = "";
        	for (Integer columnIndex : deselectedColumnHeaders.get(columnSelectionName)) {
        		if (deselectedHeaders.length() > 0) {
        			deselectedHeaders += ",";
        		}
        		deselectedHeaders += columnIndex.toString();
        	}
        	Element columnElement = DocumentHelper.createElement("columnHeaders");
        	columnElement.addAttribute("setName", columnSelectionName);
        	columnElement.addAttribute("deselectedIndices", deselectedHeaders);
        	result.add(columnElement);
        }
        return result;
	}
	
	private void insertSelection(SortedMap<Integer,SortedSet<Integer>> selection, Integer row, Integer col) {
		SortedSet<Integer> column = selection.get(col);
		if (column == null) {
			column = new TreeSet<Integer>();
			selection.put(col, column);
		}
		column.add(row);
	}

	/**
	 * Moves the selection of column fromColumn to toColumn; whatever was selected in toColumn is
	 * dropped.
	 */
	public void moveSelection(int fromColumn, int toColumn) {
		// The destination is cleared first so that afterwards it is selected exactly when the
		// source column was.
		cols.remove(toColumn);
		if (cols.contains(fromColumn)) {
			cols.add(toColumn);
		}
		cols.remove(fromColumn);
		
		// Delete anything in the column into which the selection is being relocated
		Iterator<CellIndices> cellIter = cells.iterator();
		while (cellIter.hasNext()) {
			CellIndices cell = cellIter.next();
			if (cell.getColumn() == toColumn) {
				cellIter.remove();
			}
		}
		
		// Copy cells from the originating column into the destination column
		HashSet<CellIndices> justCopied = new HashSet<CellIndices>();
		Iterator<CellIndices> cellIter1 = cells.iterator();
		while (cellIter1.hasNext()) {
			CellIndices cell = cellIter1.next();
			if (cell.getColumn() == fromColumn) {
				justCopied.add(new CellIndices(cell.getRow(),toColumn));
				cellIter1.remove();
			}
		}
		
		// Add the moved cells back into the selection
		cells.addAll(justCopied);
	}
}

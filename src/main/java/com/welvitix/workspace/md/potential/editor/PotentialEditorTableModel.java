/*
 * A table model over a function's entries, with one row per entry plus blank rows held as null.
 * Column 0 numbers the rows. Each point then has three columns cut from one atom string, followed
 * by one column per bond and one per parameter. The first edit of a blank row creates an entry,
 * and an edit to an atom column rebuilds the whole atom string from its three parts. Edits,
 * deletions and insertions set a modified flag that only setModified clears, and getEntries
 * returns the non-blank rows for saving.
 */
package com.welvitix.workspace.md.potential.editor;

import com.welvitix.PrintfFormat;
import com.welvitix.Util;
import com.welvitix.workspace.md.LibraryFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class PotentialEditorTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Parameters are displayed with eight significant digits; this formatter is shared by all
	 * instances.
	 */
	public static final PrintfFormat PARAM_FMT = new PrintfFormat("%.8g");
	
	private LibraryFunction function;
	/**
	 * Null elements are blank rows; rows are inserted and removed by index.
	 */
	private LinkedList<LibraryFunction.Entry> entries;
	private boolean isModified;
	
	public PotentialEditorTableModel(LibraryFunction function) {
		this.function = function;
		entries = new LinkedList<LibraryFunction.Entry>();
		for(int i = 0; i < function.getEntryCount(); i++) {
			entries.add(function.getEntry(i));
		}
		// Pads with at least 10 blank rows and to at least 30 rows in total: 5 entries get 25
		// blanks, and 40 entries get 10.
		int blankEntriesCount = Math.max(entries.size() + 10, 30) - entries.size();
		for(int i = 0; i < blankEntriesCount; i++) {
			entries.add(null);
		}
	}
	
	@Override
	public int getRowCount() {
		return entries.size();
	}

	@Override
	public int getColumnCount() {
		return 3 * function.getPointsCount() +
				function.getBondsCount() +
				function.getParametersCount() + 1;
	}
	
	@Override
	public String getColumnName(int columnIndex) {
		// Only the first column of each atom triple carries a name, so column 4 is 'Atom 2'. The
		// other two columns of the triple return null.
		if(isAtomColumn(columnIndex) && (columnIndex - 1) % 3 == 0) {
			int atomIndex = (columnIndex - 1) / 3;
			return "Atom " + (atomIndex + 1);
		} else if(isBondColumn(columnIndex)) {
			int bondIndex = columnIndex - 1 - 3 * function.getPointsCount();
			// Bond names use 1-based atom numbers, so a bond between atoms 0 and 1 reads 'Bond
			// 1-2'.
			return "Bond " + (function.getBondedAtom(bondIndex, 0) + 1) + "-" + (function.getBondedAtom(bondIndex, 1) + 1);
		} else if(isParamColumn(columnIndex)) {
			int paramIndex = columnIndex - 1 - 3 * function.getPointsCount() - function.getBondsCount();
			return function.getParameterNames()[paramIndex];
		}
		return null;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if(columnIndex == 0) {
			// Row numbers are 1-based and are shown even on blank rows.
			return rowIndex + 1;
		}

		LibraryFunction.Entry entry = entries.get(rowIndex);
		if(entry == null) {
			return null;
		}
		if(isAtomColumn(columnIndex)) {
			int atomIndex = (columnIndex - 1) / 3;
			return getAtomValue(columnIndex, entry.getAtomString(atomIndex));
		} else if(isBondColumn(columnIndex)) {
			int bondIndex = columnIndex - 1 - 3 * function.getPointsCount();
			return entry.getBondString(bondIndex);
		} else if(isParamColumn(columnIndex)) {
			int paramIndex = columnIndex - 1 - 3 * function.getPointsCount() - function.getBondsCount();
			return PARAM_FMT.sprintf(entry.getParameter(paramIndex));
		}
		
		return null;
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if(isAtomColumn(columnIndex)) {
			int atomValueIndex = (columnIndex - 1) % 3;
			// A sub-index can be edited only once the index column beside it has a value.
			if(atomValueIndex == 2) { // subIndex
				return (getValueAt(rowIndex, columnIndex - 1) != null);
			}
			return true;
		} else if(isBondColumn(columnIndex)) {
			return true;
		} else if(isParamColumn(columnIndex)) {
			return true;
		}
		return false;
	}
	
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		LibraryFunction.Entry entry = entries.get(rowIndex);
		boolean newEntry = false;
		if(entry == null) {
			// The first edit on a blank row creates an entry in its place.
			entry = function.new Entry();
			entries.set(rowIndex, entry);
			newEntry = true;
		}
		
		if(isAtomColumn(columnIndex)) {
			int atomIndex = (columnIndex - 1) / 3;
			entry.setAtomString(atomIndex, getAtomString(rowIndex, columnIndex, (String)aValue));
			int valueIndex = (columnIndex - 1) % 3;
			// Changing the type can drop the index and sub-index (a '*' type keeps neither), so
			// both neighbouring cells repaint. Changing the index can drop the sub-index, so that
			// cell repaints.
			if(valueIndex == 0) { // type
				fireTableCellUpdated(rowIndex, columnIndex + 1);
				fireTableCellUpdated(rowIndex, columnIndex + 2);
			}
			if(valueIndex == 1) { // index
				fireTableCellUpdated(rowIndex, columnIndex + 1);
			}
		} else if(isBondColumn(columnIndex)) {
			int bondIndex = columnIndex - 1 - 3 * function.getPointsCount();
			entry.setBondString(bondIndex, (String)aValue);
		} else if(isParamColumn(columnIndex)) {
			int paramIndex = columnIndex - 1 - 3 * function.getPointsCount() - function.getBondsCount();
			try {
				double value = Util.parseDouble((String)aValue);
				entry.setParameter(paramIndex, value);
			} catch(NumberFormatException ignored) {
				// Unparsable parameter text leaves the value unchanged, returns a just-created row
				// to blank, and does not mark the model modified.
				if(newEntry) {
					entries.set(rowIndex, null);
				}
				return;
			}
		}

		// A new entry may now yield values in every column, so all cells of the row repaint.
		if(newEntry) {
			for(int i = 1; i < getColumnCount(); i++) {
				fireTableCellUpdated(rowIndex, i);
			}
		}

		isModified = true;
	}
	
	public void deleteRows(int[] rowIndices) {
		// Sorts the caller's array in place, then removes rows from the highest index down so the
		// lower indices stay valid: {5,2} removes row 5, then row 2.
		Arrays.sort(rowIndices);
		for(int i = rowIndices.length - 1; i >= 0; i--) {
			entries.remove(rowIndices[i]);
			fireTableRowsDeleted(rowIndices[i], rowIndices[i]);
		}
		isModified = true;
	}
	
	/**
	 * Adds one blank row just after the highest given index, so {3,1} inserts at row 4. The array
	 * must not be empty.
	 */
	public void insertRow(int[] rowIndices) {
		Arrays.sort(rowIndices);
		int insertAt = rowIndices[rowIndices.length - 1] + 1;
		entries.add(insertAt, null);
		fireTableRowsInserted(insertAt, insertAt);
		isModified = true;
	}
	
	public void setModified(boolean modified) {
		isModified = modified;
	}
	
	public boolean isModified() {
		return isModified;
	}
	
	public List<LibraryFunction.Entry> getEntries() {
		// Blank rows are dropped and order is kept, so gaps between entries disappear on save.
		ArrayList<LibraryFunction.Entry> nonBlankEntries = new ArrayList<LibraryFunction.Entry>(entries.size());
		for(LibraryFunction.Entry entry: entries) {
			if(entry != null) {
				nonBlankEntries.add(entry);
			}
		}
		return nonBlankEntries;
	}
	
	/**
	 * Atom string layout: characters 0-1 hold the type (a one-letter type is padded with a space),
	 * character 2 the index, and character 3 the sub-index. 'Na31' gives 'Na', '3' and '1'; 'C 3'
	 * gives 'C', '3' and no sub-index.
	 */
	private String getAtomValue(int columnIndex, String atomString) {
		int valueIndex = (columnIndex - 1) % 3;
		if(valueIndex == 0) { // type
			if(atomString.length() <= 2) {
				return atomString;
			} else {
				return atomString.substring(0, 2).trim();
			}
		} else if(valueIndex == 1) { // index
			if(atomString.length() > 2) {
				return atomString.substring(2, 3);
			} else {
				return null;
			}
		} else { // subIndex
			if(atomString.length() > 3) {
				return atomString.substring(3, 4);
			} else {
				return null;
			}
		}
	}
	
	/**
	 * Rebuilds the full atom string after one part changes, reading the other two parts from the
	 * table. A later part is kept only if the earlier ones are present: type 'C' with index '3'
	 * and sub-index '2' gives 'C 32', while an empty index drops the sub-index.
	 */
	private String getAtomString(int rowIndex, int columnIndex, String value) {
		if(value != null) {
			value = value.trim();
		}
		String result = "";
		
		int valueIndex = (columnIndex - 1) % 3;
		if(valueIndex == 0) {
			result += value;
			String moreData = (String)getValueAt(rowIndex, columnIndex + 1);
			// A '*' type stands alone, without index or sub-index.
			if((!value.equals("*")) && (moreData != null) && (moreData.length() > 0)) {
				if(result.length() < 2) {
					result += " ";
				}
				result += moreData;
				moreData = (String)getValueAt(rowIndex, columnIndex + 2);
				if((moreData != null) && (moreData.length() > 0)) {
					result += moreData;
				}
			}
		} else if(valueIndex == 1) {
			result += getValueAt(rowIndex, columnIndex - 1);
			if((value != null) && (value.length() > 0)) {
				if(result.length() < 2) {
					result += " ";
				}
				result += value;
				String moreData = (String)getValueAt(rowIndex, columnIndex + 1);
				if((moreData != null) && (moreData.length() > 0)) {
					result += moreData;
				}
			}
		} else {
			result += getValueAt(rowIndex, columnIndex - 2);
			String moreData = (String)getValueAt(rowIndex, columnIndex - 1);
			if((moreData != null) && (moreData.length() > 0)) {
				if(result.length() < 2) {
					result += " ";
				}
				result += moreData;
				if((value != null) && (value.length() > 0)) {
					result += value;
				}
			}
		}
		
		return result;
	}

	private boolean isAtomColumn(int columnIndex) {
		// Integer division makes this true exactly for columns 1 to 3 × points; with 2 points,
		// that is columns 1 to 6.
		return columnIndex >= 1 && ((columnIndex - 1) / 3 / function.getPointsCount()) < 1;
	}
	
	private boolean isBondColumn(int columnIndex) {
		int firstBondColumn = 1 + 3 * function.getPointsCount();
		int lastBondColumn = firstBondColumn + function.getBondsCount() - 1;
		return (columnIndex >= firstBondColumn) && (columnIndex <= lastBondColumn); 
	}
	
	private boolean isParamColumn(int columnIndex) {
		int firstParamColumn = 1 + 3 * function.getPointsCount() + function.getBondsCount();
		int lastParamColumn = firstParamColumn + function.getParametersCount() - 1;
		return (columnIndex >= firstParamColumn) && (columnIndex <= lastParamColumn); 
	}

}

package com.welvitix.workspace.chemicalspreadsheet.table;

/**
 * The (row, column) address of one freely selected cell of the chemical spreadsheet; a value
 * class usable as a set element.
 */
public class CellIndices {

	private final int m_row;
	private final int m_column;

	/**
	 * @param row the view row
	 * @param column the view column
	 */
	public CellIndices(int row, int column) {
		m_row = row;
		m_column = column;
	}

	/** @return the view row */
	public int getRow() {
		return m_row;
	}

	/** @return the view column */
	public int getColumn() {
		return m_column;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof CellIndices)) {
			return false;
		}
		CellIndices other = (CellIndices) o;
		return m_row == other.m_row && m_column == other.m_column;
	}

	@Override
	public int hashCode() {
		return 31 * m_row + m_column;
	}

	@Override
	public String toString() {
		return "(" + m_row + ", " + m_column + ")";
	}
}

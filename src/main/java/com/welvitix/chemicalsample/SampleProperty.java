package com.welvitix.chemicalsample;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * A typed column of a {@link SamplePart}: one value (or a fixed number of values, "dims") per row.
 * A row without a value is invalid. Values are addressed by row index or by the row's
 * {@link PartRef}. The text form ({@link #getAsString(int)}) is lossless and is read back by
 * {@link #put(PartRef, String)}, so parts can be written and read generically.
 */
public abstract class SampleProperty {

	/** The part owning the column. */
	protected SamplePart m_part;
	/** The column definition. */
	protected SamplePropertyHeader m_header;
	/** One value per row; null marks an invalid value. */
	protected final List<Object> m_values = new ArrayList<>();
	private int m_displayDigits;

	/**
	 * @param header the column definition
	 * @param part the owning part (may be null until added)
	 */
	protected SampleProperty(SamplePropertyHeader header, SamplePart part) {
		m_header = header;
		m_part = part;
		m_displayDigits = header.getDigitsAfterDecimal();
	}

	/** @return the owning part */
	public SamplePart getSamplePart() {
		return m_part;
	}

	void setSamplePart(SamplePart part) {
		m_part = part;
	}

	/** @return the column definition */
	public SamplePropertyHeader getHeader() {
		return m_header;
	}

	/** @return the column name */
	public String getName() {
		return m_header.getName();
	}

	/** @return the units name */
	public String getUnits() {
		return m_header.getUnits();
	}

	/** @return the data type */
	public DataType getDataType() {
		return m_header.getDataType();
	}

	/** @return values per row */
	public int getNumberOfColumns() {
		return m_header.getDims();
	}

	/** @return true for a column the program maintains */
	public boolean isSystemProperty() {
		return m_header.isSystemProperty();
	}

	/** @param digits display digits after the decimal point */
	public void setDisplayDigits(int digits) {
		m_displayDigits = digits;
	}

	/** @return display digits after the decimal point */
	public int getDisplayDigits() {
		return m_displayDigits;
	}

	/** @return the selection (dflag) column of the owning part */
	public DFlagProperty getSelectionProperty() {
		return m_part == null ? null : m_part.getDFlagProperty();
	}

	/** @return number of rows */
	public int size() {
		return m_values.size();
	}

	/** Adds an empty row at the end. */
	void addRow() {
		m_values.add(null);
	}

	/** @param row a row to remove */
	void removeRow(int row) {
		m_values.remove(row);
	}

	/** @param rows rows to remove at once (a set of row indexes) */
	void removeRows(java.util.BitSet rows) {
		List<Object> kept = new ArrayList<>(m_values.size());
		for (int r = 0; r < m_values.size(); r++) {
			if (!rows.get(r)) {
				kept.add(m_values.get(r));
			}
		}
		m_values.clear();
		m_values.addAll(kept);
	}

	/** Removes every row. */
	void clearRows() {
		m_values.clear();
	}

	/** Makes the column as long as the part. */
	void ensureSize(int size) {
		while (m_values.size() < size) {
			m_values.add(null);
		}
	}

	/**
	 * @param row row index
	 * @return row index of a reference, -1 when not in the part
	 */
	protected int index(PartRef ref) {
		return m_part == null || ref == null ? -1 : m_part.IDtoIndex(ref);
	}

	/** @param row a row @return true when the row has a value */
	public boolean isValid(int row) {
		return row >= 0 && row < m_values.size() && m_values.get(row) != null;
	}

	/** @param ref a row @return true when the row has a value */
	public boolean isValid(PartRef ref) {
		return isValid(index(ref));
	}

	/** @param ref a row whose value is removed */
	public void invalidate(PartRef ref) {
		invalidate(index(ref));
	}

	/** @param row a row whose value is removed */
	public void invalidate(int row) {
		if (row >= 0 && row < m_values.size()) {
			m_values.set(row, null);
		}
	}

	/** @return the number of rows having a value */
	public int countValid() {
		int n = 0;
		for (Object o : m_values) {
			if (o != null) {
				n++;
			}
		}
		return n;
	}

	/** @param row a row @return the stored raw value (null when invalid) */
	protected Object raw(int row) {
		return row >= 0 && row < m_values.size() ? m_values.get(row) : null;
	}

	/**
	 * @param row a row
	 * @return its value with name and units (a String-, Integer-, Hex- or plain DataWithUnits),
	 *         null when invalid
	 */
	public DataWithUnits get(int row) {
		String text = getAsString(row);
		if (text == null) {
			return null;
		}
		return DataWithUnits.forProperty(this, text);
	}

	/** @param ref a row @return its value with name and units, null when invalid */
	public DataWithUnits get(PartRef ref) {
		return get(index(ref));
	}

	/** Sets the raw value of a row (growing the column when needed). */
	protected void setRaw(int row, Object value) {
		if (row < 0) {
			return;
		}
		ensureSize(row + 1);
		m_values.set(row, value);
	}

	/** @return a copy of a stored value (arrays are copied) */
	protected Object copyValue(Object value) {
		if (value instanceof double[]) {
			return ((double[]) value).clone();
		}
		if (value instanceof int[]) {
			return ((int[]) value).clone();
		}
		return value;
	}

	/** Copies the value of a row from another column of the same type. */
	void copyValueFrom(SampleProperty other, int fromRow, int toRow) {
		setRaw(toRow, copyValue(other.raw(fromRow)));
	}

	/**
	 * @param row a row
	 * @return the lossless text form of its value, or null when invalid
	 */
	public abstract String getAsString(int row);

	/** @param ref a row @return the text form of its value, or null */
	public String getAsString(PartRef ref) {
		return getAsString(index(ref));
	}

	/**
	 * Sets a row's value from its text form.
	 * @param row the row
	 * @param text the text; null or empty invalidates the value
	 */
	public abstract void put(int row, String text);

	/** @param ref a row @param text the text form of the value */
	public void put(PartRef ref, String text) {
		put(index(ref), text);
	}

	/** @param row a row @param value a number to store */
	public void put(int row, double value) {
		put(row, formatDouble(value));
	}

	/** @param ref a row @param value a number to store */
	public void put(PartRef ref, double value) {
		put(index(ref), value);
	}

	/** @param row a row @param value a value (number, text or name) */
	public void put(int row, Object value) {
		if (value == null) {
			invalidate(row);
		} else if (value instanceof Number) {
			put(row, ((Number) value).doubleValue());
		} else {
			put(row, value.toString());
		}
	}

	/** @param ref a row @param value a value (number, text or name) */
	public void put(PartRef ref, Object value) {
		put(index(ref), value);
	}

	/** @return text of a number, integral numbers without fraction */
	protected static String formatDouble(double value) {
		if (value == Math.rint(value) && Math.abs(value) < 1e15) {
			return Long.toString((long) value);
		}
		return Double.toString(value);
	}

	/**
	 * Flags rows whose value passes a test. With inSelection, only rows already carrying the
	 * flag are searched, and the flag is cleared from those that fail.
	 * @param match test of a row index
	 * @param flag the flag to set
	 * @param inSelection search only among rows already flagged
	 */
	protected void selectRows(IntPredicate match, SelFlag flag, boolean inSelection) {
		DFlagProperty dflag = getSelectionProperty();
		if (dflag == null) {
			return;
		}
		for (int row = 0; row < size(); row++) {
			boolean ok = isValid(row) && match.test(row);
			if (inSelection) {
				if (dflag.flagIsSet(row, flag) && !ok) {
					dflag.clearSelectionFlag(row, flag);
				}
			} else if (ok) {
				dflag.setSelectionFlag(row, flag);
			}
		}
		dflag.syncSelectionModel();
	}

	/**
	 * Flags rows whose (first) integer value equals a value (used for flag columns).
	 * @param value the value
	 * @param flag the flag to set
	 * @param inSelection search only among flagged rows
	 */
	public void selectByPropertyEquals(Integer value, SelFlag flag, boolean inSelection) {
		if (value == null) {
			return;
		}
		selectRows(r -> {
			String s = getAsString(r);
			try {
				return s != null && (long) Double.parseDouble(s.split(" ")[0]) == value.longValue();
			} catch (NumberFormatException e) {
				return false;
			}
		}, flag, inSelection);
	}

	@Override
	public String toString() {
		return getName();
	}
}

package com.welvitix.chemicalsample;

import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * A floating point column: each row holds {@link #getNumberOfColumns()} doubles. Values may be
 * locked per row (locks of geometry label values).
 */
public class DoubleProperty extends SampleProperty {

	private final java.util.BitSet m_locked = new java.util.BitSet();

	/**
	 * @param header the column definition
	 * @param part the owning part
	 */
	public DoubleProperty(SamplePropertyHeader header, SamplePart part) {
		super(header, part);
	}

	/** @param row a row @return its values, or null when invalid */
	public double[] getAsDoubles(int row) {
		Object v = raw(row);
		return v == null ? null : ((double[]) v).clone();
	}

	/** @param ref a row @return its values, or null */
	public double[] getAsDoubles(PartRef ref) {
		return getAsDoubles(index(ref));
	}

	/**
	 * @param row a row
	 * @return its value, the length of a vector (as of a transition dipole) in a column of three
	 *         values, or null when invalid
	 */
	public Double getAsDouble(int row) {
		Object v = raw(row);
		return v == null ? null : getNumberOfColumns() == 3 ? Cmu.aMagnitude((double[]) v) : ((double[]) v)[0];
	}

	/** @param ref a row @return its value as {@link #getAsDouble(int)} gives it, or null */
	public Double getAsDouble(PartRef ref) {
		return getAsDouble(index(ref));
	}

	/** @param row a row @return its value as {@link #getAsDouble(int)} gives it, NaN when invalid */
	public double getAsDoubleValue(int row) {
		Double d = getAsDouble(row);
		return d == null ? Double.NaN : d;
	}

	/**
	 * Values of a row in its stored units, exactly count of them.
	 * @param ref a row
	 * @param count how many values are wanted
	 * @return the values; an empty array when the row has fewer
	 */
	public double[] getAsDoublesInUnits(PartRef ref, int count) {
		double[] v = getAsDoubles(ref);
		if (v == null || v.length < count) {
			return new double[0];
		}
		return java.util.Arrays.copyOf(v, count);
	}

	/** @param ref a row @param value its (first) value */
	public void set(PartRef ref, double value) {
		set(index(ref), value);
	}

	/** @param ref a row @param value its (first) value; null invalidates */
	public void set(PartRef ref, Double value) {
		if (value == null) {
			invalidate(ref);
		} else {
			set(index(ref), value.doubleValue());
		}
	}

	/** @param ref a row @param values its values */
	public void set(PartRef ref, double[] values) {
		setDoubleValue(index(ref), values);
	}

	/** @param row a row @param value its (first) value */
	public void set(int row, double value) {
		if (row < 0) {
			return;
		}
		double[] v = (double[]) raw(row);
		if (v == null) {
			v = new double[getNumberOfColumns()];
		}
		v[0] = value;
		setRaw(row, v);
	}

	/** @param row a row @param values its values (copied) */
	public void setDoubleValue(int row, double[] values) {
		if (values == null) {
			invalidate(row);
			return;
		}
		double[] v = new double[Math.max(getNumberOfColumns(), values.length)];
		System.arraycopy(values, 0, v, 0, values.length);
		setRaw(row, v);
	}

	/**
	 * Sets one value of a row from text.
	 * @param row the row
	 * @param column index of the value in the row
	 * @param text the number
	 */
	public void put(int row, int column, String text) {
		if (row < 0 || text == null || text.trim().isEmpty()) {
			return;
		}
		double[] v = (double[]) raw(row);
		if (v == null) {
			v = new double[getNumberOfColumns()];
		}
		if (column >= v.length) {
			v = java.util.Arrays.copyOf(v, column + 1);
		}
		v[column] = Double.parseDouble(text.trim());
		setRaw(row, v);
	}

	@Override
	public void put(int row, double value) {
		set(row, value);
	}

	@Override
	public void put(int row, String text) {
		if (row < 0) {
			return;
		}
		if (text == null || text.trim().isEmpty()) {
			invalidate(row);
			return;
		}
		String[] f = text.trim().split("[\\s,]+");
		double[] v = new double[Math.max(getNumberOfColumns(), f.length)];
		for (int i = 0; i < f.length; i++) {
			v[i] = Double.parseDouble(f[i]);
		}
		setRaw(row, v);
	}

	@Override
	public String getAsString(int row) {
		double[] v = (double[]) raw(row);
		if (v == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < v.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(formatDouble(v[i]));
		}
		return sb.toString();
	}

	/** @param row a row @return true when its value is locked */
	public boolean isLocked(int row) {
		return m_locked.get(Math.max(0, row)) && row >= 0;
	}

	/** @param row a row @param locked whether its value is locked */
	public void setLocked(int row, boolean locked) {
		if (row >= 0) {
			m_locked.set(row, locked);
		}
	}

	@Override
	void removeRow(int row) {
		super.removeRow(row);
		for (int i = row; i <= m_locked.length(); i++) {
			m_locked.set(i, m_locked.get(i + 1));
		}
	}

	@Override
	void removeRows(java.util.BitSet rows) {
		java.util.BitSet locks = new java.util.BitSet();
		int k = 0;
		for (int r = 0; r < size(); r++) {
			if (!rows.get(r)) {
				locks.set(k++, m_locked.get(r));
			}
		}
		super.removeRows(rows);
		m_locked.clear();
		m_locked.or(locks);
	}

	private double value(int row, int column) {
		double[] v = (double[]) raw(row);
		return v != null && column < v.length ? v[column] : Double.NaN;
	}

	/** Flags rows whose value in column equals value. */
	public void selectByPropertyEquals(int column, Double value, SelFlag flag, boolean inSelection) {
		if (value != null) {
			selectRows(r -> Math.abs(value(r, column) - value) <= 1e-9 * Math.max(1, Math.abs(value)), flag, inSelection);
		}
	}

	/** Flags rows whose value in column differs from value. */
	public void selectByPropertyDoesNotEqual(int column, Double value, SelFlag flag, boolean inSelection) {
		if (value != null) {
			selectRows(r -> Math.abs(value(r, column) - value) > 1e-9 * Math.max(1, Math.abs(value)), flag, inSelection);
		}
	}

	/** Flags rows whose value in column is less than value. */
	public void selectByPropertyLessThan(int column, Double value, SelFlag flag, boolean inSelection) {
		if (value != null) {
			selectRows(r -> value(r, column) < value, flag, inSelection);
		}
	}

	/** Flags rows whose value in column is more than value. */
	public void selectByPropertyMoreThan(int column, Double value, SelFlag flag, boolean inSelection) {
		if (value != null) {
			selectRows(r -> value(r, column) > value, flag, inSelection);
		}
	}

	/** Flags rows whose value in column lies in [low, high]. */
	public void selectByPropertyInRange(int column, Double low, Double high, SelFlag flag, boolean inSelection) {
		if (low != null && high != null) {
			selectRows(r -> value(r, column) >= low && value(r, column) <= high, flag, inSelection);
		}
	}

	/** Flags rows whose value in column lies outside [low, high]. */
	public void selectByPropertyOutOfRange(int column, Double low, Double high, SelFlag flag, boolean inSelection) {
		if (low != null && high != null) {
			selectRows(r -> value(r, column) < low || value(r, column) > high, flag, inSelection);
		}
	}

	/** Flags the rows having the largest value in column. */
	public void selectByPropertyMaximum(int column, SelFlag flag, boolean inSelection) {
		double best = extreme(column, flag, inSelection, true);
		selectRows(r -> value(r, column) == best, flag, inSelection);
	}

	/** Flags the rows having the smallest value in column. */
	public void selectByPropertyMinimum(int column, SelFlag flag, boolean inSelection) {
		double best = extreme(column, flag, inSelection, false);
		selectRows(r -> value(r, column) == best, flag, inSelection);
	}

	private double extreme(int column, SelFlag flag, boolean inSelection, boolean max) {
		double best = Double.NaN;
		DFlagProperty dflag = getSelectionProperty();
		for (int r = 0; r < size(); r++) {
			if (!isValid(r) || (inSelection && dflag != null && !dflag.flagIsSet(r, flag))) {
				continue;
			}
			double v = value(r, column);
			if (Double.isNaN(best) || (max ? v > best : v < best)) {
				best = v;
			}
		}
		return best;
	}
}

package com.welvitix.chemicalsample;

import com.welvitix.chemicalsample.datadictionary.PartRef;

/** An integer column: each row holds {@link #getNumberOfColumns()} ints. */
public class IntProperty extends SampleProperty {

	/**
	 * @param header the column definition
	 * @param part the owning part
	 */
	public IntProperty(SamplePropertyHeader header, SamplePart part) {
		super(header, part);
	}

	/** @param row a row @return its first value, 0 when invalid */
	public int getAsInt(int row) {
		Object v = raw(row);
		return v == null ? 0 : ((int[]) v)[0];
	}

	/** @param ref a row @return its first value, 0 when invalid */
	public int getAsInt(PartRef ref) {
		return getAsInt(index(ref));
	}

	/** @param row a row @return its values or null */
	public int[] getAsInts(int row) {
		Object v = raw(row);
		return v == null ? null : ((int[]) v).clone();
	}

	/** @param ref a row @return its values or null */
	public int[] getAsInts(PartRef ref) {
		return getAsInts(index(ref));
	}

	/** @param row a row @param value its (first) value */
	public void set(int row, int value) {
		if (row < 0) {
			return;
		}
		int[] v = (int[]) raw(row);
		if (v == null) {
			v = new int[getNumberOfColumns()];
		}
		v[0] = value;
		setRaw(row, v);
	}

	/** @param ref a row @param value its (first) value */
	public void set(PartRef ref, int value) {
		set(index(ref), value);
	}

	/** @param ref a row @param value its value; null invalidates */
	public void set(PartRef ref, Integer value) {
		if (value == null) {
			invalidate(ref);
		} else {
			set(index(ref), value.intValue());
		}
	}

	/** @param ref a row @param values its values (copied) */
	public void set(PartRef ref, int[] values) {
		set(index(ref), values);
	}

	/** @param row a row @param values its values (copied) */
	public void set(int row, int[] values) {
		if (values == null) {
			invalidate(row);
			return;
		}
		int[] v = new int[Math.max(getNumberOfColumns(), values.length)];
		System.arraycopy(values, 0, v, 0, values.length);
		setRaw(row, v);
	}

	/** @param row a row @param value its (first) value */
	public void put(int row, int value) {
		set(row, value);
	}

	@Override
	public void put(int row, double value) {
		set(row, (int) Math.round(value));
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
		int[] v = new int[Math.max(getNumberOfColumns(), f.length)];
		for (int i = 0; i < f.length; i++) {
			v[i] = parseInt(f[i]);
		}
		setRaw(row, v);
	}

	/** Parses a decimal, 0x hexadecimal or real number text. */
	protected int parseInt(String s) {
		if (s.startsWith("0x") || s.startsWith("0X")) {
			return (int) Long.parseLong(s.substring(2), 16);
		}
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return (int) Math.round(Double.parseDouble(s));
		}
	}

	@Override
	public String getAsString(int row) {
		int[] v = (int[]) raw(row);
		if (v == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < v.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(v[i]);
		}
		return sb.toString();
	}

	/** Flags rows whose value equals value. */
	@Override
	public void selectByPropertyEquals(Integer value, SelFlag flag, boolean inSelection) {
		if (value != null) {
			selectRows(r -> getAsInt(r) == value, flag, inSelection);
		}
	}

	/**
	 * Sets a flag in a given selection column on rows whose value equals value.
	 * @param value the value
	 * @param dflag the selection column to flag
	 * @param flag the flag
	 * @param inSelection search only among flagged rows
	 */
	public void selectByPropertyEquals(Integer value, DFlagProperty dflag, SelFlag flag, boolean inSelection) {
		if (value == null || dflag == null) {
			return;
		}
		for (int r = 0; r < size(); r++) {
			boolean ok = isValid(r) && getAsInt(r) == value;
			if (inSelection) {
				if (dflag.flagIsSet(r, flag) && !ok) {
					dflag.clearSelectionFlag(r, flag);
				}
			} else if (ok) {
				dflag.setSelectionFlag(r, flag);
			}
		}
	}

	/** Flags rows whose value differs from value. */
	public void selectByPropertyDoesNotEqual(Integer value, SelFlag flag, boolean inSelection) {
		if (value != null) {
			selectRows(r -> getAsInt(r) != value, flag, inSelection);
		}
	}

	/** Flags rows whose value is less than value. */
	public void selectByPropertyLessThan(Integer value, SelFlag flag, boolean inSelection) {
		if (value != null) {
			selectRows(r -> getAsInt(r) < value, flag, inSelection);
		}
	}

	/** Flags rows whose value is more than value. */
	public void selectByPropertyMoreThan(Integer value, SelFlag flag, boolean inSelection) {
		if (value != null) {
			selectRows(r -> getAsInt(r) > value, flag, inSelection);
		}
	}

	/** Flags rows whose value lies in [low, high]. */
	public void selectByPropertyInRange(Integer low, Integer high, SelFlag flag, boolean inSelection) {
		if (low != null && high != null) {
			selectRows(r -> getAsInt(r) >= low && getAsInt(r) <= high, flag, inSelection);
		}
	}

	/** Flags rows whose value lies outside [low, high]. */
	public void selectByPropertyOutOfRange(Integer low, Integer high, SelFlag flag, boolean inSelection) {
		if (low != null && high != null) {
			selectRows(r -> getAsInt(r) < low || getAsInt(r) > high, flag, inSelection);
		}
	}

	/** Flags rows with the largest value. */
	public void selectByPropertyMaximum(SelFlag flag, boolean inSelection) {
		Integer best = extreme(flag, inSelection, true);
		if (best != null) {
			selectRows(r -> getAsInt(r) == best, flag, inSelection);
		}
	}

	/** Flags rows with the smallest value. */
	public void selectByPropertyMinimum(SelFlag flag, boolean inSelection) {
		Integer best = extreme(flag, inSelection, false);
		if (best != null) {
			selectRows(r -> getAsInt(r) == best, flag, inSelection);
		}
	}

	private Integer extreme(SelFlag flag, boolean inSelection, boolean max) {
		Integer best = null;
		DFlagProperty dflag = getSelectionProperty();
		for (int r = 0; r < size(); r++) {
			if (!isValid(r) || (inSelection && dflag != null && !dflag.flagIsSet(r, flag))) {
				continue;
			}
			int v = getAsInt(r);
			if (best == null || (max ? v > best : v < best)) {
				best = v;
			}
		}
		return best;
	}
}

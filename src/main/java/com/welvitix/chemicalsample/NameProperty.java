package com.welvitix.chemicalsample;

import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/** A column of canonical names ({@link NameID}), such as group types and bond types. */
public class NameProperty extends SampleProperty {

	/**
	 * @param header the column definition
	 * @param part the owning part
	 */
	public NameProperty(SamplePropertyHeader header, SamplePart part) {
		super(header, part);
	}

	/** @param row a row @return its name, null when invalid */
	public NameID getNameID(int row) {
		return (NameID) raw(row);
	}

	/** @param ref a row @return its name, null when invalid */
	public NameID getNameID(PartRef ref) {
		return getNameID(index(ref));
	}

	/** @param row a row @param name its name */
	public void set(int row, NameID name) {
		if (name == null) {
			invalidate(row);
		} else {
			setRaw(row, name);
		}
	}

	/** @param ref a row @param name its name */
	public void set(PartRef ref, NameID name) {
		set(index(ref), name);
	}

	@Override
	public String getAsString(int row) {
		NameID n = getNameID(row);
		return n == null ? null : n.toString();
	}

	@Override
	public void put(int row, String text) {
		if (row < 0) {
			return;
		}
		set(row, text == null || text.isEmpty() ? null : NameID.getNameID(text));
	}

	@Override
	public void put(int row, Object value) {
		if (value instanceof NameID) {
			set(row, (NameID) value);
		} else {
			super.put(row, value);
		}
	}

	/** Flags rows whose name is value. */
	public void selectByPropertyEquals(NameID value, SelFlag flag, boolean inSelection) {
		selectRows(r -> getNameID(r) == value, flag, inSelection);
	}

	/** Flags rows whose name differs from value. */
	public void selectByPropertyDoesNotEqual(String value, SelFlag flag, boolean inSelection) {
		selectRows(r -> !getAsString(r).equals(value), flag, inSelection);
	}

	/** Flags rows whose name contains value. */
	public void selectByPropertyContains(String value, SelFlag flag, boolean inSelection) {
		selectRows(r -> getAsString(r).contains(value), flag, inSelection);
	}

	/** Flags rows whose name does not contain value. */
	public void selectByPropertyDoesNotContain(String value, SelFlag flag, boolean inSelection) {
		selectRows(r -> !getAsString(r).contains(value), flag, inSelection);
	}
}

package com.welvitix.chemicalsample;

import com.welvitix.chemicalsample.datadictionary.PartRef;

/** A text column. */
public class StringProperty extends SampleProperty {

	/**
	 * @param header the column definition
	 * @param part the owning part
	 */
	public StringProperty(SamplePropertyHeader header, SamplePart part) {
		super(header, part);
	}

	@Override
	public String getAsString(int row) {
		Object v = raw(row);
		return v == null ? null : v.toString();
	}

	/**
	 * @param row a row
	 * @return its text without surrounding blanks, quotes and control characters; "" when invalid
	 */
	public String getAsCleanedString(int row) {
		String s = getAsString(row);
		if (s == null) {
			return "";
		}
		s = s.replaceAll("\\p{Cntrl}", "").trim();
		if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
			s = s.substring(1, s.length() - 1).trim();
		}
		return s;
	}

	@Override
	public void put(int row, String text) {
		if (row < 0) {
			return;
		}
		setRaw(row, text);
	}

	@Override
	public void put(int row, double value) {
		put(row, formatDouble(value));
	}

	/** @param ref a row @param text its text */
	public void set(PartRef ref, String text) {
		put(index(ref), text);
	}

	/** @param refs rows @param texts their texts, in the same order */
	public void set(PartRef[] refs, String[] texts) {
		for (int i = 0; i < refs.length && i < texts.length; i++) {
			set(refs[i], texts[i]);
		}
	}

	/** Flags rows whose text equals value. */
	public void selectByPropertyEquals(String value, SelFlag flag, boolean inSelection) {
		selectRows(r -> getAsString(r).equals(value), flag, inSelection);
	}

	/** Flags rows whose text differs from value. */
	public void selectByPropertyDoesNotEqual(String value, SelFlag flag, boolean inSelection) {
		selectRows(r -> !getAsString(r).equals(value), flag, inSelection);
	}

	/** Flags rows whose text contains value. */
	public void selectByPropertyContains(String value, SelFlag flag, boolean inSelection) {
		selectRows(r -> getAsString(r).contains(value), flag, inSelection);
	}

	/** Flags rows whose text does not contain value. */
	public void selectByPropertyDoesNotContain(String value, SelFlag flag, boolean inSelection) {
		selectRows(r -> !getAsString(r).contains(value), flag, inSelection);
	}
}

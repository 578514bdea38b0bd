package com.welvitix.jfreeproxy;

import java.util.Locale;

/**
 * Number parsing shared by the charts and the dialogs that feed them.
 */
public final class Util {

	private Util() {
	}

	/**
	 * Parses a number typed by a user or written by an engine. Surrounding blanks are ignored, a
	 * single comma is taken as the decimal separator when there is no dot, Fortran exponents ("1.5D-3")
	 * are accepted, and "NaN"/"Inf" give the special values.
	 * 
	 * @param text the text
	 * @return the value
	 * @throws NumberFormatException when the text is null, empty or no number
	 */
	public static double parseDouble(String text) throws NumberFormatException {
		if (text == null) {
			throw new NumberFormatException("null");
		}
		String s = text.trim();
		if (s.isEmpty()) {
			throw new NumberFormatException("empty text");
		}
		try {
			return Double.parseDouble(s);
		}
		catch (NumberFormatException nfe) {
			// other notations below
		}
		String t = s.replace('D', 'E').replace('d', 'e');
		if (t.indexOf(',') >= 0 && t.indexOf('.') < 0 && t.indexOf(',') == t.lastIndexOf(',')) {
			t = t.replace(',', '.');
		}
		String lower = t.toLowerCase(Locale.ROOT);
		if (lower.equals("nan")) {
			return Double.NaN;
		}
		if (lower.equals("inf") || lower.equals("+inf") || lower.equals("infinity") || lower.equals("+infinity")) {
			return Double.POSITIVE_INFINITY;
		}
		if (lower.equals("-inf") || lower.equals("-infinity")) {
			return Double.NEGATIVE_INFINITY;
		}
		return Double.parseDouble(t);
	}
}

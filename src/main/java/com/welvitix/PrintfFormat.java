package com.welvitix;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;

/**
 * PrintfFormat formats numbers and texts with C printf formats such as
 * "%10.3lf", "%.6g", "%07.2f", "%-8s" or "%06d-%d". The length modifiers (l,
 * h, L) are accepted and ignored, and %g follows C: the shorter of %e and %f
 * for the given significant digits, without trailing zeros.
 */
public class PrintfFormat {

	/** One piece of the format: a literal text or a conversion. */
	private static final class Piece {
		String literal;
		String flags = "";
		int width = -1;
		int precision = -1;
		char conversion;
	}

	private final Locale m_locale;

	private final List<Piece> m_pieces = new ArrayList<>();

	/**
	 * Creates a format for the default locale.
	 * 
	 * @param format the C format
	 * @throws IllegalArgumentException for a malformed format
	 */
	public PrintfFormat(String format) {
		this(Locale.getDefault(), format);
	}

	/**
	 * Creates a format for a locale (its decimal separator is used).
	 * 
	 * @param locale the locale
	 * @param format the C format
	 * @throws IllegalArgumentException for a malformed format
	 */
	public PrintfFormat(Locale locale, String format) {
		m_locale = locale == null ? Locale.getDefault() : locale;
		parse(format);
	}

	private void parse(String format) {
		StringBuilder literal = new StringBuilder();
		int i = 0;
		int n = format.length();
		while (i < n) {
			char c = format.charAt(i);
			if (c != '%') {
				literal.append(c);
				i++;
				continue;
			}
			if (i + 1 < n && format.charAt(i + 1) == '%') {
				literal.append('%');
				i += 2;
				continue;
			}
			if (literal.length() > 0) {
				Piece p = new Piece();
				p.literal = literal.toString();
				m_pieces.add(p);
				literal.setLength(0);
			}
			Piece p = new Piece();
			i++;
			StringBuilder flags = new StringBuilder();
			while (i < n && "-+ 0#".indexOf(format.charAt(i)) >= 0) {
				flags.append(format.charAt(i));
				i++;
			}
			p.flags = flags.toString();
			int start = i;
			while (i < n && Character.isDigit(format.charAt(i))) {
				i++;
			}
			if (i > start) {
				p.width = Integer.parseInt(format.substring(start, i));
			}
			if (i < n && format.charAt(i) == '.') {
				i++;
				start = i;
				while (i < n && Character.isDigit(format.charAt(i))) {
					i++;
				}
				p.precision = (i > start) ? Integer.parseInt(format.substring(start, i)) : 0;
			}
			while (i < n && "lhLqjzt".indexOf(format.charAt(i)) >= 0) {
				i++;
			}
			if (i >= n) {
				throw new IllegalArgumentException("Incomplete conversion in format: " + format);
			}
			p.conversion = format.charAt(i);
			if ("dioxXucsfFeEgG".indexOf(p.conversion) < 0) {
				throw new IllegalArgumentException("Unknown conversion '" + p.conversion + "' in format: " + format);
			}
			i++;
			m_pieces.add(p);
		}
		if (literal.length() > 0) {
			Piece p = new Piece();
			p.literal = literal.toString();
			m_pieces.add(p);
		}
	}

	/**
	 * Formats one number.
	 * 
	 * @param value the value
	 * @return the text
	 */
	public String sprintf(double value) {
		return sprintf(new Object[] { Double.valueOf(value) });
	}

	/**
	 * Formats one whole number.
	 * 
	 * @param value the value
	 * @return the text
	 */
	public String sprintf(int value) {
		return sprintf(new Object[] { Integer.valueOf(value) });
	}

	/**
	 * Formats one whole number.
	 * 
	 * @param value the value
	 * @return the text
	 */
	public String sprintf(long value) {
		return sprintf(new Object[] { Long.valueOf(value) });
	}

	/**
	 * Formats one value (a number, a character or a text).
	 * 
	 * @param value the value
	 * @return the text
	 */
	public String sprintf(Object value) {
		if (value instanceof Object[]) {
			return sprintf((Object[]) value);
		}
		return sprintf(new Object[] { value });
	}

	/**
	 * Formats the values in order; missing values leave their conversions out.
	 * 
	 * @param values the values
	 * @return the text
	 */
	public String sprintf(Object[] values) {
		StringBuilder sb = new StringBuilder();
		int next = 0;
		for (Piece p : m_pieces) {
			if (p.literal != null) {
				sb.append(p.literal);
			} else if (values != null && next < values.length) {
				sb.append(format(p, values[next++]));
			}
		}
		return sb.toString();
	}

	private String format(Piece p, Object value) {
		switch (p.conversion) {
		case 'd':
		case 'i':
		case 'u':
			return pad(p, javaFormat(p.flags, -1, -1, 'd', toLong(value)));
		case 'o':
		case 'x':
		case 'X':
			return pad(p, javaFormat(p.flags.replace("+", "").replace(" ", ""), -1, -1, p.conversion, toLong(value)));
		case 'c':
			return pad(p, value instanceof Number ? String.valueOf((char) ((Number) value).intValue()) : String.valueOf(value).substring(0, 1));
		case 's': {
			String s = String.valueOf(value);
			if (p.precision >= 0 && s.length() > p.precision) {
				s = s.substring(0, p.precision);
			}
			return pad(p, s);
		}
		case 'f':
		case 'F':
			return pad(p, formatFloat(p, toDouble(value), 'f'));
		case 'e':
		case 'E':
			return pad(p, formatFloat(p, toDouble(value), p.conversion));
		default:
			return pad(p, formatG(p, toDouble(value)));
		}
	}

	private static long toLong(Object value) {
		if (value instanceof Number) {
			Number n = (Number) value;
			return (n instanceof Double || n instanceof Float) ? Math.round(n.doubleValue()) : n.longValue();
		}
		if (value instanceof Character) {
			return (Character) value;
		}
		return (long) Util.parseDouble(String.valueOf(value));
	}

	private static double toDouble(Object value) {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		return Util.parseDouble(String.valueOf(value));
	}

	private String special(double v, boolean upper) {
		String s = Double.isNaN(v) ? "nan" : (v > 0 ? "inf" : "-inf");
		return upper ? s.toUpperCase(Locale.ROOT) : s;
	}

	private String formatFloat(Piece p, double v, char conv) {
		if (Double.isNaN(v) || Double.isInfinite(v)) {
			return special(v, Character.isUpperCase(conv));
		}
		int precision = p.precision < 0 ? 6 : p.precision;
		return javaFormat(p.flags, -1, precision, conv, v);
	}

	private String formatG(Piece p, double v) {
		boolean upper = p.conversion == 'G';
		if (Double.isNaN(v) || Double.isInfinite(v)) {
			return special(v, upper);
		}
		int precision = p.precision < 0 ? 6 : (p.precision == 0 ? 1 : p.precision);
		String s;
		if (v == 0.0) {
			s = javaFormat(p.flags, -1, precision - 1, 'f', v);
		} else {
			BigDecimal rounded = new BigDecimal(v).round(new MathContext(precision));
			int exponent = rounded.precision() - rounded.scale() - 1;
			if (exponent < -4 || exponent >= precision) {
				s = javaFormat(p.flags, -1, precision - 1, upper ? 'E' : 'e', v);
			} else {
				s = javaFormat(p.flags, -1, Math.max(0, precision - 1 - exponent), 'f', v);
			}
		}
		if (p.flags.indexOf('#') < 0) {
			s = stripZeros(s);
		}
		return s;
	}

	/** Removes the trailing zeros of the fraction (and a lone separator). */
	private String stripZeros(String s) {
		char sep = java.text.DecimalFormatSymbols.getInstance(m_locale).getDecimalSeparator();
		int expPos = Math.max(s.indexOf('e'), s.indexOf('E'));
		String mantissa = expPos >= 0 ? s.substring(0, expPos) : s;
		String exp = expPos >= 0 ? s.substring(expPos) : "";
		if (mantissa.indexOf(sep) >= 0) {
			int end = mantissa.length();
			while (end > 0 && mantissa.charAt(end - 1) == '0') {
				end--;
			}
			if (end > 0 && mantissa.charAt(end - 1) == sep) {
				end--;
			}
			mantissa = mantissa.substring(0, end);
		}
		return mantissa + exp;
	}

	private String javaFormat(String flags, int width, int precision, char conv, Object value) {
		StringBuilder f = new StringBuilder("%");
		for (char c : flags.toCharArray()) {
			if (c != '-' && c != '0' && f.indexOf(String.valueOf(c)) < 0) {
				f.append(c);
			}
		}
		if (width > 0) {
			f.append(width);
		}
		if (precision >= 0) {
			f.append('.').append(precision);
		}
		f.append(conv);
		try {
			return String.format(m_locale, f.toString(), value);
		} catch (IllegalFormatException e) {
			return String.valueOf(value);
		}
	}

	/** Pads a converted value to the width: left-justified, with zeros or with blanks. */
	private String pad(Piece p, String s) {
		if (p.width <= s.length()) {
			return s;
		}
		int missing = p.width - s.length();
		if (p.flags.indexOf('-') >= 0) {
			return s + " ".repeat(missing);
		}
		boolean numeric = "dioxXufFeEgG".indexOf(p.conversion) >= 0;
		if (p.flags.indexOf('0') >= 0 && numeric && !s.contains("nan") && !s.contains("inf")) {
			int signEnd = (s.startsWith("-") || s.startsWith("+") || s.startsWith(" ")) ? 1 : 0;
			return s.substring(0, signEnd) + "0".repeat(missing) + s.substring(signEnd);
		}
		return " ".repeat(missing) + s;
	}
}

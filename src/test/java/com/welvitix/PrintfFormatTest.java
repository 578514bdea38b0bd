package com.welvitix;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

/**
 * The C printf formats that the workspace uses for numbers in labels, reports
 * and engine input.
 */
public class PrintfFormatTest {

	@Test
	public void fixedWithLengthModifier() {
		assertEquals("     3.142", new PrintfFormat(Locale.US, "%10.3lf").sprintf(3.14159));
		assertEquals("-003.50", new PrintfFormat(Locale.US, "%07.2f").sprintf(-3.5));
		assertEquals("2", new PrintfFormat(Locale.US, "%.0lf").sprintf(1.6));
	}

	@Test
	public void generalFormatFollowsC() {
		assertEquals("0.000123457", new PrintfFormat(Locale.US, "%.6g").sprintf(0.0001234567));
		assertEquals("1.235e+05", new PrintfFormat(Locale.US, "%.4g").sprintf(123456.0));
		assertEquals("100", new PrintfFormat(Locale.US, "%.3g").sprintf(100.0));
		assertEquals("0.5", new PrintfFormat(Locale.US, "%.16g").sprintf(0.5));
		assertEquals("     0.123", new PrintfFormat(Locale.US, "%10.3g").sprintf(0.12345));
	}

	@Test
	public void integersAndSeveralValues() {
		assertEquals("/icons/000012-3.png", new PrintfFormat("/icons/%06d-%d.png").sprintf(new Object[] { 12, 3 }));
		assertEquals(" 7", new PrintfFormat("%2d").sprintf(7));
		assertEquals("1.000000e+00", new PrintfFormat(Locale.US, "%e").sprintf(1.0));
	}

	@Test
	public void localeDecimalSeparator() {
		assertEquals("1,50", new PrintfFormat(Locale.GERMANY, "%.2f").sprintf(1.5));
	}
}

package com.welvitix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * Number parsing, text helpers and paths of Util.
 */
public class UtilTest {

	@Test
	public void parseDoubleIsLenient() {
		assertEquals(150.0, Util.parseDouble(" 1.5D+02 "), 1e-12);
		assertEquals(2.5, Util.parseDouble("2,5"), 1e-12);
		assertEquals(-0.001, Util.parseDouble("-1e-3"), 1e-15);
	}

	@Test(expected = NumberFormatException.class)
	public void parseDoubleRejectsText() {
		Util.parseDouble("abc");
	}

	@Test
	public void textHelpers() {
		assertEquals("cm<sup>-1</sup>", Util.superScriptHtml("cm^-1"));
		assertEquals("r\u00B2", Util.superScriptExponents("r^2"));
		assertEquals("a_b_c", Util.cleanupFileNameString("a/b:c"));
		assertTrue(Util.getWrappedTooltip("word ".repeat(30)).startsWith("<html>"));
		assertTrue(Util.isLocalAddress("localhost"));
		assertTrue(Util.isLocalAddress("127.0.0.1"));
		// a calculation server on this machine, reached over SSH, is run through its remote manager
		assertFalse(Util.isLocalAddress("ssh://tester@127.0.0.1:2223"));
	}

	@Test
	public void relativePaths() {
		String base = new File("proj").getAbsolutePath();
		String file = new File(new File("proj", "internal"), "a.csf").getAbsolutePath();
		assertEquals("internal" + File.separator + "a.csf", Util.convertToRelativePath(base, file));
	}
}

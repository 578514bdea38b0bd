package com.welvitix.workspace.phase.workspace;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The developer tool {@code BandKpoint in out} turns a PHASE special-point file (step,
 * three reciprocal vectors, fractional points "n1 n2 n3 d # name") into the band k-point list.
 */
public class BandKpointTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@Test
	public void commandLineWritesDividedPath() throws Exception {
		File in = m_temp.newFile("kpt.in");
		File out = new File(m_temp.getRoot(), "kpt.out");
		// Gamma to X (1/2,0,0) over an orthogonal cell, step 0.125: 4 divisions.
		Files.write(in.toPath(), List.of("0.125", "1 0 0", "0 1 0", "0 0 1",
				"0 0 0 1 # G", "1 0 0 2 # X"), Charset.defaultCharset());
		BandKpoint.main(new String[] { in.getPath(), out.getPath() });
		List<String> lines = Files.readAllLines(out.toPath(), Charset.defaultCharset());
		assertEquals("5 5", lines.get(0).trim());
		assertEquals(6, lines.size());
		// Denominator 1*2*4 = 8: 0, 1/8, 2/8, 3/8, 4/8 along x.
		assertEquals("0 0 0 8 1", lines.get(1).trim());
		assertEquals("1 0 0 8 1", lines.get(2).trim());
		assertEquals("4 0 0 8 1", lines.get(5).trim());
	}
}

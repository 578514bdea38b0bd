package com.welvitix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;

/**
 * File types by suffix and the file names derived from them.
 */
public class CACheFileTypeTest {

	@Test
	public void typesBySuffix() {
		assertEquals(CACheFileType.QE_SCF_OUT, CACheFileType.forName("/data/run.scf.out"));
		assertEquals(CACheFileType.CSF, CACheFileType.forSuffix(".CSF"));
		assertEquals(".csf", CACheFileType.CSF.getDotSuffix());
		assertEquals("pcf", CACheFileType.PCF.getSuffix());
		assertEquals("benzene", CACheFileType.trimCSFType("benzene.CSF"));
		assertTrue(CACheFileType.endsWithAnalysisXYResultSuffix("water.msd"));
		assertTrue(CACheFileType.endsWithAnalysisHistResultSuffix("water.vor"));
		assertTrue(CACheFileTypeFamily.SDF.isMember("lib.sdf"));
		assertTrue(CACheFileType.MOG_OUTPUT_FIXED.isFixedName());
	}

	@Test
	public void mapMembersAreMapCompatible() {
		assertTrue(CACheFileType.endsWithMAPCompatibleSuffix("/p/run.map/frame1.csf"));
		assertTrue(CACheFileType.endsWithMAPCompatibleSuffix("/p/run.sim"));
		assertFalse(CACheFileType.endsWithMAPCompatibleSuffix("/p/run.csf"));
	}

	@Test
	public void extensionsAndUniqueFiles() throws Exception {
		assertEquals("b.dos", Util.changeExtension(new File("a", "b.band.gnu"), CACheFileType.QE_BAND_GNU, CACheFileType.QE_DOS).getName());
		assertEquals("b.lco", Util.getAssociatedFile(new File("a", "b.csf"), "lco").getName());
		assertEquals("b.io", Util.getIODir(new File("a", "b.csf"), false).getName());

		File dir = Files.createTempDirectory("p03types").toFile();
		File source = new File(dir, "ligand.mol2");
		HashMap<String, Integer> added = new HashMap<>();
		File first = CACheFileType.getUniqueCSFFile("ligand", source, added);
		File second = CACheFileType.getUniqueCSFFile("ligand", source, added);
		assertEquals("ligand.csf", first.getName());
		assertNotEquals(first, second);
		Files.createFile(new File(dir, "x.csf").toPath());
		assertEquals("x_1.csf", Util.createUniqueFile(new File(dir, "x.csf")).getName());
		assertEquals("x_2.csf", Util.createUniqueFile(dir, "x", "csf", 2).getName());
	}
}

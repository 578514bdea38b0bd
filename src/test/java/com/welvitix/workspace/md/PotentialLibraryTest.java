package com.welvitix.workspace.md;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 32, the library side: the MD-ME standard potential libraries of the install folder are
 * read; as the parameter optimisation does with its best parameters, one entry of a function is
 * changed, the library's functions are parsed and the library is saved as a personal library in
 * the user folder; on reload it is found with its functions, the changed value and its
 * description, and the manager's rename renames it on disk.
 */
public class PotentialLibraryTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@Test
	public void standardLibrarySavedAsPersonal() throws Exception {
		// before PotentialLibraries is loaded: its personal folder is under the user folder
		System.setProperty("CACHE_USER_PATH", m_temp.newFolder("user").getPath());
		File potLib = new File("install/Plugins/MD-ME/PotLib").getAbsoluteFile();
		PotentialLibraries libraries = PotentialLibraries.getInstance(potLib);
		Library organic = libraries.getStandardLibrary("ORGANIC");
		assertNotNull(organic);
		List<String> log = new ArrayList<String>();
		assertTrue(organic.loadItems(log));
		assertEquals(3, organic.getItemCount());
		LibraryFunction lj = null;
		for (LibraryFunction f : organic.getItems()) {
			if (f.getName().equals("LJ.ppf")) {
				lj = f;
			}
		}
		assertTrue(lj.updatePatternEntry(new String[] { "H_", "H_" }, new String[0], new double[] { 0.0200, 2.9000 }, log));
		for (LibraryFunction f : organic.getItems()) {
			if (!f.isPatternEntriesParsed()) {
				f.parsePatternEntries(log);
			}
		}
		assertEquals(log.toString(), 0, log.size());

		libraries.savePersonalLibrary(organic, "MyOrganic", "my copy");
		libraries.reload(potLib);
		Library mine = null;
		for (Library l : libraries.getPersonalLibraries()) {
			if (l.toString().equals("MyOrganic")) {
				mine = l;
			}
		}
		assertNotNull(mine);
		assertTrue(mine.isPersonal());
		String[] names = mine.getItemNames();
		Arrays.sort(names);
		assertEquals(Arrays.asList("Angle.ppf", "Bond.ppf", "LJ.ppf"), Arrays.asList(names));
		assertTrue(mine.loadItems(log));
		assertEquals(log.toString(), 0, log.size());
		assertEquals(3, mine.getItemCount());
		assertEquals("my copy", mine.getDescription().trim());
		String saved = new String(java.nio.file.Files.readAllBytes(
				new File(mine.getPath(), "LJ.ppf").toPath()));
		assertTrue(saved, saved.contains("H_   H_     2.0000000e-02   2.9000000e+00"));

		assertNull(PersonalLibraryUtil.rename(mine, "Renamed"));
		assertTrue(new File(PotentialLibraries.PERSONAL_LIBRARIES_FOLDER, "Renamed/LJ.ppf").isFile());
		assertTrue(new File(PotentialLibraries.PERSONAL_LIBRARIES_FOLDER, "Renamed.txt").isFile());
	}
}

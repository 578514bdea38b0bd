package com.welvitix.workspace.md;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.welvitix.WELVITIXPreferences;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.LibraryMatch;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.api.CreateExperimentAPI;
import com.welvitix.workspace.md.potential.editor.PotentialEditorDialog;

/**
 * The library side: the MD-ME standard potential libraries of the install folder are
 * read; as the parameter optimisation does with its best parameters, one entry of a function is
 * changed, the library's functions are parsed and the library is saved as a personal library in
 * the user folder; on reload it is found with its functions, the changed value and its
 * description, and the manager's rename renames it on disk. The ORGANIC library gives
 * each term of a molecule the entry listed for its MD atom types, whichever way round its atoms come.
 */
public class PotentialLibraryTest {

	@ClassRule
	public static TemporaryFolder s_user = new TemporaryFolder();

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	private static String s_oldCachePath;

	@BeforeClass
	public static void setUserFolder() {
		// before PotentialLibraries is loaded: its personal folder is under the user folder
		System.setProperty("CACHE_USER_PATH", s_user.getRoot().getPath());
		s_oldCachePath = WELVITIXPreferences.getCAChePath();
		WELVITIXPreferences.setCAChePath(new File("install").getAbsolutePath());
	}

	@AfterClass
	public static void restoreInstallFolder() {
		if (s_oldCachePath != null) {
			WELVITIXPreferences.setCAChePath(s_oldCachePath);
		}
	}

	@Test
	public void standardLibrarySavedAsPersonal() throws Exception {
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

	/**
	 * The potential editor on ORGANIC's LJ.ppf, a cell right-clicked where the popup trigger comes
	 * with the press (and not with the release): the context menu of the table shows.
	 */
	@Test(timeout = 60000)
	public void editorTableMenuShowsOnAPressTrigger() throws Exception {
		File potLib = new File("install/Plugins/MD-ME/PotLib").getAbsoluteFile();
		Library organic = PotentialLibraries.getInstance(potLib).getStandardLibrary("ORGANIC");
		List<String> log = new ArrayList<String>();
		assertTrue(organic.loadItems(log));
		LibraryFunction lj = null;
		for (LibraryFunction f : organic.getItems()) {
			if (f.getName().equals("LJ.ppf")) {
				lj = f;
			}
		}
		lj.parsePatternEntries(log);
		final LibraryFunction function = lj;
		final PotentialEditorDialog[] dialog = new PotentialEditorDialog[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new PotentialEditorDialog((JFrame) null, function,
				new File(m_temp.getRoot(), "LJ.ppf")));
		SwingUtilities.invokeLater(() -> dialog[0].setVisible(true));
		while (!dialog[0].isShowing()) {
			Thread.sleep(100);
		}
		final boolean[] shown = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			JTable table = table(dialog[0].getContentPane());
			Rectangle cell = table.getCellRect(0, 1, true);
			int x = cell.x + cell.width / 2;
			int y = cell.y + cell.height / 2;
			long now = System.currentTimeMillis();
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, now, InputEvent.BUTTON3_DOWN_MASK, x, y, 1, true, MouseEvent.BUTTON3));
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, now, 0, x, y, 1, false, MouseEvent.BUTTON3));
			shown[0] = MenuSelectionManager.defaultManager().getSelectedPath().length > 0;
			MenuSelectionManager.defaultManager().clearSelectedPath();
			dialog[0].dispose();
		});
		assertTrue("the table's context menu", shown[0]);
	}

	/**
	 * The potential editor on ORGANIC's LJ.ppf, a parameter edited and the window closed
	 * with its close control: it asks about the unsaved changes and, answered No, stays open.
	 */
	@Test(timeout = 60000)
	public void editorClosedByItsWindowAsksAboutUnsavedChanges() throws Exception {
		List<String> log = new ArrayList<String>();
		LibraryFunction function = new LibraryFunction(new java.io.BufferedReader(new java.io.FileReader("install/Plugins/MD-ME/PotLib/ORGANIC/LJ.ppf")),
				log, "ORGANIC", "LJ.ppf");
		function.parsePatternEntries(log);
		final PotentialEditorDialog[] dialog = new PotentialEditorDialog[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new PotentialEditorDialog((JFrame) null, function, new File(m_temp.getRoot(), "f.ppf")));
		SwingUtilities.invokeLater(() -> dialog[0].setVisible(true));
		while (!dialog[0].isShowing()) {
			Thread.sleep(100);
		}
		SwingUtilities.invokeLater(() -> {
			JTable table = table(dialog[0].getContentPane());
			table.getModel().setValueAt("0.5", 0, table.getColumnCount() - 1);
			dialog[0].dispatchEvent(new WindowEvent(dialog[0], WindowEvent.WINDOW_CLOSING));
		});
		JOptionPane question = null;
		for (int i = 0; i < 50 && question == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof JDialog && w != dialog[0] && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
					question = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
				}
			}
		}
		assertNotNull("the unsaved-changes question", question);
		final JOptionPane answered = question;
		SwingUtilities.invokeAndWait(() -> answered.setValue(JOptionPane.NO_OPTION));
		final boolean[] open = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			open[0] = dialog[0].isShowing();
			dialog[0].dispose();
		});
		assertTrue(open[0]);
	}

	/** @return the first table under c, or null */
	private static JTable table(Container c) {
		for (Component k : c.getComponents()) {
			if (k instanceof JTable) {
				return (JTable) k;
			}
			if (k instanceof Container && table((Container) k) != null) {
				return table((Container) k);
			}
		}
		return null;
	}

	/** A function file that ends with an empty line, as an editor leaves it, gives the same entries and no message. */
	@Test
	public void emptyLastLineOfAFunctionFileIsSkipped() throws Exception {
		String lj = new String(java.nio.file.Files.readAllBytes(new File("install/Plugins/MD-ME/PotLib/ORGANIC/LJ.ppf").toPath()));
		List<String> log = new ArrayList<String>();
		LibraryFunction plain = new LibraryFunction(new java.io.BufferedReader(new java.io.StringReader(lj)), log, "ORGANIC", "LJ.ppf");
		LibraryFunction blankEnd = new LibraryFunction(new java.io.BufferedReader(new java.io.StringReader(lj + "\n")), log, "ORGANIC", "LJ.ppf");
		plain.parsePatternEntries(log);
		blankEnd.parsePatternEntries(log);
		assertEquals(log.toString(), 0, log.size());
		assertEquals(plain.getEntryCount(), blankEnd.getEntryCount());
	}

	/**
	 * Methanol listed C, O, then its H atoms, with ORGANIC inside and between its molecules as
	 * CreateExperimentAPI gives them: its bonds and LJ pairs take their types' entries, none the
	 * closing '* *' one (350/1.5 and 0.1/3.4).
	 */
	@Test
	public void everyTermOfMethanolTakesItsTypesEntry() throws Exception {
		ChemicalSample cs = new ChemicalSample();
		cs.setName("methanol");
		Atoms atoms = cs.getAtomsTable();
		PartRef c = atoms.addAtom(6, new double[] { 5, 5, 5 }, null, 0, null);
		PartRef o = atoms.addAtom(8, new double[] { 6.42, 5, 5 }, null, 0, null);
		cs.connectAtoms(c, o, BondType.Single);
		double[][] h = { { 4.64, 6.03, 5 }, { 4.64, 4.49, 5.89 }, { 4.64, 4.49, 4.11 }, { 6.75, 5.92, 5 } };
		for (int i = 0; i < h.length; i++) {
			cs.connectAtoms(i < 3 ? c : o, atoms.addAtom(1, h[i], null, 0, null), BondType.Single);
		}
		cs.getMDBoxPart().setBox(new MDBox(new double[3], true, 10, 10, 10, 90.0, 90.0, 90.0));
		assertTrue(CreateExperimentAPI.assignMDMEPotential(cs, "ORGANIC", "ORGANIC"));

		Map<String, Double> bonds = new TreeMap<String, Double>();
		Map<String, Double> pairs = new TreeMap<String, Double>();
		readTerms(cs, bonds, pairs);
		assertEquals("{C_3 H_=1.09, C_3 O_3=1.42, H_HB O_3=0.98}", bonds.toString());
		assertEquals("{C_3 C_3=0.0951, C_3 H_=0.038, C_3 H_HB=0.0031, C_3 O_3=0.0954, H_ H_=0.0152, H_ H_HB=0.0012,"
				+ " H_ O_3=0.0381, H_HB H_HB=1.0E-4, H_HB O_3=0.0031, O_3 O_3=0.0957}", pairs.toString());
	}

	/**
	 * Dimethyl sulfone and pyridine in Kekule form (alternating single and double bonds, as
	 * Beautify > Bonds or a Kekule SMILES leaves it), as CreateExperimentAPI gives them ORGANIC:
	 * S is S_3 whatever its double bonds, the ring atoms are C_R and N_R, and every bond takes its
	 * types' entry, none the '* *' one (1.5).
	 */
	@Test
	public void sulfoneAndKekulePyridineTakeTheirTypesEntries() throws Exception {
		ChemicalSample cs = new ChemicalSample();
		cs.setName("sulfone and pyridine");
		Atoms atoms = cs.getAtomsTable();
		int[] anum = { 16, 8, 8, 6, 6, 1, 1, 1, 1, 1, 1, 7, 6, 6, 6, 6, 6, 1, 1, 1, 1, 1 };
		int[][] bonds = { { 0, 1, 2 }, { 0, 2, 2 }, { 0, 3 }, { 0, 4 }, { 3, 5 }, { 3, 6 }, { 3, 7 }, { 4, 8 },
				{ 4, 9 }, { 4, 10 }, { 11, 12, 2 }, { 12, 13 }, { 13, 14, 2 }, { 14, 15 }, { 15, 16, 2 }, { 16, 11 },
				{ 12, 17 }, { 13, 18 }, { 14, 19 }, { 15, 20 }, { 16, 21 } };
		PartRef[] refs = new PartRef[anum.length];
		for (int i = 0; i < anum.length; i++) {
			refs[i] = atoms.addAtom(anum[i], new double[] { i % 6 * 1.2, i / 6 * 1.2, i / 11 * 5.0 }, null, 0, null);
		}
		for (int[] b : bonds) {
			cs.connectAtoms(refs[b[0]], refs[b[1]], b.length > 2 ? BondType.Double : BondType.Single);
		}
		cs.getMDBoxPart().setBox(new MDBox(new double[3], true, 20, 20, 20, 90.0, 90.0, 90.0));
		assertTrue(CreateExperimentAPI.assignMDMEPotential(cs, "ORGANIC", "ORGANIC"));

		Map<String, Double> lengths = new TreeMap<String, Double>();
		readTerms(cs, lengths, new TreeMap<String, Double>());
		assertEquals("{C_3 H_=1.09, C_3 S_3=1.8, C_R C_R=1.39, C_R H_=1.02, C_R N_R=1.34, O_2 S_3=1.59}",
				lengths.toString());
	}

	/** Puts the sorted MD atom types of each two-atom term with its r0 (intra) or eps (inter). */
	private static void readTerms(ChemicalSample cs, Map<String, Double> bonds, Map<String, Double> pairs) {
		Atoms atoms = cs.getAtomsTable();
		for (int row = 0; row < cs.getMEMDPotentialMatchData().size(); row++) {
			PartRef ref = cs.getMEMDPotentialMatchData().getPartRef(row);
			LibraryMatch match = cs.getMEMDPotentialMatchData().getMatchData(ref);
			boolean inter = match.isIntermolecular();
			PartRef group = cs.getSupergroups().getMembers(
					cs.getConnectorsTable().getConnectedObjects(ref, DataDictionary.SUPERGROUPID)[0])[0];
			for (Map<int[], double[]> terms : match.getMatches().values()) {
				for (Map.Entry<int[], double[]> term : terms.entrySet()) {
					String[] types = new String[term.getKey().length];
					for (int i = 0; i < types.length; i++) {
						types[i] = atoms.toMEMDString(inter ? atoms.getAtomByMDAtomTypeID(term.getKey()[i])
								: atoms.getAtomByMDAtomID(term.getKey()[i], group));
					}
					Arrays.sort(types);
					if (types.length == 2) {
						(inter ? pairs : bonds).put(String.join(" ", types), term.getValue()[inter ? 0 : 1]);
					}
				}
			}
		}
	}
}

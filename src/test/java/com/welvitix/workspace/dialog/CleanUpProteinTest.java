package com.welvitix.workspace.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.dataio.MoleculeIO;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Cmu;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.IntProperty;
import com.welvitix.chemicalsample.Residue;
import com.welvitix.chemicalsample.ResiduesDB;
import com.welvitix.chemicalsample.SequenceInterface;
import com.welvitix.chemicalsample.SequenceInfoFromPdbFile;
import com.welvitix.chemicalsample.StringProperty;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.window3d.ActionManager;
import com.welvitix.workspace.StartedWorkspace;
import com.welvitix.workspace.sequence.CleanUpProtein;

/**
 * Action &gt; Protein &gt; Clean up, with every option (no residues to build, so no
 * procedure runs). An Ala-Gly dipeptide (named atoms in residue groups, as a protein import gives
 * it) lacks the alanine CB; the clean-up the action starts with the dialog's parameters adds it
 * from the residue repository, closes the chain with OXT, charges the ends, fills every valence
 * with hydrogens, shows its summary with the counts (answered OK here) and hands the edit back to
 * the action.
 */
public class CleanUpProteinTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	private static final Object[][] ATOMS = {
			{ "N", 7, 1, -0.677, -1.230, -0.491 }, { "CA", 6, 1, -0.001, 0.064, -0.491 },
			{ "C", 6, 1, 1.499, -0.110, -0.491 }, { "O", 8, 1, 2.030, -1.227, -0.502 },
			{ "N", 7, 2, 2.250, 0.994, -0.479 }, { "CA", 6, 2, 3.700, 0.980, -0.480 },
			{ "C", 6, 2, 4.230, 2.400, -0.480 }, { "O", 8, 2, 3.480, 3.380, -0.480 } };

	/** Ala-Gly as the PDB import gives it (named atoms, AA residue groups), the Ala CB missing. */
	private static ChemicalSample alaGly() {
		ChemicalSample cs = new ChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		PartRef[] refs = new PartRef[ATOMS.length];
		for (int i = 0; i < ATOMS.length; i++) {
			Object[] a = ATOMS[i];
			refs[i] = atoms.addAtom((Integer) a[1], new double[] { (Double) a[3], (Double) a[4], (Double) a[5] }, null, 0, null);
			atoms.setAtomName(refs[i], (String) a[0]);
		}
		int[][] bonds = { { 0, 1 }, { 1, 2 }, { 2, 4 }, { 4, 5 }, { 5, 6 } };
		for (int[] b : bonds) {
			cs.connectAtoms(refs[b[0]], refs[b[1]], BondType.Single);
		}
		cs.connectAtoms(refs[2], refs[3], BondType.Double);
		cs.connectAtoms(refs[6], refs[7], BondType.Double);
		Groups groups = cs.getGroups();
		String[] names = { "ALA", "GLY" };
		for (int r = 0; r < 2; r++) {
			PartRef g = groups.addNewPart();
			groups.setGroupType(g, GroupType.AA);
			groups.setGroupName(g, names[r] + (r + 1));
			((StringProperty) groups.getOrMakeProperty("PDBName")).set(g, names[r]);
			((StringProperty) groups.getOrMakeProperty("Chain")).set(g, "A");
			((IntProperty) groups.getOrMakeProperty("Seqnum")).set(g, r + 1);
			for (int i = 0; i < 4; i++) {
				cs.getConnectorsTable().connect(g, refs[r * 4 + i], 80);
			}
		}
		// what a PDB import leaves: the file's sequence records (none here)
		cs.setSequenceInfoFromPdbFile(new SequenceInfoFromPdbFile());
		return cs;
	}

	private static JOptionPane pane(Container c) {
		for (Component k : c.getComponents()) {
			if (k instanceof JOptionPane) {
				return (JOptionPane) k;
			}
			if (k instanceof Container && pane((Container) k) != null) {
				return pane((Container) k);
			}
		}
		return null;
	}

	private static boolean clickOK(Container c) {
		for (Component k : c.getComponents()) {
			if (k instanceof AbstractButton && "OK".equals(((AbstractButton) k).getText())) {
				((AbstractButton) k).doClick();
				return true;
			}
			if (k instanceof Container && clickOK((Container) k)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs the clean-up with every option on the sample as the user selected it, answering its
	 * messages with OK.
	 * @return the messages shown
	 */
	private List<String> clean(final ChemicalSample cs) throws Exception {
		// the PDB file the sample came from, with its sequence records
		if (cs.getPath() == null || !new File(cs.getPath()).isFile()) {
			File pdb = m_temp.newFile("alagly.pdb");
			Files.write(pdb.toPath(), Arrays.asList("SEQRES   1 A    2  ALA GLY", "END"));
			cs.setPath(pdb.getPath());
		}
		final CountDownLatch done = new CountDownLatch(1);
		final List<String> messages = new CopyOnWriteArrayList<String>();
		final ActionManager action = new ActionManager() {
			@Override
			public void undoCancelledAction(boolean doEdits) {
				messages.add("cancelled");
				done.countDown();
			}

			@Override
			public void addEditsAfterAction() {
				done.countDown();
			}

			@Override
			public void finishAfterCACheProcedure() {
			}
		};
		SwingUtilities.invokeAndWait(() -> new CleanUpProtein(action, cs, null,
				new CleaningParameters(true, true, true, true)).clean());
		// the summary (and any warning) is answered as the user answers it
		long deadline = System.currentTimeMillis() + 30000;
		int after = 0;
		while (after < 15 && System.currentTimeMillis() < deadline) {
			if (done.getCount() == 0) {
				after++;
			}
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					JOptionPane p = w instanceof Dialog && w.isShowing() ? pane(w) : null;
					if (p != null) {
						messages.add(String.valueOf(p.getMessage()));
						clickOK(w);
					}
				}
			});
			Thread.sleep(100);
		}
		assertTrue("clean-up did not end; " + messages, done.await(1, TimeUnit.SECONDS));
		assertTrue(messages.toString(), !messages.contains("cancelled"));
		return messages;
	}

	@Test
	public void addsMissingAtomAndHydrogens() throws Exception {
		StartedWorkspace.get();
		final ChemicalSample cs = alaGly();
		final Atoms atoms = cs.getAtomsTable();
		// the whole protein selected, as the user selects it for a full clean-up
		cs.selectAll();
		List<String> messages = clean(cs);
		boolean cb = false, oxt = false;
		int hydrogens = 0;
		for (int i = 0; i < atoms.size(); i++) {
			cb |= "CB".equals(atoms.getAtomName(atoms.getPartRef(i)).trim());
			oxt |= "OXT".equals(atoms.getAtomName(atoms.getPartRef(i)).trim());
			hydrogens += atoms.getAtomicNumber(i) == 1 ? 1 : 0;
		}
		assertTrue("CB added", cb);
		assertTrue("OXT added", oxt);
		// the zwitterion H3N+-Ala-Gly-COO- carries 10 hydrogens
		assertEquals(10, hydrogens);
		assertEquals(0, cs.getNetCharge());
		assertEquals(1, atoms.getFormalCharge(atoms.getPartRef(0)));
		assertTrue("summary counts CB and OXT: " + messages, messages.toString().contains("Number of created atoms: 2"));
	}

	/**
	 * Cys-Met imported from a PDB file without SG, SD and CE gets them from the residue
	 * repository as sulphur (C-S near 1.81 A) and carbon.
	 */
	@Test
	public void cysAndMetGetSulphur() throws Exception {
		StartedWorkspace.get();
		File pdb = m_temp.newFile("cysmet.pdb");
		Files.write(pdb.toPath(), Arrays.asList("SEQRES   1 A    2  CYS MET",
				"ATOM      1  N   CYS A   1       1.359  -3.733  -2.484  1.00  0.00           N",
				"ATOM      2  CA  CYS A   1       1.791  -4.397  -3.685  1.00  0.00           C",
				"ATOM      3  C   CYS A   1       1.388  -5.850  -3.627  1.00  0.00           C",
				"ATOM      4  O   CYS A   1       1.544  -6.528  -2.640  1.00  0.00           O",
				"ATOM      5  CB  CYS A   1       3.310  -4.339  -3.786  1.00  0.00           C",
				"ATOM      6  N   MET A   2       0.839  -6.404  -4.704  1.00  0.00           N",
				"ATOM      7  CA  MET A   2       0.429  -7.783  -4.726  1.00  0.00           C",
				"ATOM      8  C   MET A   2       0.803  -8.395  -6.054  1.00  0.00           C",
				"ATOM      9  O   MET A   2      -0.019  -8.854  -6.811  1.00  0.00           O",
				"ATOM     10  CB  MET A   2      -1.085  -7.871  -4.582  1.00  0.00           C",
				"ATOM     11  CG  MET A   2      -1.505  -7.261  -3.251  1.00  0.00           C", "END"));
		ChemicalSample cs = MoleculeIO.createChemicalSample(pdb.getPath());
		cs.selectAll();
		clean(cs);
		Atoms atoms = cs.getAtomsTable();
		int[] count = new int[17];
		for (int i = 0; i < atoms.size(); i++) {
			count[atoms.getAtomicNumber(i)]++;
			if (atoms.getAtomicNumber(i) == 16) {
				for (PartRef b : atoms.getBondedAtoms(atoms.getPartRef(i))) {
					double d = Cmu.pDist(atoms.getAtomXYZ(i), atoms.getAtomXYZ(b));
					assertEquals(atoms.getAtomicNumber(b) == 6 ? 1.81 : 1.35, d, 0.03);
				}
			}
		}
		// the zwitterion H3N+-Cys-Met-COO-: C8H16N2O3S2
		assertEquals("C8 H16 N2 O3 S2", "C" + count[6] + " H" + count[1] + " N" + count[7] + " O" + count[8] + " S" + count[16]);
	}

	/**
	 * Ala-Gly imported from a PDB file that lists OXT after O (its C-OXT bond comes first
	 * among C's bonds) gets the -1 on OXT, single-bonded, and no hydrogen on either oxygen.
	 */
	@Test
	public void chargesTheSingleBondedTerminalOxygen() throws Exception {
		StartedWorkspace.get();
		File pdb = m_temp.newFile("alagly.pdb");
		Files.write(pdb.toPath(), Arrays.asList("SEQRES   1 A    2  ALA GLY",
				"ATOM      1  N   ALA A   1       0.000   0.000   0.000  1.00  0.00           N",
				"ATOM      2  CA  ALA A   1       1.458   0.000   0.000  1.00  0.00           C",
				"ATOM      3  C   ALA A   1       2.009   0.711  -1.231  1.00  0.00           C",
				"ATOM      4  O   ALA A   1       1.600   0.422  -2.356  1.00  0.00           O",
				"ATOM      5  CB  ALA A   1       1.994  -1.432   0.063  1.00  0.00           C",
				"ATOM      6  N   GLY A   2       2.936   1.637  -1.008  1.00  0.00           N",
				"ATOM      7  CA  GLY A   2       3.545   2.390  -2.098  1.00  0.00           C",
				"ATOM      8  C   GLY A   2       5.054   2.174  -2.143  1.00  0.00           C",
				"ATOM      9  O   GLY A   2       5.734   2.305  -1.125  1.00  0.00           O",
				"ATOM     10  OXT GLY A   2       5.551   1.864  -3.247  1.00  0.00           O", "END"));
		ChemicalSample cs = MoleculeIO.createChemicalSample(pdb.getPath());
		cs.selectAll();
		clean(cs);
		Atoms atoms = cs.getAtomsTable();
		int hydrogens = 0;
		for (int i = 0; i < atoms.size(); i++) {
			hydrogens += atoms.getAtomicNumber(i) == 1 ? 1 : 0;
			if (atoms.getFormalCharge(atoms.getPartRef(i)) == -1) {
				PartRef c = atoms.getBondedAtoms(atoms.getPartRef(i))[0];
				assertEquals(BondType.Single, cs.getBondsTable().getBondType(cs.getBondsTable().getBondBetween(c, atoms.getPartRef(i))));
			}
		}
		// the zwitterion H3N+-Ala-Gly-COO-: C5H10N2O3
		assertEquals(10, hydrogens);
		assertEquals(0, cs.getNetCharge());
	}

	/**
	 * Only the glycine selected (a residue picked in the Model Explorer): the unselected alanine is
	 * left as it is (no CB, no chain ends), hydrogens go on the glycine alone.
	 */
	@Test
	public void cleansOnlySelectedResidues() throws Exception {
		StartedWorkspace.get();
		ChemicalSample cs = alaGly();
		Atoms atoms = cs.getAtomsTable();
		cs.selectPartRef(cs.getGroups().getPartRef(1));
		clean(cs);
		int hydrogens = 0;
		for (int i = 0; i < atoms.size(); i++) {
			assertTrue("heavy atoms only added to selected residues", atoms.getAtomicNumber(i) == 1 || i < 8);
			hydrogens += atoms.getAtomicNumber(i) == 1 ? 1 : 0;
		}
		// H-N, H2-CA and the H on the C that lacks its OXT
		assertEquals(4, hydrogens);
	}

	private static final String REPOSITORY = new File("install/Repository.zip").getAbsolutePath();

	/**
	 * The peptide of these residues built as the sequence window builds it, with one atom and its
	 * hydrogens deleted from residue gap (or its heavy atoms but that one written to a PDB file and
	 * imported), cleaned up as a user does.
	 */
	private ChemicalSample cleanedPeptide(String[] codes, int gap, String name, boolean pdb) throws Exception {
		ChemicalSample cs = new ChemicalSample();
		double[] helix = { Math.toRadians(-57), Math.toRadians(-47), Math.PI };
		for (int i = 0; i < codes.length; i++) {
			SequenceInterface.insertResidue2Groups(MoleculeIO.readFragment(REPOSITORY,
					"Repository/" + ResiduesDB.getResidueBy3Code(codes[i]).getRepositoryFileName()), cs, i, helix,
					Residue.ResidueType.AMINO_ACID);
		}
		Groups groups = cs.getGroups();
		Atoms atoms = cs.getAtomsTable();
		PartRef atom = groups.getResidueAtombyName(groups.getGroupAtoms(cs.fetchSequence().get(gap).getGroupPartRef()), name);
		List<String> lines = new java.util.ArrayList<String>(Arrays.asList("SEQRES   1 A    3  " + String.join(" ", codes)));
		for (int r = 0; r < codes.length; r++) {
			for (PartRef a : groups.getGroupAtoms(cs.fetchSequence().get(r).getGroupPartRef())) {
				double[] x = atoms.getAtomXYZ(a);
				if (atoms.getAtomicNumber(a) > 1 && a != atom) {
					lines.add(String.format("ATOM  %5d  %-3s %s A%4d    %8.3f%8.3f%8.3f  1.00  0.00          %2s", lines.size(),
							atoms.getAtomName(a).trim(), codes[r], r + 1, x[0], x[1], x[2], atoms.getAtomSymbol(a)));
				}
			}
		}
		for (PartRef h : atoms.getBondedAtoms(atom)) {
			if (atoms.getAtomicNumber(h) == 1) {
				cs.delete(h);
			}
		}
		cs.delete(atom);
		File file = File.createTempFile("peptide", ".pdb", m_temp.getRoot());
		lines.add("END");
		Files.write(file.toPath(), lines);
		cs = pdb ? MoleculeIO.createChemicalSample(file.getPath()) : cs;
		cs.setPath(file.getPath());
		cs.selectAll();
		clean(cs);
		return cs;
	}

	private static String formula(ChemicalSample cs) {
		int[] count = new int[9];
		Atoms atoms = cs.getAtomsTable();
		for (int i = 0; i < atoms.size(); i++) {
			count[atoms.getAtomicNumber(i)]++;
		}
		return "C" + count[6] + " H" + count[1] + " N" + count[7] + " O" + count[8];
	}

	/**
	 * A ring atom left out of a Phe, a Tyr, a His and a Trp (CZ at the chain's start, CE2 and
	 * the fused CD2 in its middle, NE2 at its end), in a peptide built from the repository's
	 * aromatic residues or imported from a PDB file (Kekule rings), is built in its ring, with its
	 * hydrogen: its ring bonds 1.30-1.45 A, the ring flat, the formula that of the complete peptide.
	 */
	@Test
	public void buildsMissingRingAtomInItsRing() throws Exception {
		StartedWorkspace.get();
		String[][] peptides = { { "PHE", "ALA", "SER" }, { "GLY", "TYR", "SER" }, { "GLY", "ALA", "HIS" }, { "GLY", "TRP", "SER" } };
		String[][] rings = { { "CZ", "CE1", "CD1", "CG", "CD2", "CE2" }, { "CE2", "CD2", "CG", "CD1", "CE1", "CZ" },
				{ "NE2", "CD2", "CG", "ND1", "CE1" }, { "CD2", "CG", "CD1", "NE1", "CE2", "CZ3", "CE3" } };
		String[] formulas = { "C15 H21 N3 O5", "C14 H19 N3 O6", "C11 H17 N5 O4", "C16 H20 N4 O5" };
		for (int p = 0; p < 2 * peptides.length; p++) {
			int q = p % 4;
			int at = new int[] { 0, 1, 2, 1 }[q];
			ChemicalSample cs = cleanedPeptide(peptides[q], at, rings[q][0], p >= 4);
			Atoms atoms = cs.getAtomsTable();
			PartRef[] residue = cs.getGroups().getGroupAtoms(cs.fetchSequence().get(at).getGroupPartRef());
			double[][] xyz = new double[rings[q].length][];
			for (int i = 0; i < xyz.length; i++) {
				xyz[i] = atoms.getAtomXYZ(cs.getGroups().getResidueAtombyName(residue, rings[q][i]));
			}
			for (PartRef b : atoms.getBondedAtoms(cs.getGroups().getResidueAtombyName(residue, rings[q][0]))) {
				double d = Cmu.pDist(xyz[0], atoms.getAtomXYZ(b));
				assertTrue(rings[q][0] + " bond " + d, atoms.getAtomicNumber(b) == 1 ? d < 1.1 : d > 1.3 && d < 1.45);
			}
			// every listed atom (the fused ring's too) in the plane of the second, third and fourth
			double[] a = new double[3], b = new double[3], normal = new double[3];
			Cmu.vSub(xyz[1], xyz[2], a);
			Cmu.vSub(xyz[3], xyz[2], b);
			Cmu.vCross(a, b, normal);
			Cmu.vNormal(normal);
			for (double[] x : xyz) {
				Cmu.vSub(x, xyz[2], a);
				assertEquals(rings[q][0] + " out of the ring's plane", 0, Cmu.aDot(a, normal), 0.1);
			}
			assertEquals(formulas[q], formula(cs));
		}
	}

	/**
	 * A PDB file's last residue with its OXT and without a ring atom (as many as the template
	 * has) is not taken as complete: the Phe CZ is built, with its hydrogen.
	 */
	@Test
	public void buildsMissingRingAtomNextToOXT() throws Exception {
		StartedWorkspace.get();
		File pdb = m_temp.newFile("gf.pdb");
		Files.write(pdb.toPath(), """
			SEQRES   1 A    2  GLY PHE
			ATOM      1  N   GLY A   1       2.900   1.744   0.893  1.00  0.00           N
			ATOM      2  CA  GLY A   1       3.457   3.068   0.956  1.00  0.00           C
			ATOM      3  C   GLY A   1       4.949   3.031   0.733  1.00  0.00           C
			ATOM      4  O   GLY A   1       5.677   2.280   1.338  1.00  0.00           O
			ATOM      5  N   PHE A   2       5.483   3.856  -0.163  1.00  0.00           N
			ATOM      6  CA  PHE A   2       6.896   3.879  -0.431  1.00  0.00           C
			ATOM      7  C   PHE A   2       7.440   5.254  -0.131  1.00  0.00           C
			ATOM      8  O   PHE A   2       7.966   5.942  -0.974  1.00  0.00           O
			ATOM      9  CB  PHE A   2       7.144   3.592  -1.906  1.00  0.00           C
			ATOM     10  CG  PHE A   2       8.615   3.640  -2.183  1.00  0.00           C
			ATOM     11  CD1 PHE A   2       9.148   4.686  -2.927  1.00  0.00           C
			ATOM     12  CE1 PHE A   2      10.513   4.732  -3.184  1.00  0.00           C
			ATOM     13  CE2 PHE A   2      10.812   2.684  -1.953  1.00  0.00           C
			ATOM     14  CD2 PHE A   2       9.447   2.639  -1.696  1.00  0.00           C
			ATOM     15  OXT PHE A   2       7.329   5.752   1.183  1.00  0.00           O
			END
			""".getBytes());
		ChemicalSample cs = MoleculeIO.createChemicalSample(pdb.getPath());
		cs.selectAll();
		clean(cs);
		PartRef[] phe = cs.getGroups().getGroupAtoms(cs.fetchSequence().get(1).getGroupPartRef());
		assertTrue("CZ built", cs.getGroups().getResidueAtombyName(phe, "CZ") != null);
		// the zwitterion H3N+-Gly-Phe-COO-
		assertEquals("C11 H14 N2 O3", formula(cs));
	}

	/**
	 * Ala-Gly whose alanine atoms carry no names (none matches the repository's) gets no
	 * atom built there, and the clean-up ends.
	 */
	@Test
	public void endsOnResidueWithUnnamedAtoms() throws Exception {
		StartedWorkspace.get();
		ChemicalSample cs = alaGly();
		for (int i = 0; i < 4; i++) {
			cs.getAtomsTable().setAtomName(cs.getAtomsTable().getPartRef(i), null);
		}
		cs.selectAll();
		clean(cs);
	}
}

package com.welvitix.workspace.window3d.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.chemistry.Beautifier;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.commonplatform.framework.mdi.View;
import com.welvitix.ImportLog;
import com.welvitix.chemicalsample.AtomHybrid;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.CACheUndoManager;
import com.welvitix.workspace.ChemicalSampleChildWindow;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.Workspace3DWindowTemplate;
import com.welvitix.workspace.WorkspaceMainFrame;

/**
 * Action &gt; Beautify on a badly drawn model (heavy atoms of acetic acid, bond lengths
 * off, no hydrogens): Check valence selects the atoms whose valence is not filled; Comprehensive
 * adds the hydrogens, sets the hybridizations and the bond lengths, after which the valence
 * checks clean.
 */
public class BeautifyStructureTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	private static final String DRAWN = "acetic\n  drawn\n\n"
			+ "  4  3  0  0  0  0  0  0  0  0999 V2000\n"
			+ "    0.0000    0.0000    0.0000 C   0  0\n"
			+ "    2.1000    0.0000    0.0000 C   0  0\n"
			+ "    2.9000    0.9000    0.0000 O   0  0\n"
			+ "    2.9000   -1.4000    0.0000 O   0  0\n"
			+ "  1  2  1  0\n  2  3  2  0\n  2  4  1  0\nM  END\n";

	@Test
	public void checkValenceThenComprehensiveBeautify() throws Exception {
		File mol = new File(m_folder.getRoot(), "acetic.mol");
		Files.write(mol.toPath(), DRAWN.getBytes(StandardCharsets.US_ASCII));
		ChemicalSampleDocument doc = (ChemicalSampleDocument) new Workspace3DWindowTemplate().createDocument();
		assertTrue(doc.open(null, mol.getPath(), null, new ImportLog()));
		ChemicalSample cs = doc.getChemicalSample();
		ChemicalSampleChildWindow window = new ChemicalSampleChildWindow(new View(doc), null);
		CACheUndoManager um = new CACheUndoManager();
		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "beautify");

		// the methyl carbon and the hydroxyl oxygen lack hydrogens (no message: not OK)
		W3DBeautifyCheckValenceAction check = new W3DBeautifyCheckValenceAction(null, "BEAUTIFY_CHECK_VALENCE", "BEAUTIFY_CHECK_VALENCE");
		check.m_chemicalSampleWindow = window;
		check.performAction(event, cs, um);
		Atoms atoms = cs.getAtomsTable();
		assertEquals(2, cs.getSelectedAtomCount());

		cs.selectAll();
		W3DBeautifyComprehensiveAction comprehensive = new W3DBeautifyComprehensiveAction(null, "BEAUTIFY_COMPREHENSIVE", null, null,
				"BEAUTIFY_COMPREHENSIVE", 'B');
		comprehensive.m_chemicalSampleWindow = window;
		comprehensive.performAction(event, cs, um);
		atoms = cs.getAtomsTable();
		assertEquals("C2H4O2", 8, atoms.size());
		PartRef methyl = atoms.getPartRef(0), carboxyl = atoms.getPartRef(1);
		assertEquals(AtomHybrid.SP3_Hybrid, atoms.getHybridization(methyl));
		assertEquals(AtomHybrid.SP2_Hybrid, atoms.getHybridization(carboxyl));
		assertEquals("C-C", 1.5, cs.measureDistance(methyl, carboxyl), 0.08);
		assertEquals("C=O", 1.22, cs.measureDistance(carboxyl, atoms.getPartRef(2)), 0.08);
		assertTrue(Beautifier.beautifyCheckValence(cs));
		assertTrue(Beautifier.beautifyCheckHybridization(cs));

	}

	/**
	 * A pyridine N-oxide of heavy atoms (N-O 1.34 A, no CONECT) opened from a .pdb and
	 * beautified keeps its aromatic ring with N+ and O- (C5H5NO), not an N-OH and a ring CH2.
	 */
	@Test
	public void heavyAtomPyridineNOxideComesOutAromatic() throws Exception {
		String[] xyz = { "N 1.000 2.000 -0.500", "C 1.695 3.109 -0.937", "C 1.282 4.373 -0.565", "C 0.166 4.528 0.248",
				"C -0.535 3.410 0.688", "C -0.121 2.147 0.317", "O 1.406 0.776 -0.864" };
		StringBuilder pdb = new StringBuilder();
		for (int i = 0; i < xyz.length; i++) {
			String[] f = xyz[i].split(" ");
			pdb.append(String.format("HETATM%5d %-4s UNL     1    %8s%8s%8s  1.00  0.00          %2s\n", i + 1, f[0] + (i + 1), f[1], f[2],
					f[3], f[0]));
		}
		File file = new File(m_folder.getRoot(), "pyno.pdb");
		Files.write(file.toPath(), (pdb + "END\n").getBytes(StandardCharsets.US_ASCII));
		ChemicalSample cs = openAndBeautify(file, false);
		Atoms atoms = cs.getAtomsTable();
		assertEquals("C5H5NO", 12, atoms.size());
		assertEquals(1, atoms.getFormalCharge(atoms.getPartRef(0)));
		assertEquals(-1, atoms.getFormalCharge(atoms.getPartRef(6)));
	}

	/**
	 * A heavy-atom 1-hydroxy-2-pyridone .xyz (N-O 1.38 A, C=O 1.24 A) through Beautify &gt;
	 * Bonds, whose second bond-order pass sees the ring CH carbons still lacking their hydrogens,
	 * then Comprehensive keeps its N-OH and C=O (no N+ with an H beside an O-).
	 */
	@Test
	public void hydroxypyridoneKeepsItsNOHThroughBeautifyBonds() throws Exception {
		File file = new File(m_folder.getRoot(), "hydroxypyridone.xyz");
		Files.write(file.toPath(), ("8\n1-hydroxy-2-pyridone\nN 0.000 1.390 0\nC 1.204 0.695 0\nC 1.204 -0.695 0\nC 0.000 -1.390 0\n"
				+ "C -1.204 -0.695 0\nC -1.204 0.695 0\nO 0.000 2.770 0\nO 2.278 1.315 0\n").getBytes(StandardCharsets.US_ASCII));
		ChemicalSample cs = openAndBeautify(file, true);
		Atoms atoms = cs.getAtomsTable();
		assertEquals("C5H5NO2", 13, atoms.size());
		assertEquals(0, atoms.getFormalCharge(atoms.getPartRef(0)));
		assertEquals("N bonded to C, C and O only", 3, atoms.getBondedAtoms(atoms.getPartRef(0)).length);
		assertEquals("O-H", 2, atoms.getBondedAtoms(atoms.getPartRef(6)).length);
		assertEquals(BondType.Double, cs.getBondsTable().getBondType(cs.getBondsTable().getBondBetween(atoms.getPartRef(1), atoms.getPartRef(7))));
	}

	/**
	 * Action &gt; Beautify &gt; Embed conformer on ethanol whose oxygen keeps a link to a group
	 * that is gone: the embedding drops that link, and undo gives the sample back as it was.
	 */
	@Test
	public void embedConformerIsUndoneToTheSampleAsItWas() throws Exception {
		SampleWindow w = new SampleWindow();
		ChemicalSample cs = w.sample();
		Atoms atoms = cs.getAtomsTable();
		PartRef c1 = atoms.addAtom(6, new double[] { 0, 0, 0 }, null, 0, AtomHybrid.SP3_Hybrid);
		PartRef c2 = atoms.addAtom(6, new double[] { 1.54, 0, 0 }, null, 0, AtomHybrid.SP3_Hybrid);
		PartRef o = atoms.addAtom(8, new double[] { 2.0, 1.4, 0 }, null, 0, AtomHybrid.SP3_Hybrid);
		cs.connectAtoms(c1, c2, BondType.Single);
		cs.connectAtoms(c2, o, BondType.Single);
		cs.getConnectorsTable().connect(o, PartRef.getPartRef(DataDictionary.MOLGROUPID, 7), 0);
		int links = cs.getConnectorsTable().size();
		WorkspaceMainFrame frame = new WorkspaceMainFrame() {
			private static final long serialVersionUID = 1L;

			@Override
			public MDIChildWindow getActiveChildWindow() {
				return w.m_window;
			}
		};
		w.on(new W3DEmbedConformerAction(frame, "EMBED_CONFORMER", "EMBED_CONFORMER"))
				.performAction(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "embed"), cs, w.m_undoManager);
		assertEquals("C2H6O", 9, w.sample().getAtomCount());
		assertEquals(1, w.m_edits.size());
		w.m_edits.get(0).undo();
		assertEquals(3, w.sample().getAtomCount());
		assertEquals(links, w.sample().getConnectorsTable().size());
	}

	/** Opens a file as File &gt; Open does, runs Beautify &gt; Bonds first if asked, then Beautify &gt; Comprehensive. */
	private ChemicalSample openAndBeautify(File file, boolean bondsFirst) throws Exception {
		ChemicalSampleDocument doc = (ChemicalSampleDocument) new Workspace3DWindowTemplate().createDocument();
		assertTrue(doc.open(null, file.getPath(), null, new ImportLog()));
		ChemicalSample cs = doc.getChemicalSample();
		if (bondsFirst) {
			Beautifier.beautifyBonds(cs);
		}
		W3DBeautifyComprehensiveAction comprehensive = new W3DBeautifyComprehensiveAction(null, "BEAUTIFY_COMPREHENSIVE", null, null,
				"BEAUTIFY_COMPREHENSIVE", 'B');
		comprehensive.m_chemicalSampleWindow = new ChemicalSampleChildWindow(new View(doc), null);
		comprehensive.performAction(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "beautify"), cs, new CACheUndoManager());
		return cs;
	}
}

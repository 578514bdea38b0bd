package com.welvitix.workspace.StructureSketcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import javax.swing.undo.UndoManager;

import org.junit.Test;
import org.openscience.cdk.interfaces.IChemFile;
import org.openscience.cdk.io.MDLV2000Reader;
import org.openscience.cdk.silent.SilentChemObjectBuilder;

import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;

/**
 * A structure drawn flat in the 2D sketcher (the heavy atoms of acetic acid) becomes a 3D
 * model when the sketch is taken as a sample ("2D -&gt; 3D"): hydrogens completed, atoms out of
 * the drawing plane, bond lengths of a 3D model.
 */
public class SketchTo3DTest {

	private static final String SKETCH = "\n  sketch 2D\n\n"
			+ "  4  3  0  0  0  0  0  0  0  0999 V2000\n"
			+ "    0.0000    0.0000    0.0000 C   0  0\n"
			+ "    0.8660    0.5000    0.0000 C   0  0\n"
			+ "    1.7320    0.0000    0.0000 O   0  0\n"
			+ "    0.8660    1.5000    0.0000 O   0  0\n"
			+ "  1  2  1  0\n  2  3  1  0\n  2  4  2  0\nM  END\n";

	@Test
	public void flatSketchBecomesA3DModelWithHydrogens() throws Exception {
		JChemPaintSketcher sketcher = new JChemPaintSketcher(null, new UndoManager());
		IChemFile drawn;
		try (MDLV2000Reader reader = new MDLV2000Reader(new StringReader(SKETCH))) {
			drawn = reader.read(SilentChemObjectBuilder.getInstance().newInstance(IChemFile.class));
		}
		sketcher.processChemFile(drawn);

		ChemicalSample model = sketcher.getChemicalSample();
		assertNotNull("the sketch converts", model);
		Atoms atoms = model.getAtomsTable();
		assertEquals("C2H4O2", 8, atoms.size());
		int hydrogens = 0;
		double minZ = Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
		for (int i = 0; i < atoms.size(); i++) {
			if (atoms.getAtomicNumber(i) == 1) {
				hydrogens++;
			}
			minZ = Math.min(minZ, atoms.getAtomXYZ(i)[2]);
			maxZ = Math.max(maxZ, atoms.getAtomXYZ(i)[2]);
		}
		assertEquals(4, hydrogens);
		assertTrue("methyl hydrogens leave the drawing plane", maxZ - minZ > 0.5);
		// the sketch's unit bond lengths become those of a model: C-C about 1.5 A
		double[] c1 = atoms.getAtomXYZ(0), c2 = atoms.getAtomXYZ(1);
		double cc = Math.sqrt(Math.pow(c1[0] - c2[0], 2) + Math.pow(c1[1] - c2[1], 2) + Math.pow(c1[2] - c2[2], 2));
		assertEquals(1.5, cc, 0.1);
	}

	/** A sketch of three unconnected molecules (methanol, water, ethane). */
	private static final String THREE = "\n  sketch 2D\n\n"
			+ "  5  2  0  0  0  0  0  0  0  0999 V2000\n"
			+ "    0.0000    0.0000    0.0000 C   0  0\n"
			+ "    0.8660    0.5000    0.0000 O   0  0\n"
			+ "    4.0000    0.0000    0.0000 O   0  0\n"
			+ "    7.0000    0.0000    0.0000 C   0  0\n"
			+ "    7.8660    0.5000    0.0000 C   0  0\n"
			+ "  1  2  1  0\n  4  5  1  0\nM  END\n";

	@Test
	public void everySketchedMoleculeComesOutIn3DApart() throws Exception {
		JChemPaintSketcher sketcher = new JChemPaintSketcher(null, new UndoManager());
		try (MDLV2000Reader reader = new MDLV2000Reader(new StringReader(THREE))) {
			sketcher.processChemFile(reader.read(SilentChemObjectBuilder.getInstance().newInstance(IChemFile.class)));
		}
		ChemicalSample model = sketcher.getChemicalSample();
		StringBuffer formula = new StringBuffer();
		model.getMolecularFormula(formula);
		assertEquals("CH4O + H2O + C2H6", "C3H12O2", formula.toString());
		Atoms atoms = model.getAtomsTable();
		for (int i = 0; i < atoms.size(); i++) {
			for (int j = i + 1; j < atoms.size(); j++) {
				double[] p = atoms.getAtomXYZ(i), q = atoms.getAtomXYZ(j);
				double d = Math.sqrt(Math.pow(p[0] - q[0], 2) + Math.pow(p[1] - q[1], 2) + Math.pow(p[2] - q[2], 2));
				assertTrue(i + "-" + j + " " + d, d > 1.5 || model.getBondsTable().getBondBetween(atoms.getPartRef(i), atoms.getPartRef(j)) != null);
			}
		}
	}
}

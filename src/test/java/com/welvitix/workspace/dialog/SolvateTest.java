package com.welvitix.workspace.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.commonplatform.dataio.CSFReader;
import com.commonplatform.dataio.InstalledFormats;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.chemicalsample.AtomHybrid;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Cmu;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * Solvation with a predefined solvent box, in the steps of the solvator: the box file
 * is read with its cell, tiled into the target cell, trimmed to it, and the solvent molecules
 * that come too close to the solute are deleted while the solute stays.
 */
public class SolvateTest {

	@Test
	public void waterBoxIsTiledTrimmedAndClearedAroundTheSolute() {
		String path = new File(new File("install/FragmentLibrary", "WELVITIX Solvent Boxes"), "water.csf").getAbsolutePath();
		CSFReader reader = (CSFReader) InstalledFormats.getMoleculeReader(path);
		ChemicalSample solvent = reader.read(path, null);
		MDBox sourceBox = solvent.getMDBoxPart().getBox();
		assertNotNull("the solvent box keeps its cell", sourceBox);
		assertEquals(9.32, sourceBox.getA(), 1e-9);

		ChemicalSample cs = new ChemicalSample();
		PartRef solute = cs.getAtomsTable().addAtom(54, new double[] { 6, 6, 6 }, null, 0, AtomHybrid.Unknown_Hybrid);
		cs.getMDBoxPart().setBox(new MDBox(new double[3], true, 12, 12, 12, 90, 90, 90));
		MDBox target = cs.getMDBoxPart().getBox();
		double[] o = target.getOrigin(true);
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 2; j++) {
				for (int k = 0; k < 2; k++) {
					solvent.copyInto(cs, new double[] { o[0] + sourceBox.getA() * (i + 0.5), o[1] + sourceBox.getB() * (j + 0.5),
							o[2] + sourceBox.getC() * (k + 0.5) }, null);
				}
			}
		}
		int copied = cs.getAtomsTable().size() - 1;
		assertEquals(8 * solvent.getAtomsTable().size(), copied);
		// waters of one tile and of neighbouring tiles come no closer than in water (the box's
		// lattice of like-turned waters had hydrogens 1.22 A apart)
		for (int i = 1; i <= copied; i++) {
			for (int j = 1; j < i; j++) {
				int anum = cs.getAtomsTable().getAtomicNumber(i);
				if (anum == cs.getAtomsTable().getAtomicNumber(j) && (i - 1) / 3 != (j - 1) / 3) {
					assertTrue(i + "/" + j, Cmu.pDist(cs.getAtomsTable().getAtomXYZ(i), cs.getAtomsTable().getAtomXYZ(j)) >= (anum == 1 ? 1.5 : 2.5));
				}
			}
		}

		// trim to the cell, whole molecules, the solute kept
		cs.selectAll();
		cs.clearAllSelectionFlag(SelFlag.TSELECT2);
		for (PartRef atom : cs.getAtomsTable().getSelectedPartRefs()) {
			double[] xyz = cs.getAtomsTable().getAtomXYZ(atom);
			if (xyz[0] > 12 || xyz[1] > 12 || xyz[2] > 12) {
				cs.selectPartRef(atom, SelFlag.TSELECT2.getSelFlag());
			}
		}
		cs.clearSelectPartRef(solute, SelFlag.TSELECT2.getSelFlag());
		cs.extendSelectionToMolecules(SelFlag.TSELECT2);
		cs.deleteSelectedObjects(SelFlag.TSELECT2);
		int trimmed = cs.getAtomsTable().size();
		assertTrue(trimmed < copied && trimmed % 3 == 1);

		// molecules within 3 A of the solute go
		cs.clearAllSelectionFlag(SelFlag.USELECT);
		cs.selectPartRef(solute);
		cs.clearAllSelectionFlag(SelFlag.TSELECT2);
		cs.getAtomsTable().getDFlagProperty().setAllSelectionFlagIfSelected(SelFlag.TSELECT2, SelFlag.USELECT);
		cs.selectClosestAtomsByDistance(3.0);
		cs.extendSelectionToMolecules(SelFlag.USELECT);
		cs.getAtomsTable().getDFlagProperty().clearAllSelectionFlagIfSelected(SelFlag.USELECT.getSelFlag(), SelFlag.TSELECT2.getSelFlag());
		cs.clearAllSelectionFlag(SelFlag.TSELECT2);
		cs.deleteSelectedObjects(SelFlag.USELECT);

		assertTrue(cs.partExists(solute));
		assertEquals("whole water molecules only", 0, (cs.getAtomsTable().size() - 1) % 3);
		for (int r = 0; r < cs.getAtomsTable().size(); r++) {
			PartRef a = cs.getAtomsTable().getPartRef(r);
			if (a != solute) {
				assertTrue(cs.measureDistance(a, solute) > 3.0);
			}
		}
		assertEquals(2 * (cs.getAtomsTable().size() - 1) / 3, cs.getBondsTable().size());
	}

	/** A solvent file named in another case than the built-in table gets its density. */
	@Test
	public void solventFileInOtherCaseGetsItsKnownDensity() throws Exception {
		File folder = Files.createTempDirectory("solvents").toFile();
		new File(folder, "Benzene.csf").createNewFile();
		String oldUser = WELVITIXPreferences.getCACheUserPath();
		WELVITIXPreferences.setCACheUserPath(folder.getAbsolutePath());
		try {
			assertEquals(0.8765, new Solvents(null, folder.getAbsolutePath()).getDefaultDensity("Benzene"), 1e-9);
		} finally {
			WELVITIXPreferences.setCACheUserPath(oldUser);
		}
	}
}

package com.welvitix.chemicalsample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.welvitix.chemicalsample.datadictionary.PartRef;

/** View tables, cells and the crystal builder working on a sample. */
public class ModelViewsTest {

	@Test
	public void atomAttributesGoToTheSelectedAtomsViews() {
		ChemicalSample cs = new ChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		PartRef a1 = atoms.addAtom(6, new double[] { 0, 0, 0 }, null, 0, null);
		PartRef a2 = atoms.addAtom(8, new double[] { 1.2, 0, 0 }, null, 0, null);
		PartRef window = cs.getWindowViewTable().addNewPart();
		atoms.selectPart(a2);
		AtomAttributes attr = new AtomAttributes();
		attr.setColorAtomsBy(2);
		attr.setColorIndex(5);
		attr.setIsVisible(false);
		attr.setInChemicalSample(cs, window, false);
		AtomView view = cs.getAtomViewTable();
		PartRef v2 = view.getAtomView(a2, window, false);
		assertNotNull(v2);
		assertFalse(view.isVisible(v2));
		assertEquals(5, view.getInt(v2, AtomView.COLOR_INDEX, -1));
		assertTrue(view.isVisible(view.getEffectiveView(a1, window)));
		assertSame(v2, view.getAtomView(a2, window, true));
		assertEquals(5, cs.getAtomAttributes(window).getColorIndex());
	}

	@Test
	public void boxIsStoredAndDensityApplied() {
		ChemicalSample cs = new ChemicalSample();
		cs.getAtomsTable().addAtom(18, new double[] { 5, 5, 5 }, null, 0, null);
		cs.getMDBoxPart().setBox(new MDBox(new double[3], true, 10, 10, 10, 90, 90, 90));
		double d = MDBoxTools.getDensity(cs);
		assertEquals(39.948 * 1.66053906660 / 1000.0, d, 1e-9);
		MDBoxTools.applyDensity(cs, d / 8.0);
		MDBox box = cs.getMDBoxPart().getBox();
		assertEquals(20, box.getA(), 1e-6);
		assertEquals(10, cs.getAtomsTable().getAtomXYZ(0)[0], 1e-6);
	}

	@Test
	public void inversionCenterDoublesAnAtom() {
		ChemicalSample cs = new ChemicalSample();
		cs.getAtomsTable().addAtom(6, new double[] { 1, 2, 3 }, null, 0, null);
		SpaceGroupUtils.BuildSettings s = new SpaceGroupUtils.BuildSettings();
		s.m_SpaceGroup = "P-1";
		assertTrue(cs.getCrystalTable().DoCrystalBuild(s, Crystals.BUILD_MOLECULE, false, null));
		assertEquals(2, cs.getAtomsTable().size());
		assertNotNull(cs.getCrystalTable().getCrystal());
		assertEquals(10.0, cs.getCrystalTable().getCell(cs.getCrystalTable().getCrystal()).getA(), 1e-9);
	}

	@Test
	public void isolatedAtomAreaIsItsWholeSphere() throws Exception {
		ChemicalSample cs = new ChemicalSample();
		cs.getAtomsTable().addAtom(18, new double[] { 0, 0, 0 }, null, 0, null);
		cs.getAtomsTable().addAtom(18, new double[] { 2.5, 0, 0 }, null, 0, null);
		GraphicsFiles gf = cs.getGraphicsFilesTable();
		gf.measureAccessibleAtomSurfaceAreas(1.4, 1.0, "sas_test");
		double r = PeriodicTable.getVDWRadius(18, 0) + 1.4;
		double a0 = Double.parseDouble(cs.getAtomsTable().getProperty("sas_test").getAsString(0));
		assertTrue(a0 < 4 * Math.PI * r * r && a0 > 0.5 * 4 * Math.PI * r * r);
		PartRef window = cs.getWindowViewTable().addNewPart();
		PartRef surface = gf.viewAccessibleSurface(window, false, false, 1.4, null);
		assertEquals(GraphicsFiles.SurfaceType.ACCESSIBLE, gf.getKnownSurfaceType(surface));
		assertTrue(cs.getSurfaceViewTable().isVisible(gf.getSurfaceView(surface, window)));
		java.io.File f = new java.io.File(gf.getProperty(GraphicsFiles.FILENAME).getAsString(0));
		assertTrue(f.isFile());
		f.delete();
	}
}

package com.welvitix.chemicalsample.qe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;

import org.junit.Test;

import com.commonplatform.dataio.qeif.CreateQEInputUtil;
import com.welvitix.KnownProcedures.QECalcType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.QEMultiSettings;
import com.welvitix.chemicalsample.QESettings;
import com.welvitix.chemicalsample.bz.BrillouinZonePath;
import com.welvitix.chemicalsample.bz.HighSymmetryPoint;

/**
 * Bravais lattices recognized from cells and the standard k-paths of their Brillouin zones.
 */
public class QEKPathFactoryTest {

	private static MDBox box(double a, double b, double c, double al, double be, double ga) {
		return new MDBox(new double[3], true, a, b, c, al, be, ga);
	}

	@Test
	public void latticesFromCells() {
		assertEquals(QEBravaisLattice.CUBIC_P, QEBravaisLattice.forMDBox(box(4, 4, 4, 90, 90, 90)));
		assertEquals(QEBravaisLattice.TETRAGONAL_P, QEBravaisLattice.forMDBox(box(4, 4, 6, 90, 90, 90)));
		assertEquals(QEBravaisLattice.ORTHORHOMBIC_P, QEBravaisLattice.forMDBox(box(3, 4, 6, 90, 90, 90)));
		assertEquals(QEBravaisLattice.HEXAGONAL, QEBravaisLattice.forMDBox(box(3, 3, 5, 90, 90, 120)));
		assertEquals(QEBravaisLattice.CUBIC_F, QEBravaisLattice.forMDBox(box(3.8, 3.8, 3.8, 60, 60, 60)));
		assertEquals(QEBravaisLattice.CUBIC_I, QEBravaisLattice.forMDBox(box(2.5, 2.5, 2.5, 109.4712, 109.4712, 109.4712)));
		assertEquals(QEBravaisLattice.TRIGONAL_R, QEBravaisLattice.forMDBox(box(5, 5, 5, 50, 50, 50)));
		assertEquals(QEBravaisLattice.MONOCLINIC_P, QEBravaisLattice.forMDBox(box(3, 4, 6, 80, 90, 90)));
		assertEquals(QEBravaisLattice.TRICLINIC, QEBravaisLattice.forMDBox(box(3, 4, 6, 80, 85, 95)));
		assertNull(QEKPathFactory.getPath(QEBravaisLattice.FREE, box(4, 4, 4, 90, 90, 90)));
	}

	@Test
	public void pathsAndTheirText() {
		MDBox fcc = box(3.8, 3.8, 3.8, 60, 60, 60);
		BrillouinZonePath path = QEKPathFactory.getPath(QEBravaisLattice.CUBIC_F, fcc);
		assertEquals("gG-X-W-K-gG-L-U-W-L-K|U-X", path.toString());
		assertArrayEquals(new double[] { 0.5, 0, 0.5 }, path.getBranches().get(0).get(1).getCoordinates(), 0);

		// a user's path is read back from the labels of the zone
		HashMap<String, HighSymmetryPoint> points = new HashMap<>();
		for (HighSymmetryPoint p : QEPointLabels.getAvailablePoints(QEBrillouinZone.forBravaisLattice(QEBravaisLattice.CUBIC_F, fcc),
				QEPointLabelType.SC, fcc, QEBravaisLattice.CUBIC_F)) {
			points.put(p.getQECode(), p);
		}
		assertEquals("L-gG-X|K-gG", new BrillouinZonePath("L-gG-X|K-gG", points).toString());
		assertEquals("\u0393", HighSymmetryPoint.getCode("gG"));

		// rhombohedral points depend on the angle
		HighSymmetryPoint[] rhl = QEPointLabels.getAvailablePoints(QEBrillouinZone.RHL1, QEPointLabelType.SC, box(5, 5, 5, 50, 50, 50),
				QEBravaisLattice.TRIGONAL_R);
		double ca = Math.cos(Math.toRadians(50));
		assertEquals((1 + 4 * ca) / (2 + 4 * ca), rhl[1].getCoordinates()[0], 1e-12);

		// a monoclinic cell with unique axis b: Z lies along b*, the axes are taken into the
		// standard setting (unique angle below 90)
		MDBox mcl = box(3, 6, 4, 90, 100, 90);
		assertEquals(QEBravaisLattice.MONOCLINIC_P, QEBravaisLattice.forMDBox(mcl));
		BrillouinZonePath mclPath = QEKPathFactory.getPath(QEBravaisLattice.MONOCLINIC_P, mcl);
		assertEquals("gG-Y-H-C-E-M1-A-X-H1|M-D-Z|Y-D", mclPath.toString());
		HighSymmetryPoint z = mclPath.getBranches().get(1).get(2);
		assertArrayEquals(new double[] { 0, 0.5, 0 }, z.getCoordinates(), 0);
		HighSymmetryPoint y = mclPath.getBranches().get(0).get(1);
		assertArrayEquals(new double[] { 0, 0, -0.5 }, y.getCoordinates(), 0);
	}

	@Test
	public void bandSettingsGetTheAutomaticPath() {
		ChemicalSample cs = new ChemicalSample();
		cs.getAtomsTable().addAtom(14, new double[] { 0, 0, 0 }, null, 0, null);
		cs.getMDBoxPart().setBox(box(5.43, 5.43, 5.43, 90, 90, 90));
		QEMultiSettings multi = new QEMultiSettings(QECalcType.SCF);
		assertNull(CreateQEInputUtil.setAutoKPath(multi, cs));
		QESettings band = multi.getSettings(QECalcType.BAND);
		assertEquals("gG-X-M-gG-R-X|M-R", band.getKPath().toString());
		assertEquals(10, band.getKPath().wk);
		assertEquals(true, CreateQEInputUtil.isKPointsEmpty(QECalcType.BAND, new QEMultiSettings(QECalcType.BAND)));
	}
}

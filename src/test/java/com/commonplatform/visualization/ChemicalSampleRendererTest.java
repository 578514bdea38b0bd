package com.commonplatform.visualization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import org.joml.AxisAngle4d;
import org.junit.Before;
import org.junit.Test;

import com.welvitix.chemicalsample.AtomView;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.BondView;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Crystals;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.MoleculeView;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.SpaceGroupUtils;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * The view rules of the 3D display that need no window: picking with the camera the renderer
 * keeps current, mouse rotations of the view and of atoms agreeing, the display styles written for
 * the renderer, and bump labelling.
 */
public class ChemicalSampleRendererTest {

	private ChemicalSample m_cs;
	private PartRef m_window;
	private PartRef m_c1;
	private PartRef m_c2;
	private PartRef m_o;

	@Before
	public void setUp() {
		m_cs = new ChemicalSample();
		Atoms atoms = m_cs.getAtomsTable();
		m_c1 = atoms.addAtom(6, new double[] { 0, 0, 0 }, null, 0, null);
		m_c2 = atoms.addAtom(6, new double[] { 1.5, 0, 0 }, null, 0, null);
		m_o = atoms.addAtom(8, new double[] { 2.2, 1.1, 0.4 }, null, 0, null);
		m_cs.bondAtoms(m_c1, m_c2, BondType.Single);
		m_cs.bondAtoms(m_c2, m_o, BondType.Double);
		m_window = m_cs.getWindowViewTable().addNewPart();
		ChemicalSampleRenderer.displayReshape(m_cs, null, m_window, 0, 0, 400, 300);
		ChemicalSampleRenderer.fitInWindow(m_cs, ViewSettings.ResetViewStyle.RESET, m_window);
	}

	private static MouseEvent drag(int x, int y) {
		return new MouseEvent(new JPanel(), MouseEvent.MOUSE_DRAGGED, 0L, 0, x, y, 1, false);
	}

	private Point screen(ViewSettings vs, PartRef atom) {
		double[] s = vs.project(m_cs.getAtomsTable().getAtomXYZ(atom), ViewSettings.ScreenYStyle.AWT);
		return new Point((int) Math.round(s[0]), (int) Math.round(s[1]));
	}

	@Test
	public void pickingAtTheProjectedPointFindsTheAtom() {
		ViewSettings vs = m_cs.getViewSettings(m_window);
		for (PartRef atom : new PartRef[] { m_c1, m_c2, m_o }) {
			Point p = screen(vs, atom);
			assertTrue("on screen", p.x >= 0 && p.x < 400 && p.y >= 0 && p.y < 300);
			assertEquals(atom, m_cs.snapPointToAtom(vs, p));
		}
		// After turning the view with the trackball the same holds.
		MouseEventHandler.mouseDraggedInCircle(drag(230, 170), 200, 150, vs);
		vs.updateViewMatrix();
		Point p = screen(vs, m_o);
		assertEquals(m_o, m_cs.snapPointToAtom(vs, p));
	}

	/**
	 * A click on the value drawn for a geometry label picks the label alone, which a
	 * double-click then opens in its Adjust dialog (Workspace.editPartRef).
	 */
	@Test
	public void pickingALabelsValueFindsTheLabel() {
		PartRef label = m_cs.getAngleLabelTable().getOrMakeLabel(new PartRef[] { m_c1, m_c2, m_o }, null);
		ViewSettings vs = m_cs.getViewSettings(m_window);
		// the value is drawn from the centre of the label's atoms, rightwards above the baseline
		double[] c = vs.project(new double[] { 3.7 / 3, 1.1 / 3, 0.4 / 3 }, ViewSettings.ScreenYStyle.AWT);
		assertEquals(label, m_cs.selectPoint(vs, new Point((int) c[0] + 15, (int) c[1] - 5)));
		// the 3D window selects the picked label alone and keeps it instead of selecting all visible atoms
		m_cs.selectPartRef(label);
		assertTrue(m_cs.hasUserSelectedObjects());
	}

	/**
	 * View > Crystal Boundaries on a crystal without an MD box: the unit cell, the lattice
	 * bounds and the asymmetric unit are drawn in the crystal's cell, each as ticked.
	 */
	@Test
	public void crystalBoundariesAreDrawnAsTicked() {
		SpaceGroupUtils.BuildSettings s = new SpaceGroupUtils.BuildSettings();
		s.m_SpaceGroup = s.m_HermannMauguinSymbol = "P2_1/c";
		s.m_dCellA = 6;
		s.m_dCellB = 7;
		s.m_dCellC = 8;
		s.m_dCellBeta = 105;
		s.m_dToAxisA = 2;
		assertTrue(m_cs.getCrystalTable().DoCrystalBuild(s, Crystals.BUILD_MOLECULAR_CRYSTALS, false, null));
		assertNull(m_cs.getMDBox());
		ViewSettings vs = m_cs.getViewSettings(m_window);
		vs.setShowAsymmetricCell(true);
		vs.setShowLatticeBoundaries(true);
		double[][][] boxes = ChemicalSampleRenderer.crystalBoxes(m_cs, vs);
		// far corners: the cell, two cells along a, and a fourth of the cell along c (z up to 1/4
		// holds an image of every point in P2_1/c)
		MDBox cell = new MDBox(new double[3], true, 6, 7, 8, 90, 105, 90);
		assertArrayEquals(cell.toCartesian(new double[] { 1, 1, 1 }), boxes[0][7], 1e-9);
		assertArrayEquals(cell.toCartesian(new double[] { 2, 1, 1 }), boxes[1][7], 1e-9);
		assertArrayEquals(cell.toCartesian(new double[] { 1, 1, 0.25 }), boxes[2][7], 1e-9);
		vs.setShowUnitCellBoundaries(false);
		vs.setShowAsymmetricCell(false);
		boxes = ChemicalSampleRenderer.crystalBoxes(m_cs, vs);
		assertNull(boxes[0]);
		assertNotNull(boxes[1]);
		assertNull(boxes[2]);
	}

	@Test
	public void fittedViewCentresTheAtoms() {
		ViewSettings vs = m_cs.getViewSettings(m_window);
		double[] c = vs.project(new double[] { 1.1, 0.55, 0.2 }, ViewSettings.ScreenYStyle.AWT);
		assertEquals(200, c[0], 1.0);
		assertEquals(150, c[1], 1.0);
	}

	@Test
	public void turningTheCameraLooksLikeTurningTheAtomsBack() {
		ViewSettings vs = m_cs.getViewSettings(m_window);
		MouseEvent e = drag(260, 120);
		AxisAngle4d rotation = MouseEventHandler.getRotation(e, 200, 150, vs, null);
		assertTrue(rotation.angle > 0);
		double[] center = { vs.getRotationCenter().x, vs.getRotationCenter().y, vs.getRotationCenter().z };
		// Atoms turned the opposite way with the camera kept ...
		m_cs.selectAll();
		m_cs.frotate(SelFlag.USELECT.getSelFlag(), rotation.angle, new double[] { -rotation.x, -rotation.y, -rotation.z },
				center);
		Point moved = screen(vs, m_o);
		// ... land where the camera turn shows the unmoved atoms.
		m_cs.frotate(SelFlag.USELECT.getSelFlag(), -rotation.angle, new double[] { -rotation.x, -rotation.y, -rotation.z },
				center);
		MouseEventHandler.applyRotation(vs, rotation);
		vs.updateViewMatrix();
		Point turned = screen(vs, m_o);
		assertEquals(moved.x, turned.x, 1);
		assertEquals(moved.y, turned.y, 1);
	}

	@Test
	public void dragTranslationFollowsTheMouse() {
		ViewSettings vs = m_cs.getViewSettings(m_window);
		Point before = screen(vs, m_c1);
		MouseEvent e = drag(before.x + 30, before.y - 20);
		MouseEventHandler.translate(m_cs, MouseEventHandler.getTranslateVector(e, before.x, before.y, vs, null), vs);
		Point after = screen(vs, m_c1);
		assertEquals(before.x + 30, after.x, 2);
		assertEquals(before.y - 20, after.y, 2);
	}

	@Test
	public void stylesGoToTheSelectedAtomsOrAll() {
		AtomView av = m_cs.getAtomViewTable();
		BondView bv = m_cs.getBondViewTable();
		ChemicalSampleDisplayTypeSetter.displayAsSpaceFilling(m_cs, m_window);
		for (PartRef atom : new PartRef[] { m_c1, m_c2, m_o }) {
			PartRef view = av.getEffectiveView(atom, m_window);
			assertEquals(ChemicalSampleDisplayTypeSetter.SHAPE_SPHERES, av.getInt(view, AtomView.SHAPE_TYPE, -1));
			assertEquals(1.0, av.getDouble(view, AtomView.SCALE_FACTOR, 0), 1e-9);
		}
		// Only the selected atom (and no bond, none lies between two selected atoms) changes.
		m_cs.getAtomsTable().selectPart(m_o);
		ChemicalSampleDisplayTypeSetter.displayAsLines(m_cs, m_window);
		assertEquals(ChemicalSampleDisplayTypeSetter.SHAPE_NONE,
				av.getInt(av.getEffectiveView(m_o, m_window), AtomView.SHAPE_TYPE, -1));
		assertEquals(ChemicalSampleDisplayTypeSetter.SHAPE_SPHERES,
				av.getInt(av.getEffectiveView(m_c1, m_window), AtomView.SHAPE_TYPE, -1));
		PartRef bond = m_cs.getBondsTable().getBondBetween(m_c2, m_o);
		assertEquals(ChemicalSampleDisplayTypeSetter.BOND_SINGLE_CYLINDERS,
				bv.getInt(bv.getEffectiveView(bond, m_window), BondView.DRAW_TYPE, -1));
		// The temporary flag used to mark the targets is cleared again.
		assertEquals(0, m_cs.getAtomsTable().countSelected(SelFlag.TSELECT1));
	}

	@Test
	public void moleculesGetTheirOwnColours() {
		PartRef n = m_cs.getAtomsTable().addAtom(7, new double[] { 8, 0, 0 }, null, 0, null);
		ChemicalSampleDisplayTypeSetter.colorbyMolecule(m_cs, m_window);
		AtomView av = m_cs.getAtomViewTable();
		int first = av.getInt(av.getEffectiveView(m_c1, m_window), AtomView.COLOR_INDEX, -1);
		assertEquals(first, av.getInt(av.getEffectiveView(m_o, m_window), AtomView.COLOR_INDEX, -1));
		assertTrue(first != av.getInt(av.getEffectiveView(n, m_window), AtomView.COLOR_INDEX, -1));
		assertEquals(ChemicalSampleDisplayTypeSetter.COLOR_BY_SPECIFIC,
				av.getInt(av.getEffectiveView(n, m_window), AtomView.COLOR_BY, -1));
	}

	@Test
	public void residueColouringMarksTheResidueAtomsAndKeepsTheScheme() {
		Atoms atoms = m_cs.getAtomsTable();
		PartRef ca = atoms.addAtom(6, new double[] { 0, 4, 0 }, null, 0, null);
		atoms.setAtomName(ca, "CA");
		m_cs.getGroups().groupAtoms("ALA1", GroupType.AA, new PartRefList(new PartRef[] { ca }));
		ChemicalSampleDisplayTypeSetter.colorbyResidue(m_cs, m_window, 0, 0, 2);
		AtomView av = m_cs.getAtomViewTable();
		assertEquals(ChemicalSampleDisplayTypeSetter.COLOR_BY_RESIDUE,
				av.getInt(av.getEffectiveView(ca, m_window), AtomView.COLOR_BY, -1));
		assertEquals(ChemicalSampleDisplayTypeSetter.COLOR_BY_ELEMENT,
				av.getInt(av.getEffectiveView(m_c1, m_window), AtomView.COLOR_BY, 0));
		MoleculeView mv = m_cs.getMoleculeViewTable();
		PartRef row = mv.getOrMake(m_window);
		assertEquals(2, mv.getResTypeMethod(row));
		assertEquals(0, mv.getResBoxColor(row));
		assertEquals('A', ChemicalSampleDisplayTypeSetter.residueCode("ALA1"));
	}

	@Test
	public void bumpsAreLabelled() {
		Atoms atoms = m_cs.getAtomsTable();
		assertEquals(0, ChemicalSampleRenderer.labelBumps(m_cs));
		// A nitrogen 1.2 A from the oxygen, bonded to nothing, bumps into it.
		PartRef n = atoms.addAtom(7, new double[] { 2.2, 2.3, 0.4 }, null, 0, null);
		int bumps = ChemicalSampleRenderer.labelBumps(m_cs);
		assertTrue(bumps >= 1);
		assertEquals(bumps, m_cs.getDistanceLabelTable().countValid());
		assertNotNull(m_cs.getDistanceLabelTable().getLabel(new PartRef[] { m_o, n }));
	}
}

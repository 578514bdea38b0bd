package com.welvitix.workspace.window3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.visualization.ChemicalSampleRenderer;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.MouseMode;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.StartedWorkspace;
import com.welvitix.workspace.Workspace3DChildWindow;
import com.welvitix.workspace.Workspace3DView;
import com.welvitix.workspace.conformation3d.BrowseMapFramesTest;
import com.welvitix.workspace.conformation3d.Conformation3DChildWindow;

/**
 * The select tools of the 3D window: a click selects the object under the pointer alone,
 * Shift- or Ctrl-click adds it or, when selected, removes it (in Select Molecule mode its whole
 * molecule).
 */
public class MouseSelectionTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	private Workspace3DChildWindow m_window;
	private ChemicalSample m_cs;
	private ViewSettings m_vs;
	private ChemicalSampleMouseSelectionEventHandler m_handler;
	private PartRef[] m_atoms;
	private PartRef m_bond;

	@BeforeClass
	public static void application() throws Exception {
		StartedWorkspace.get();
	}

	@Before
	public void setUp() throws Exception {
		ChemicalSampleDocument document = new ChemicalSampleDocument();
		document.createNew();
		Workspace3DChildWindow window = new Workspace3DChildWindow(new Workspace3DView(document), StartedWorkspace.get().getMainFrame());
		m_window = window;
		window.onCreate();
		m_cs = window.getChemicalSample();
		Atoms atoms = m_cs.getAtomsTable();
		// ethanol's heavy atoms and a separate water oxygen
		m_atoms = new PartRef[] { atoms.addAtom(6, new double[] { 0, 0, 0 }, null, 0, null),
				atoms.addAtom(6, new double[] { 1.5, 0, 0 }, null, 0, null),
				atoms.addAtom(8, new double[] { 2.0, 1.4, 0 }, null, 0, null),
				atoms.addAtom(8, new double[] { -1.0, 3.0, 0 }, null, 0, null) };
		m_bond = m_cs.bondAtoms(m_atoms[0], m_atoms[1], BondType.Single);
		m_cs.bondAtoms(m_atoms[1], m_atoms[2], BondType.Single);
		PartRef win = window.getWindowPartRef();
		ChemicalSampleRenderer.displayReshape(m_cs, null, win, 0, 0, 400, 300);
		ChemicalSampleRenderer.fitInWindow(m_cs, ViewSettings.ResetViewStyle.RESET, win);
		m_vs = m_cs.getViewSettings(win);
		m_handler = new ChemicalSampleMouseSelectionEventHandler(window);
	}

	/** Presses and releases the mouse on a point of the sample (or an empty corner for null). */
	private String click(double[] xyz, int modifiers) {
		double[] s = xyz == null ? new double[] { 2, 2 } : m_vs.project(xyz, ViewSettings.ScreenYStyle.AWT);
		Point p = new Point((int) Math.round(s[0]), (int) Math.round(s[1]));
		m_vs.setLastMousePoint(p);
		m_handler.onMouseReleased(null, new MouseEvent(new JPanel(), MouseEvent.MOUSE_RELEASED, 0L, modifiers, p.x, p.y, 1, false));
		return m_cs.getAtomsTable().getSelectedPartRefs().length + " atoms " + m_cs.getBondsTable().getSelectedPartRefs().length + " bonds";
	}

	private double[] xyz(int atom) {
		return m_cs.getXYZ(m_atoms[atom]);
	}

	@Test
	public void modifierClickAddsOrRemovesTheObject() {
		m_vs.setMouseMode(MouseMode.SELECT);
		assertEquals("1 atoms 0 bonds", click(xyz(0), 0));
		assertEquals("2 atoms 0 bonds", click(xyz(2), MouseEvent.SHIFT_DOWN_MASK));
		double[] mid = { 0.75, 0, 0 };
		assertEquals("2 atoms 1 bonds", click(mid, MouseEvent.CTRL_DOWN_MASK));
		assertTrue(m_cs.isSelected(m_bond));
		assertEquals("1 atoms 1 bonds", click(xyz(0), MouseEvent.CTRL_DOWN_MASK));
		assertTrue(m_cs.isSelected(m_atoms[2]));
		assertEquals("1 atoms 0 bonds", click(mid, MouseEvent.SHIFT_DOWN_MASK));
		assertEquals("1 atoms 0 bonds", click(xyz(1), 0));
		assertTrue(m_cs.isSelected(m_atoms[1]));
		assertEquals("everything visible", "4 atoms 2 bonds", click(null, 0));
	}

	@Test
	public void modifierClickAddsOrRemovesTheMolecule() {
		m_vs.setMouseMode(MouseMode.SELECTMOLECULE);
		assertEquals("1 atoms 0 bonds", click(xyz(3), 0));
		assertEquals("4 atoms 2 bonds", click(new double[] { 0.75, 0, 0 }, MouseEvent.SHIFT_DOWN_MASK));
		assertEquals("1 atoms 0 bonds", click(xyz(2), MouseEvent.CTRL_DOWN_MASK));
		assertEquals("the molecule stays", 4, m_cs.getAtomsTable().size());
		assertTrue(m_cs.isSelected(m_atoms[3]));
	}

	/** Presses the mouse on the 3D window's canvas, drags it in steps and releases it. */
	private void drag(Point from, Point to, int modifiers) {
		Component canvas = m_window.getWindow3D().getChemicalSampleDisplay().getGLCanvas();
		for (int i = 0; i <= 4; i++) {
			int id = i == 0 ? MouseEvent.MOUSE_PRESSED : i == 4 ? MouseEvent.MOUSE_RELEASED : MouseEvent.MOUSE_DRAGGED;
			Point p = new Point(from.x + (to.x - from.x) * Math.max(i - 1, 0) / 2, from.y + (to.y - from.y) * Math.max(i - 1, 0) / 2);
			canvas.dispatchEvent(new MouseEvent(canvas, id, 0L, modifiers | (id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.BUTTON1_DOWN_MASK : 0),
					p.x, p.y, 1, false, MouseEvent.BUTTON1));
		}
	}

	private Point screen(int atom) {
		double[] s = m_vs.project(xyz(atom), ViewSettings.ScreenYStyle.AWT);
		return new Point((int) Math.round(s[0]), (int) Math.round(s[1]));
	}

	/** The pencil draws the element chosen in the element box, on empty space and from an atom. */
	@Test
	public void pencilDrawsTheChosenElement() throws Exception {
		m_window.setPencilTool();
		Atoms atoms = m_cs.getAtomsTable();
		m_window.getWindow3D().setCurrentAtomicNumber(8, "O");
		int added = atoms.size();
		drag(new Point(20, 280), new Point(20, 280), 0);
		assertEquals("on empty space", 8, atoms.getAtomicNumber(added));
		m_window.getWindow3D().setCurrentAtomicNumber(17, "Cl");
		added = atoms.size();
		drag(screen(0), new Point(20, 20), 0);
		assertEquals("from an atom", "Cl", atoms.getAtomSymbol(atoms.getPartRef(added)));
		assertTrue(Arrays.asList(atoms.getBondedAtoms(m_atoms[0])).contains(atoms.getPartRef(added)));
		// after Undo the window shows a copy of the sample; the element box still reaches the pencil
		StartedWorkspace.get().getUndoManager().undo();
		m_window.getWindow3D().setCurrentAtomicNumber(7, "N");
		atoms = m_window.getChemicalSample().getAtomsTable();
		added = atoms.size();
		drag(new Point(380, 280), new Point(380, 280), 0);
		assertEquals("after undo", 7, atoms.getAtomicNumber(added));
	}

	/** A rectangle dragged with the Select tool selects what it encloses, Shift adds to it, Ctrl takes it out again. */
	@Test
	public void rectangleSelectsWhatItEncloses() {
		m_window.setSelectTool();
		assertEquals("4 atoms 2 bonds", click(null, 0));
		Point c = screen(0), o = screen(2), water = screen(3);
		drag(new Point(c.x - 8, Math.min(c.y, o.y) - 8), new Point(o.x + 8, Math.max(c.y, o.y) + 8), 0);
		assertEquals("3 atoms 2 bonds", m_cs.getAtomsTable().getSelectedPartRefs().length + " atoms " + m_cs.getBondsTable().getSelectedPartRefs().length + " bonds");
		drag(new Point(water.x - 8, water.y - 8), new Point(water.x + 8, water.y + 8), MouseEvent.SHIFT_DOWN_MASK);
		assertEquals(4, m_cs.getAtomsTable().getSelectedPartRefs().length);
		drag(new Point(c.x - 8, Math.min(c.y, o.y) - 8), new Point(o.x + 8, Math.max(c.y, o.y) + 8), MouseEvent.CTRL_DOWN_MASK);
		assertEquals("ethanol toggled out with its bonds", "1 atoms 0 bonds", m_cs.getAtomsTable().getSelectedPartRefs().length + " atoms " + m_cs.getBondsTable().getSelectedPartRefs().length + " bonds");
	}

	/** Select Similar: the modifier on a selected atom takes the atoms like it out, keeping the rest. */
	@Test
	public void modifierClickRemovesTheSimilarAtoms() {
		m_vs.setMouseMode(MouseMode.SELECTSIMILAR);
		assertEquals("2 atoms 0 bonds", click(xyz(0), 0));
		assertEquals("4 atoms 0 bonds", click(xyz(2), MouseEvent.SHIFT_DOWN_MASK));
		click(xyz(1), MouseEvent.CTRL_DOWN_MASK);
		assertFalse(m_cs.isSelected(m_atoms[0]));
		assertTrue(m_cs.isSelected(m_atoms[3]));
	}

	/** The group popup of Select Group removes a group with the modifier when it counts as selected. */
	@Test
	public void aGroupWithItsAtomsSelectedIsSelected() {
		Groups groups = m_cs.getGroups();
		PartRef group = groups.groupAtoms("ETH", null, new PartRefList(Arrays.copyOf(m_atoms, 3)));
		// what the popup's item does without, then with the modifier
		groups.selectObjectsInGroup(group, SelFlag.USELECT, null);
		assertTrue(groups.isSelected(group));
		groups.unSelectObjectsInGroup(group, SelFlag.USELECT, null);
		assertFalse(groups.isSelected(group));
	}

	/** Sends one mouse event to the 3D window's canvas. */
	private void send(int id, int modifiers, Point p) {
		Component canvas = m_window.getWindow3D().getChemicalSampleDisplay().getGLCanvas();
		canvas.dispatchEvent(new MouseEvent(canvas, id, 0L, modifiers, p.x, p.y, 1, false, MouseEvent.BUTTON1));
	}

	/** An atom linked to a double bond with the pencil leaves no stale molecule groups of the two fragments. */
	@Test
	public void pencilLinkToABondDropsTheMoleculeGroups() {
		m_cs.getBondsTable().setBondType(m_bond, BondType.Double);
		Groups groups = m_cs.getGroups();
		groups.groupAtoms("ETH", GroupType.MOLECULE, new PartRefList(Arrays.copyOf(m_atoms, 3)));
		groups.groupAtoms("WAT", GroupType.MOLECULE, new PartRefList(new PartRef[] { m_atoms[3] }));
		m_window.setPencilTool();
		double[] s = m_vs.project(new double[] { 0.75, 0, 0 }, ViewSettings.ScreenYStyle.AWT);
		Point mid = new Point((int) Math.round(s[0]), (int) Math.round(s[1]));
		send(MouseEvent.MOUSE_PRESSED, 0, screen(3));
		send(MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON1_DOWN_MASK, mid);
		send(MouseEvent.MOUSE_RELEASED, 0, mid);
		assertNotNull("the link was made", m_cs.getConnectorsTable().getBondBetweenAtomAndBond(m_bond, m_atoms[3]));
		assertEquals(0, groups.getAllGroupsOfType(GroupType.MOLECULE).length);
	}

	/** With the rotate tool, Ctrl+Alt held only after the press turns the selection. */
	@Test
	public void rotateToolTurnsTheSelectionWhenCtrlAltComesAfterThePress() {
		m_window.setRotateTool();
		m_cs.selectPartRef(m_atoms[0], SelFlag.USELECT.getSelFlag());
		m_cs.selectPartRef(m_atoms[1], SelFlag.USELECT.getSelFlag());
		double[] before = xyz(0).clone();
		int ctrlAlt = MouseEvent.CTRL_DOWN_MASK | MouseEvent.ALT_DOWN_MASK;
		send(MouseEvent.MOUSE_PRESSED, 0, new Point(200, 150));
		send(MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON1_DOWN_MASK | ctrlAlt, new Point(230, 160));
		send(MouseEvent.MOUSE_RELEASED, ctrlAlt, new Point(230, 160));
		assertFalse("the selected atoms turned", Arrays.equals(before, xyz(0)));
		assertEquals("the water stayed", -1.0, xyz(3)[0], 1e-9);
	}

	/** The scale tool, chosen while the mouse button is already down, zooms on the drag. */
	@Test
	public void scaleToolChosenAfterThePressZooms() {
		m_window.setSelectTool();
		Point before = screen(2);
		send(MouseEvent.MOUSE_PRESSED, 0, new Point(200, 150));
		m_window.setScaleTool();
		send(MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON1_DOWN_MASK, new Point(200, 100));
		send(MouseEvent.MOUSE_RELEASED, 0, new Point(200, 100));
		assertFalse("the view zoomed", before.equals(screen(2)));
	}

	/** The conformation window's 3D pane picks atoms, though each press there turns it inactive. */
	@Test(timeout = 120000)
	public void conformationWindowClickSelects() throws Exception {
		Conformation3DChildWindow window = BrowseMapFramesTest.openMap(StartedWorkspace.get(),
				BrowseMapFramesTest.writeMap(m_temp.getRoot()));
		final String[] selected = new String[2];
		SwingUtilities.invokeAndWait(() -> {
			window.setSelectTool();
			ChemicalSample cs = window.getChemicalSample();
			PartRef win = window.getConformation3DView().getWindowPartRef();
			ChemicalSampleRenderer.displayReshape(cs, null, win, 0, 0, 400, 300);
			ChemicalSampleRenderer.fitInWindow(cs, ViewSettings.ResetViewStyle.RESET, win);
			Component canvas = window.getConformation3DView().getDisplay().getGLCanvas();
			for (int atom = 0; atom < 2; atom++) {
				double[] s = cs.getViewSettings(win).project(cs.getAtomsTable().getAtomXYZ(atom), ViewSettings.ScreenYStyle.AWT);
				for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
					canvas.dispatchEvent(new MouseEvent(canvas, id, 0L, atom == 0 ? 0 : MouseEvent.SHIFT_DOWN_MASK,
							(int) Math.round(s[0]), (int) Math.round(s[1]), 1, false, MouseEvent.BUTTON1));
				}
				selected[atom] = cs.getAtomsTable().getSelectedPartRefs().length + " atoms";
			}
		});
		assertEquals("1 atoms", selected[0]);
		assertEquals("2 atoms", selected[1]);
	}
}

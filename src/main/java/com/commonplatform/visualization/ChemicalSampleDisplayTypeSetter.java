package com.commonplatform.visualization;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.chemicalsample.AtomAttributes;
import com.welvitix.chemicalsample.AtomView;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondAttributes;
import com.welvitix.chemicalsample.BondView;
import com.welvitix.chemicalsample.Bonds;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.GroupType;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.MoleculeView;
import com.welvitix.chemicalsample.PDBDictionary;
import com.welvitix.chemicalsample.QuantumBonds;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * Sets how a window shows atoms and bonds: the display styles of the View menu (lines, cylinders,
 * ball and cylinder, space filling, backbone trace) and the colourings (by element, molecule,
 * residue, specific colour, partial charge). Each change goes to the selected atoms (and the bonds
 * between them), or to every atom and the window's defaults when nothing is selected. It changes
 * only the view tables; the renderer draws from them.
 * <p>
 * Codes written (read by {@link ChemicalSampleRenderer}): atom shape 0 spheres, 1 polyhedra,
 * 3 none; atom scale model 0 van der Waals radius, 1 covalent radius, 2 absolute (Angstrom); atom
 * colouring 0 element, 1 partial charge, 2 specific colour, 3 residue scheme; bond draw type 0 single lines,
 * 1 multiple lines, 2 single cylinders, 3 multiple cylinders; bond scale model 0 fixed radius,
 * 1 scaled by the calculated bond order.
 */
public final class ChemicalSampleDisplayTypeSetter {

	private static final Logger logger = LogManager.getLogger(ChemicalSampleDisplayTypeSetter.class);

	/** Atom shape: spheres. */
	public static final int SHAPE_SPHERES = 0;
	/** Atom shape: none (only the bonds are drawn). */
	public static final int SHAPE_NONE = 3;
	/** Atom scale model: share of the van der Waals radius. */
	public static final int SCALE_VDW = 0;
	/** Atom scale model: absolute radius. */
	public static final int SCALE_ABSOLUTE = 2;
	/** Bond draw type: one line per bond. */
	public static final int BOND_SINGLE_LINES = 0;
	/** Bond draw type: one line per bond order. */
	public static final int BOND_MULTIPLE_LINES = 1;
	/** Bond draw type: one cylinder per bond. */
	public static final int BOND_SINGLE_CYLINDERS = 2;
	/** Bond draw type: one cylinder per bond order. */
	public static final int BOND_MULTIPLE_CYLINDERS = 3;
	/** Atom colouring: by element. */
	public static final int COLOR_BY_ELEMENT = 0;
	/** Atom colouring: by partial charge. */
	public static final int COLOR_BY_CHARGE = 1;
	/** Atom colouring: by the palette colour of the view. */
	public static final int COLOR_BY_SPECIFIC = 2;
	/** Atom colouring: by the residue colour scheme of the window's molecule view. */
	public static final int COLOR_BY_RESIDUE = 3;
	/** Bond scale model: radius scaled by the calculated bond order. */
	public static final int BOND_SCALE_BY_CALCULATED_ORDER = 1;

	/** Radius of stick (cylinder) bonds, Angstrom. */
	private static final double STICK_RADIUS = 0.15;
	/** Radius of the bonds in ball and cylinder style, Angstrom. */
	private static final double BALL_BOND_RADIUS = 0.1;
	/** Share of the van der Waals radius of the balls in ball and cylinder style. */
	private static final double BALL_SCALE = 0.3;

	private ChemicalSampleDisplayTypeSetter() {
	}

	// ---- styles

	/** @param cs the sample @param window the window: bonds as lines showing the bond orders, no atoms */
	public static void displayAsLines(ChemicalSample cs, PartRef window) {
		applyStyle(cs, window, SHAPE_NONE, SCALE_VDW, BALL_SCALE, BOND_MULTIPLE_LINES, BALL_BOND_RADIUS);
	}

	/** @param cs the sample @param window the window: bonds as single lines, no atoms */
	public static void displayAsLinesOnly(ChemicalSample cs, PartRef window) {
		applyStyle(cs, window, SHAPE_NONE, SCALE_VDW, BALL_SCALE, BOND_SINGLE_LINES, BALL_BOND_RADIUS);
	}

	/** @param cs the sample @param window the window: sticks (cylinder bonds, atoms as joints) */
	public static void displayAsCylinders(ChemicalSample cs, PartRef window) {
		applyStyle(cs, window, SHAPE_SPHERES, SCALE_ABSOLUTE, STICK_RADIUS, BOND_SINGLE_CYLINDERS, STICK_RADIUS);
	}

	/** @param cs the sample @param window the window: small balls and thin cylinders */
	public static void displayAsBallCylinder(ChemicalSample cs, PartRef window) {
		applyStyle(cs, window, SHAPE_SPHERES, SCALE_VDW, BALL_SCALE, BOND_MULTIPLE_CYLINDERS, BALL_BOND_RADIUS);
	}

	/** @param cs the sample @param window the window: van der Waals spheres */
	public static void displayAsSpaceFilling(ChemicalSample cs, PartRef window) {
		applyStyle(cs, window, SHAPE_SPHERES, SCALE_VDW, 1.0, BOND_SINGLE_CYLINDERS, BALL_BOND_RADIUS);
	}

	/**
	 * Shows only the N-CA-C backbone of the amino acids (as cylinders); other atoms are hidden.
	 * @param cs the sample
	 * @param window the window
	 */
	public static void displayAsNCCTraceBackbone(ChemicalSample cs, PartRef window) {
		cs.selectNCCBackbone();
		Atoms atoms = cs.getAtomsTable();
		if (atoms.countSelected(SelFlag.USELECT) == 0) {
			logger.debug("No amino acid backbone to show");
			return;
		}
		cs.hideUnSelected(window);
		displayAsCylinders(cs, window);
		cs.setNeedsNewVerticesAndVisibleCaches(true);
	}

	/**
	 * Colours atoms by their partial charges.
	 * @param cs the sample
	 * @param window the window
	 * @return false (nothing changed) when no atom has a partial charge
	 */
	public static boolean displayAsPartialCharge(ChemicalSample cs, PartRef window) {
		if (!hasPartialCharges(cs)) {
			return false;
		}
		setAtomInt(cs, window, AtomView.COLOR_BY, COLOR_BY_CHARGE);
		AtomAttributes a = cs.getAtomAttributes(window);
		a.setColorAtomsBy(COLOR_BY_CHARGE);
		cs.setAtomAttributes(window, a);
		return true;
	}

	/**
	 * Draws the bonds as cylinders whose radius follows the bond orders of a quantum calculation.
	 * @param cs the sample
	 * @param window the window
	 * @return false (nothing changed) when the sample holds no calculated bond orders
	 */
	public static boolean displayAsCalculatedBondOrder(ChemicalSample cs, PartRef window) {
		if (!hasCalculatedBondOrders(cs)) {
			return false;
		}
		Target t = new Target(cs);
		BondView bv = cs.getBondViewTable();
		bv.setIntPropertyValues(BondView.SCALE_BY, window, BOND_SCALE_BY_CALCULATED_ORDER, SelFlag.TSELECT1);
		bv.setIntPropertyValues(BondView.DRAW_TYPE, window, BOND_SINGLE_CYLINDERS, SelFlag.TSELECT1);
		if (t.m_all) {
			BondAttributes b = cs.getBondAttributes(window);
			b.setScaleBy(BOND_SCALE_BY_CALCULATED_ORDER);
			b.setDrawType(BOND_SINGLE_CYLINDERS);
			b.setAttributes(cs, bv.getDefaultView(window));
			cs.setBondAttributes(window, b);
		}
		t.clear();
		return true;
	}

	/**
	 * @param cs a sample
	 * @return true when it has both partial charges and calculated bond orders
	 */
	public static boolean canDisplayAsPartialChargeAndBondOrder(ChemicalSample cs) {
		return cs != null && hasPartialCharges(cs) && hasCalculatedBondOrders(cs);
	}

	private static boolean hasPartialCharges(ChemicalSample cs) {
		Atoms atoms = cs.getAtomsTable();
		for (int i = 0; i < atoms.size(); i++) {
			if (atoms.isValid(i) && atoms.getPartialCharge(atoms.getPartRef(i)) != null) {
				return true;
			}
		}
		return false;
	}

	private static boolean hasCalculatedBondOrders(ChemicalSample cs) {
		QuantumBonds qb = cs.getQuantumBonds();
		return qb != null && qb.countValid() > 0;
	}

	// ---- colourings

	/** @param cs the sample @param window the window: atoms coloured by element */
	public static void colorbyElement(ChemicalSample cs, PartRef window) {
		setAtomInt(cs, window, AtomView.COLOR_BY, COLOR_BY_ELEMENT);
		AtomAttributes a = cs.getAtomAttributes(window);
		a.setColorAtomsBy(COLOR_BY_ELEMENT);
		cs.setAtomAttributes(window, a);
	}

	/** @param cs the sample @param window the window: atoms shown in their palette colour */
	public static void colorbyAtomSpecificColor(ChemicalSample cs, PartRef window) {
		setAtomInt(cs, window, AtomView.COLOR_BY, COLOR_BY_SPECIFIC);
		AtomAttributes a = cs.getAtomAttributes(window);
		a.setColorAtomsBy(COLOR_BY_SPECIFIC);
		cs.setAtomAttributes(window, a);
	}

	/**
	 * Gives each molecule (set of bonded atoms) its own palette colour, skipping black.
	 * @param cs the sample
	 * @param window the window
	 */
	public static void colorbyMolecule(ChemicalSample cs, PartRef window) {
		Atoms atoms = cs.getAtomsTable();
		AtomView view = cs.getAtomViewTable();
		List<List<PartRef>> molecules = findMolecules(atoms);
		for (int m = 0; m < molecules.size(); m++) {
			int colorIndex = 1 + m % 15;
			view.colorPartRefsBy(window, molecules.get(m).toArray(new PartRef[0]), COLOR_BY_SPECIFIC, colorIndex, true);
		}
		view.destroyLabelCache();
		cs.setNeedsNewVerticesAndVisibleCaches(true);
	}

	/**
	 * Colours residues with the settings stored in a molecule view row.
	 * @param cs the sample
	 * @param window the window
	 * @param moleculeViewRef the window's molecule view row
	 */
	public static void colorbyResidue(ChemicalSample cs, PartRef window, PartRef moleculeViewRef) {
		MoleculeView mv = cs.getMoleculeViewTable();
		if (moleculeViewRef == null || mv == null) {
			return;
		}
		colorbyResidue(cs, window, mv.getResBoxColor(moleculeViewRef), mv.getSeqProtocol(moleculeViewRef),
				mv.getResTypeMethod(moleculeViewRef));
	}

	/**
	 * Colours the atoms of the residues (amino and nucleic acids) of a window: by residue type
	 * (scheme 0, with a colour scheme of {@link PDBDictionary}), by a sequence property protocol
	 * (scheme 1) or by their own palette colours (scheme 2). The settings are stored in the
	 * window's molecule view row, from which {@link ChemicalSampleRenderer} computes the colours.
	 * @param cs the sample
	 * @param window the window
	 * @param resBoxColor the scheme: 0 residue type, 1 sequence protocol, 2 specific colour
	 * @param seqProtocol the sequence protocol (scheme 1)
	 * @param resTypeMethod the residue type colour scheme (scheme 0)
	 */
	public static void colorbyResidue(ChemicalSample cs, PartRef window, int resBoxColor, int seqProtocol,
			int resTypeMethod) {
		Groups groups = cs.getGroups();
		MoleculeView mv = cs.getMoleculeViewTable();
		if (groups == null || mv == null || window == null) {
			return;
		}
		PartRef mvRef = mv.getOrMake(window);
		mv.setResBoxColor(mvRef, resBoxColor);
		mv.setSeqProtocol(mvRef, seqProtocol);
		mv.setResTypeMethod(mvRef, resTypeMethod);
		Atoms atoms = cs.getAtomsTable();
		atoms.clearAllSelectionFlag(SelFlag.TSELECT1);
		for (PartRef group : residues(groups)) {
			for (PartRef atom : groups.getGroupAtoms(group)) {
				atoms.selectPart(atom, SelFlag.TSELECT1.getSelFlag());
			}
		}
		AtomView view = cs.getAtomViewTable();
		view.setIntPropertyValues(AtomView.COLOR_BY, window, resBoxColor == 2 ? COLOR_BY_SPECIFIC : COLOR_BY_RESIDUE,
				SelFlag.TSELECT1);
		atoms.clearAllSelectionFlag(SelFlag.TSELECT1);
		view.destroyLabelCache();
		cs.setNeedsNewVerticesAndVisibleCaches(true);
	}

	/**
	 * @param groups the group table
	 * @return the amino and nucleic acid residues, in table order
	 */
	static List<PartRef> residues(Groups groups) {
		List<PartRef> out = new ArrayList<>();
		for (int g = 0; g < groups.size(); g++) {
			if (!groups.isValid(g)) {
				continue;
			}
			PartRef group = groups.getPartRef(g);
			if (GroupType.AA.equals(groups.getGroupType(group)) || GroupType.NA.equals(groups.getGroupType(group))) {
				out.add(group);
			}
		}
		return out;
	}

	/**
	 * @param groupName a residue name as stored ("ALA12", "GLY 3")
	 * @return its one-letter code, 'X' when unknown
	 */
	static char residueCode(String groupName) {
		String n = groupName == null ? "" : groupName.trim().toUpperCase();
		int i = 0;
		while (i < n.length() && Character.isLetter(n.charAt(i))) {
			i++;
		}
		String code = PDBDictionary.getInstance().getDictGroupShortCut(i > 0 ? n.substring(0, i) : n);
		return code == null || code.isEmpty() || "?".equals(code) ? 'X' : code.charAt(0);
	}

	// ---- helpers

	/** The atoms (and bonds between them) a change goes to, flagged with TSELECT1. */
	private static final class Target {
		private final ChemicalSample m_cs;
		private final boolean m_all;

		Target(ChemicalSample cs) {
			m_cs = cs;
			Atoms atoms = cs.getAtomsTable();
			Bonds bonds = cs.getBondsTable();
			int selected = atoms.countSelected(SelFlag.USELECT);
			m_all = selected == 0 || selected == atoms.countValid();
			atoms.clearAllSelectionFlag(SelFlag.TSELECT1);
			bonds.clearAllSelectionFlag(SelFlag.TSELECT1);
			if (m_all) {
				atoms.setAllSelectionFlag(SelFlag.TSELECT1);
				bonds.setAllSelectionFlag(SelFlag.TSELECT1);
			} else {
				for (PartRef a : atoms.getSelectedPartRefs(SelFlag.USELECT)) {
					atoms.selectPart(a, SelFlag.TSELECT1.getSelFlag());
				}
				cs.flagBondsBetweenFlaggedAtoms(SelFlag.TSELECT1);
			}
		}

		void clear() {
			m_cs.getAtomsTable().clearAllSelectionFlag(SelFlag.TSELECT1);
			m_cs.getBondsTable().clearAllSelectionFlag(SelFlag.TSELECT1);
			m_cs.getAtomViewTable().destroyLabelCache();
			m_cs.setNeedsNewVerticesAndVisibleCaches(true);
		}
	}

	private static void setAtomInt(ChemicalSample cs, PartRef window, String column, int value) {
		Target t = new Target(cs);
		AtomView view = cs.getAtomViewTable();
		view.setIntPropertyValues(column, window, value, SelFlag.TSELECT1);
		if (t.m_all) {
			AtomAttributes a = cs.getAtomAttributes(window);
			if (AtomView.COLOR_BY.equals(column)) {
				a.setColorAtomsBy(value);
			}
			a.setAttributes(cs, null, view.getDefaultView(window));
		}
		t.clear();
	}

	private static void applyStyle(ChemicalSample cs, PartRef window, int shape, int atomScaleBy, double atomScale,
			int drawType, double bondRadius) {
		if (cs == null || window == null) {
			return;
		}
		Target t = new Target(cs);
		AtomView av = cs.getAtomViewTable();
		av.setIntPropertyValues(AtomView.SHAPE_TYPE, window, shape, SelFlag.TSELECT1);
		av.setIntPropertyValues(AtomView.SCALE_BY, window, atomScaleBy, SelFlag.TSELECT1);
		av.setDoublePropertyValues(AtomView.SCALE_FACTOR, window, atomScale, SelFlag.TSELECT1);
		BondView bv = cs.getBondViewTable();
		bv.setIntPropertyValues(BondView.DRAW_TYPE, window, drawType, SelFlag.TSELECT1);
		bv.setIntPropertyValues(BondView.SCALE_BY, window, 0, SelFlag.TSELECT1);
		bv.setDoublePropertyValues(BondView.SCALE_FACTOR, window, bondRadius, SelFlag.TSELECT1);
		if (t.m_all) {
			// New atoms and bonds of the window start from the same style.
			AtomAttributes a = cs.getAtomAttributes(window);
			a.setShapeType(shape);
			a.setScaleBy(atomScaleBy);
			a.setScaleFactor(atomScale);
			a.setAttributes(cs, null, av.getDefaultView(window));
			cs.setAtomAttributes(window, a);
			BondAttributes b = cs.getBondAttributes(window);
			b.setDrawType(drawType);
			b.setScaleBy(0);
			b.setScaleFactor(bondRadius);
			b.setAttributes(cs, bv.getDefaultView(window));
			cs.setBondAttributes(window, b);
		}
		t.clear();
	}

	/**
	 * @param atoms the atom table
	 * @return the sets of bonded atoms, in atom order
	 */
	static List<List<PartRef>> findMolecules(Atoms atoms) {
		List<List<PartRef>> out = new ArrayList<>();
		Map<PartRef, Boolean> seen = new HashMap<>();
		for (int i = 0; i < atoms.size(); i++) {
			if (!atoms.isValid(i)) {
				continue;
			}
			PartRef start = atoms.getPartRef(i);
			if (seen.containsKey(start)) {
				continue;
			}
			List<PartRef> molecule = new ArrayList<>();
			Deque<PartRef> todo = new ArrayDeque<>();
			todo.add(start);
			seen.put(start, Boolean.TRUE);
			while (!todo.isEmpty()) {
				PartRef a = todo.poll();
				molecule.add(a);
				for (PartRef n : atoms.getBondedAtoms(a)) {
					if (n != null && !seen.containsKey(n)) {
						seen.put(n, Boolean.TRUE);
						todo.add(n);
					}
				}
			}
			out.add(molecule);
		}
		return out;
	}
}

package com.welvitix.chemicalsample;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * Operations on the periodic cell of a sample and its content: density, moving the origin,
 * shifting, mirroring and swapping the content, making a box around the content.
 */
public final class MDBoxTools {

	private static final Logger logger = LogManager.getLogger(MDBoxTools.class);

	/** g/cm3 per amu/angstrom3. */
	private static final double DENSITY_FACTOR = 1.66053906660;
	/** Vacuum added around the content when a box is made, in angstrom. */
	private static final double MARGIN = 5.0;

	private MDBoxTools() {
	}

	/**
	 * @param cs a sample
	 * @return its box, or null
	 */
	public static MDBox getMDBox(ChemicalSample cs) {
		MDBoxPart part = cs.getMDBoxPart();
		return part != null ? part.getBox() : null;
	}

	/**
	 * @param box a box
	 * @param tolerance largest distance from zero allowed
	 * @return true when the box's cartesian origin is at zero
	 */
	public static boolean isAtZero(MDBox box, double tolerance) {
		if (box == null) {
			return true;
		}
		double[] o = box.getOrigin(true);
		return Math.abs(o[0]) <= tolerance && Math.abs(o[1]) <= tolerance && Math.abs(o[2]) <= tolerance;
	}

	/**
	 * @param cs a sample
	 * @return the total atomic mass in amu
	 */
	private static double getMass(ChemicalSample cs) {
		Atoms atoms = cs.getAtomsTable();
		double mass = 0;
		for (int i = 0; i < atoms.size(); i++) {
			Double m = atoms.getMass(atoms.getPartRef(i), true);
			mass += m != null ? m : PeriodicTable.getAtomicWeight(atoms.getAtomicNumber(i));
		}
		return mass;
	}

	/**
	 * @param cs a sample with a box
	 * @return its density in g/cm3, 0 without a box
	 */
	public static double getDensity(ChemicalSample cs) {
		MDBox box = getMDBox(cs);
		if (box == null || box.getVolume() <= 0) {
			return 0.0;
		}
		return getMass(cs) * DENSITY_FACTOR / box.getVolume();
	}

	/**
	 * Scales the cell uniformly (same angles) to reach a density; molecules move with the cell
	 * and keep their shape.
	 * @param cs a sample with a box
	 * @param density the density in g/cm3
	 */
	public static void applyDensity(ChemicalSample cs, double density) {
		MDBox box = getMDBox(cs);
		if (box == null || density <= 0) {
			return;
		}
		double current = getDensity(cs);
		if (current <= 0) {
			return;
		}
		double f = Math.cbrt(current / density);
		MDBox next = box.clone();
		next.setA(box.getA() * f);
		next.setB(box.getB() * f);
		next.setC(box.getC() * f);
		applyDensity(cs, box, next);
	}

	/**
	 * Installs a new box and moves every molecule so that its centre keeps its fractional
	 * position; molecules keep their shape.
	 * @param cs the sample
	 * @param current the box the content is in
	 * @param next the new box
	 */
	public static void applyDensity(ChemicalSample cs, MDBox current, MDBox next) {
		Atoms atoms = cs.getAtomsTable();
		double[] oldOrigin = current.getOrigin(true);
		double[] newOrigin = next.getOrigin(true);
		for (List<PartRef> molecule : getMolecules(atoms)) {
			double[] center = new double[3];
			for (PartRef a : molecule) {
				double[] xyz = atoms.getAtomXYZ(a);
				for (int k = 0; k < 3; k++) {
					center[k] += xyz[k] / molecule.size();
				}
			}
			double[] frac = sub(center, oldOrigin);
			current.toLattice(frac);
			double[] moved = next.toCartesian(frac);
			double[] shift = new double[3];
			for (int k = 0; k < 3; k++) {
				shift[k] = moved[k] + newOrigin[k] - center[k];
			}
			translate(atoms, molecule, shift);
		}
		cs.getMDBoxPart().setBox(next);
	}

	/**
	 * @param atoms the atom table
	 * @return the atoms grouped into bonded molecules
	 */
	static List<List<PartRef>> getMolecules(Atoms atoms) {
		List<List<PartRef>> result = new ArrayList<>();
		Set<PartRef> seen = new HashSet<>();
		for (int i = 0; i < atoms.size(); i++) {
			PartRef start = atoms.getPartRef(i);
			if (!seen.add(start)) {
				continue;
			}
			List<PartRef> mol = new ArrayList<>();
			Deque<PartRef> todo = new ArrayDeque<>();
			todo.add(start);
			while (!todo.isEmpty()) {
				PartRef a = todo.poll();
				mol.add(a);
				for (PartRef n : atoms.getBondedAtoms(a)) {
					if (seen.add(n)) {
						todo.add(n);
					}
				}
			}
			result.add(mol);
		}
		return result;
	}

	private static double[] sub(double[] a, double[] b) {
		return new double[] { a[0] - b[0], a[1] - b[1], a[2] - b[2] };
	}

	private static void translate(Atoms atoms, List<PartRef> list, double[] shift) {
		for (PartRef a : list) {
			double[] xyz = atoms.getAtomXYZ(a);
			atoms.setAtomXYZ(a, new double[] { xyz[0] + shift[0], xyz[1] + shift[1], xyz[2] + shift[2] });
		}
	}

	private static List<PartRef> allAtoms(Atoms atoms) {
		List<PartRef> list = new ArrayList<>();
		for (int i = 0; i < atoms.size(); i++) {
			list.add(atoms.getPartRef(i));
		}
		return list;
	}

	/**
	 * Moves the box origin to a point, moving the atoms with it.
	 * @param cs a sample with a box
	 * @param newOrigin the new cartesian origin
	 */
	public static void shiftTo(ChemicalSample cs, double[] newOrigin) {
		MDBox box = getMDBox(cs);
		if (box == null) {
			return;
		}
		double[] shift = sub(newOrigin, box.getOrigin(true));
		translate(cs.getAtomsTable(), allAtoms(cs.getAtomsTable()), shift);
		box.setOrigin(newOrigin, true);
		cs.getMDBoxPart().setBox(box);
	}

	/**
	 * Shifts the content along a cell axis and wraps it back into the cell.
	 * @param cs a sample with a box
	 * @param axis X for a, Y for b, Z for c
	 * @param amount the shift in angstrom
	 */
	public static void shiftContent(ChemicalSample cs, MDBox.Axis axis, Double amount) {
		MDBox box = getMDBox(cs);
		if (box == null || amount == null) {
			return;
		}
		double df = amount / box.getSize(axis);
		transformFractional(cs, box, f -> {
			f[axis.getIndex()] += df;
			f[axis.getIndex()] -= Math.floor(f[axis.getIndex()]);
		});
	}

	/**
	 * Mirrors the content inside the cell along a cell axis (f becomes 1 - f).
	 * @param cs a sample with a box
	 * @param axis X for a, Y for b, Z for c
	 */
	public static void flipContent(ChemicalSample cs, MDBox.Axis axis) {
		MDBox box = getMDBox(cs);
		if (box == null) {
			return;
		}
		transformFractional(cs, box, f -> f[axis.getIndex()] = 1.0 - f[axis.getIndex()]);
	}

	/**
	 * Turns the cell about an axis by exchanging the two other cell axes (with their lengths,
	 * angles and the content's fractional coordinates).
	 * @param cs a sample with a box
	 * @param axis the axis kept
	 */
	public static void swapCell(ChemicalSample cs, MDBox.Axis axis) {
		MDBox box = getMDBox(cs);
		if (box == null) {
			return;
		}
		int i = (axis.getIndex() + 1) % 3;
		int j = (axis.getIndex() + 2) % 3;
		double[] len = { box.getA(), box.getB(), box.getC() };
		double[] ang = { box.getAlpha(), box.getBeta(), box.getGamma() };
		double t = len[i];
		len[i] = len[j];
		len[j] = t;
		t = ang[i];
		ang[i] = ang[j];
		ang[j] = t;
		MDBox next = new MDBox(box.getOrigin(true), true, len[0], len[1], len[2], ang[0], ang[1], ang[2]);
		Atoms atoms = cs.getAtomsTable();
		double[] origin = box.getOrigin(true);
		for (int r = 0; r < atoms.size(); r++) {
			PartRef a = atoms.getPartRef(r);
			double[] f = box.toLattice(sub(atoms.getAtomXYZ(a), origin));
			double s = f[i];
			f[i] = f[j];
			f[j] = s;
			double[] c = next.toCartesian(f);
			atoms.setAtomXYZ(a, new double[] { c[0] + origin[0], c[1] + origin[1], c[2] + origin[2] });
		}
		cs.getMDBoxPart().setBox(next);
	}

	private interface FractionalOp {
		void apply(double[] f);
	}

	private static void transformFractional(ChemicalSample cs, MDBox box, FractionalOp op) {
		Atoms atoms = cs.getAtomsTable();
		double[] origin = box.getOrigin(true);
		for (int r = 0; r < atoms.size(); r++) {
			PartRef a = atoms.getPartRef(r);
			double[] f = box.toLattice(sub(atoms.getAtomXYZ(a), origin));
			op.apply(f);
			double[] c = box.toCartesian(f);
			atoms.setAtomXYZ(a, new double[] { c[0] + origin[0], c[1] + origin[1], c[2] + origin[2] });
		}
	}

	/**
	 * @param cs a sample
	 * @return its box, or an orthogonal box around its atoms with a vacuum margin when it has none
	 */
	public static MDBox getSmartMDBox(ChemicalSample cs) {
		MDBox box = getMDBox(cs);
		if (box != null && box.isBoxValid()) {
			return box;
		}
		Atoms atoms = cs.getAtomsTable();
		double[] min = { Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE };
		double[] max = { -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
		for (int r = 0; r < atoms.size(); r++) {
			double[] xyz = atoms.getAtomXYZ(r);
			for (int k = 0; k < 3; k++) {
				min[k] = Math.min(min[k], xyz[k]);
				max[k] = Math.max(max[k], xyz[k]);
			}
		}
		if (atoms.size() == 0) {
			min = new double[3];
			max = new double[3];
		}
		double[] origin = { min[0] - MARGIN, min[1] - MARGIN, min[2] - MARGIN };
		return new MDBox(origin, true, max[0] - min[0] + 2 * MARGIN, max[1] - min[1] + 2 * MARGIN,
				max[2] - min[2] + 2 * MARGIN, 90.0, 90.0, 90.0);
	}

	/**
	 * Gives the sample a box: from its crystal cell when it has one, else around its atoms.
	 * @param cs the sample
	 * @return the box set
	 */
	public static MDBox createMDBox(ChemicalSample cs) {
		MDBox box = null;
		Crystals crystals = cs.getCrystalTable();
		if (crystals != null && crystals.size() > 0) {
			box = crystals.getCell(crystals.getPartRef(0));
		}
		if (box == null) {
			box = getSmartMDBox(cs);
		}
		cs.getMDBoxPart().setBox(box);
		logger.debug("Created " + box);
		return box;
	}

	/**
	 * Removes the crystal description, which no longer matches a changed box.
	 * @param cs the sample
	 */
	public static void deleteCrystal(ChemicalSample cs) {
		Crystals crystals = cs.getCrystalTable();
		if (crystals != null) {
			crystals.deleteAll();
		}
	}
}

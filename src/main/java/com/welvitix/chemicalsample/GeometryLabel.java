package com.welvitix.chemicalsample;

import java.util.Arrays;

import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * Base of the geometry label tables (distances, angles, dihedrals, improper torsions). A label
 * row is linked to its atoms in the sample's {@link Connectors}, in order. It holds the value
 * (angstrom or degrees), a lock flag with the locked value, and for search labels a range and a
 * number of steps.
 */
public abstract class GeometryLabel extends SamplePart {

	private static final long serialVersionUID = 1L;

	/**
	 * @param name table name
	 * @param cs the sample
	 */
	protected GeometryLabel(String name, ChemicalSample cs) {
		super(name, cs);
	}

	/** @return number of atoms of a label */
	protected abstract int atomCount();

	/** @return name of the value column */
	protected abstract String valueName();

	/** @return name of the range column */
	protected abstract String rangeName();

	/** @return the short name of the label kind (for dependents and titles) */
	public String getSimpleName() {
		return getClass().getSimpleName();
	}

	private Connectors connectors() {
		return getChemicalSample().getConnectorsTable();
	}

	/** @param label a label @return its atoms in order */
	public PartRef[] getAtoms(PartRef label) {
		return connectors().getConnectedObjectsInConnectorOrder(label, DataDictionary.ATOMID);
	}

	private static boolean sameAtoms(PartRef[] a, PartRef[] b) {
		if (a.length != b.length) {
			return false;
		}
		if (Arrays.equals(a, b)) {
			return true;
		}
		PartRef[] r = new PartRef[b.length];
		for (int i = 0; i < b.length; i++) {
			r[i] = b[b.length - 1 - i];
		}
		return Arrays.equals(a, r);
	}

	/** @param atoms atoms in order @return the label over those atoms (either direction), or null */
	public PartRef getLabel(PartRef[] atoms) {
		if (atoms == null || atoms.length == 0 || getChemicalSample() == null) {
			return null;
		}
		for (PartRef l : connectors().getConnectedObjects(atoms[0], getID())) {
			if (sameAtoms(getAtoms(l), atoms)) {
				return l;
			}
		}
		return null;
	}

	/**
	 * @param atoms atoms in order
	 * @param window the window showing the label (may be null)
	 * @return the label over those atoms, made (with the measured value) when missing
	 */
	public PartRef getOrMakeLabel(PartRef[] atoms, PartRef window) {
		PartRef l = getLabel(atoms);
		if (l == null) {
			l = addNewPart();
			for (PartRef a : atoms) {
				connectors().connect(l, a, 0);
			}
			storeValue(l, atoms);
		}
		return l;
	}

	/**
	 * Makes (or updates) a search label: the value is scanned from low to high in steps.
	 * @param atoms atoms in order
	 * @param window the window (may be null)
	 * @param low start value
	 * @param high end value
	 * @param steps number of steps
	 * @return the label
	 */
	public PartRef getOrMakeSearchLabel(PartRef[] atoms, PartRef window, double low, double high, int steps) {
		PartRef l = getOrMakeLabel(atoms, window);
		((DoubleProperty) getOrMakeProperty(rangeName())).set(l, new double[] { low, high });
		((IntProperty) getOrMakeProperty("Steps")).set(l, steps);
		return l;
	}

	/**
	 * A search label is one with a number of steps: the adjust dialogs undefine the steps when
	 * they turn a search label into a plain one, and the label animation scans labels with
	 * positive steps.
	 * @param label a label
	 * @return true for a search label
	 */
	public boolean isSearchLabel(PartRef label) {
		IntProperty p = (IntProperty) getOrMakeProperty("Steps");
		return p.isValid(label) && p.getAsInt(label) > 0;
	}

	/** @param label a label @return true when its value is locked */
	public boolean isLocked(PartRef label) {
		IntProperty p = (IntProperty) getOrMakeProperty("lock");
		return p.isValid(label) && p.getAsInt(label) != 0;
	}

	/** @param label a label @param locked lock its value (at the current value) */
	public void setLock(PartRef label, boolean locked) {
		((IntProperty) getOrMakeProperty("lock")).set(label, locked ? 1 : 0);
		// the value column carries the lock too: the label animation skips locked values
		((DoubleProperty) getOrMakeProperty(valueName())).setLocked(IDtoIndex(label), locked);
		if (locked) {
			((DoubleProperty) getOrMakeProperty("locked_value")).set(label, measureValue(label));
		}
	}

	/** @param label a label @return the locked value, or null */
	public Double getLockedValue(PartRef label) {
		return ((DoubleProperty) getOrMakeProperty("locked_value")).getAsDouble(label);
	}

	/**
	 * @param label a label
	 * @return the current value (angstrom or degrees) measured from the atoms; NaN when missing
	 */
	public double measureValue(PartRef label) {
		return measure(getAtoms(label));
	}

	/** @param atoms the atoms @return the measured value, NaN when not measurable */
	protected double measure(PartRef[] atoms) {
		ChemicalSample cs = getChemicalSample();
		if (atoms.length != atomCount()) {
			return Double.NaN;
		}
		Double v;
		switch (atomCount()) {
		case 2:
			return cs.measureDistance(atoms[0], atoms[1]);
		case 3:
			v = cs.measureAngle(atoms[0], atoms[1], atoms[2]);
			break;
		default:
			v = cs.measureDihedral(atoms[0], atoms[1], atoms[2], atoms[3]);
		}
		return v == null ? Double.NaN : Math.toDegrees(v);
	}

	/** Stores the measured value of atoms into a label. */
	protected void storeValue(PartRef label, PartRef[] atoms) {
		double v = measure(atoms);
		if (!Double.isNaN(v)) {
			((DoubleProperty) getOrMakeProperty(valueName())).set(label, v);
		}
	}

	/**
	 * Sets the value of a label by moving the atoms on the first atom's side (for a dihedral, on
	 * the second atom's side of the middle bond; see {@link ChemicalSample#adjustGeom}).
	 * @param label the label
	 * @param value new value (angstrom or degrees)
	 */
	public void adjust(PartRef label, double value) {
		PartRef[] atoms = getAtoms(label);
		if (atoms.length != atomCount()) {
			return;
		}
		ChemicalSample cs = getChemicalSample();
		cs.flagObjectsMovedByThisAtom(SelFlag.TSELECT1, atoms[0], atoms[1]);
		cs.adjustGeom(getID(), atoms, atomCount() == 2 ? value : Math.toRadians(value));
		cs.getAtomsTable().clearAllSelectionFlag(SelFlag.TSELECT1);
		storeValue(label, atoms);
	}

	@Override
	public String getPartRefLabel(PartRef ref) {
		StringBuilder sb = new StringBuilder();
		for (PartRef a : getAtoms(ref)) {
			if (sb.length() > 0) {
				sb.append('-');
			}
			sb.append(getChemicalSample().getPartRefLabel(a));
		}
		return sb.length() == 0 ? super.getPartRefLabel(ref) : sb.toString();
	}
}

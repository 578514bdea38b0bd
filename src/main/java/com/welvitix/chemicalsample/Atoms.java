package com.welvitix.chemicalsample;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import com.commonplatform.chemistry.PartialChargeEngine;
import com.welvitix.chemicalsample.AtomType.MDMEAtomRestriction;
import com.welvitix.chemicalsample.AtomType.MonomerType;
import com.welvitix.chemicalsample.atomtype.MDAtomType;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * The atom table: element (anum, sym), name, Cartesian coordinates, charges (formal, partial,
 * electronegativity, MD), mass, hybridization, MD types and ids, monomer roles, velocities and
 * NMR shifts. Bonds and groups are reached through the sample's {@link Connectors}.
 */
public class Atoms extends SamplePart {

	private static final long serialVersionUID = 1L;

	/** Atomic number of user-defined (dummy) atoms. */
	public static final int USER_DEFINED_ANUM = 0;

	/** A Cartesian axis. */
	public enum Coord {
		/** x axis. */
		X,
		/** y axis. */
		Y,
		/** z axis. */
		Z
	}

	/**
	 * @param name the table name ("atom")
	 * @param cs the sample (may be null)
	 */
	public Atoms(String name, ChemicalSample cs) {
		super(name == null ? "atom" : name, cs);
		getOrMakeProperty("anum");
		getOrMakeProperty("sym");
		getOrMakeProperty("xyz_coordinates");
	}

	/** @return the atomic number column */
	public IntProperty getAnumProperty() {
		return (IntProperty) getOrMakeProperty("anum");
	}

	/** @return the coordinate column */
	public XYZProperty getXYZProperty() {
		return (XYZProperty) getOrMakeProperty("xyz_coordinates");
	}

	private DoubleProperty dbl(String name) {
		return (DoubleProperty) getOrMakeProperty(name);
	}

	private IntProperty ints(String name) {
		return (IntProperty) getOrMakeProperty(name);
	}

	private StringProperty str(String name) {
		return (StringProperty) getOrMakeProperty(name);
	}

	/**
	 * A column to read: reading makes no column (the workbook's sheets expect the columns the
	 * atoms hold to hold values), so a column the atoms lack reads as an empty one of no table.
	 * @param name the column name
	 * @return the column
	 */
	private SampleProperty read(String name) {
		SampleProperty p = getProperty(name);
		return p != null ? p
				: SamplePropertyFactory.createProperty(DataDictionary.getInstance().getSamplePropertyHeader(getID(), name), null);
	}

	private Connectors connectors() {
		return getChemicalSample() == null ? null : getChemicalSample().getConnectorsTable();
	}

	// ---- adding

	/**
	 * Adds an atom.
	 * @param anum atomic number
	 * @param xyz coordinates (may be null: origin)
	 * @param viewSettings window the atom is drawn in (may be null)
	 * @param charge formal charge
	 * @param hybrid hybridization (may be null)
	 * @return the new atom
	 */
	public PartRef addAtom(int anum, double[] xyz, ViewSettings viewSettings, int charge, NameID hybrid) {
		PartRef ref = addNewPart();
		int row = size() - 1;
		getAnumProperty().set(row, anum);
		str("sym").put(row, PeriodicTable.getElementSymbol(anum));
		getXYZProperty().setDoubleValue(row, xyz == null ? new double[3] : xyz);
		ints("chrg").set(row, charge);
		if (hybrid != null) {
			((NameProperty) getOrMakeProperty("hybrid")).set(row, hybrid);
		}
		return ref;
	}

	/**
	 * Copies an atom into another sample, at a given place.
	 * @param atom the atom
	 * @param target the target sample
	 * @param location where the copy goes in the target (null: the atom's own coordinates)
	 * @return the new atom
	 */
	public PartRef copyAtomInto(PartRef atom, ChemicalSample target, double[] location) {
		return copyAtomInto(atom, target, location, null);
	}

	/**
	 * Copies an atom into another sample, at a given place, and flags it there.
	 * @param atom the atom
	 * @param target the target sample
	 * @param location where the copy goes in the target (null: the atom's own coordinates)
	 * @param flag flag set on the copy (may be null)
	 * @return the new atom
	 */
	public PartRef copyAtomInto(PartRef atom, ChemicalSample target, double[] location, SelFlag flag) {
		Atoms t = target.getAtomsTable();
		PartRef copy = t.copyPart(atom, this);
		if (location != null) {
			t.setAtomXYZ(copy, location.clone());
		}
		if (flag != null && flag != SelFlag.NULL) {
			t.getDFlagProperty().setSelectionFlag(copy, flag);
		}
		return copy;
	}

	// ---- element

	/** @param row a row @return its atomic number */
	public int getAtomicNumber(int row) {
		return getAnumProperty().getAsInt(row);
	}

	/** @param ref an atom @return its atomic number */
	public int getAtomicNumber(PartRef ref) {
		return getAnumProperty().getAsInt(ref);
	}

	/** @param ref an atom @param anum its new atomic number (symbol follows) */
	public void setAtomicNumber(PartRef ref, int anum) {
		getAnumProperty().set(ref, anum);
		str("sym").set(ref, PeriodicTable.getElementSymbol(anum));
	}

	/** @param ref an atom @return its symbol */
	public String getAtomSymbol(PartRef ref) {
		String s = str("sym").getAsString(ref);
		return s != null ? s : PeriodicTable.getElementSymbol(getAtomicNumber(ref));
	}

	/** @param ref an atom @param symbol its new symbol (atomic number follows) */
	public void setAtomSymbol(PartRef ref, String symbol) {
		str("sym").set(ref, symbol);
		int anum = PeriodicTable.getAtomicNumber(symbol);
		if (anum >= 0) {
			getAnumProperty().set(ref, anum);
		}
	}

	/** @param ref an atom @return its name (symbol and id when it has none) */
	public String getAtomName(PartRef ref) {
		String n = ((StringProperty) read("name")).getAsString(ref);
		return n != null && !n.isEmpty() ? n : getAtomSymbol(ref) + ref.getPartIDasInt();
	}

	/** @param ref an atom @param name its name */
	public void setAtomName(PartRef ref, String name) {
		str("name").set(ref, name);
	}

	@Override
	public String getPartRefLabel(PartRef ref) {
		return ref == null ? "" : getAtomSymbol(ref) + ref.getPartIDasInt();
	}

	/**
	 * Sets element and symbol of the selected atoms.
	 * @param anum atomic number
	 * @param symbol symbol (for user-defined atoms)
	 */
	public void setSelectedAtomicNumbers(int anum, String symbol) {
		for (PartRef r : getSelectedPartRefs()) {
			getAnumProperty().set(r, anum);
			str("sym").set(r, symbol != null ? symbol : PeriodicTable.getElementSymbol(anum));
		}
	}

	/** @param hybrid hybridization for the selected atoms */
	public void setSelectedHybridization(NameID hybrid) {
		for (PartRef r : getSelectedPartRefs()) {
			setHybridization(r, hybrid);
		}
	}

	/** @param charge formal charge for the selected atoms */
	public void setSelectedCharge(int charge) {
		for (PartRef r : getSelectedPartRefs()) {
			setAtomCharge(r, charge);
		}
	}

	/** @return the atomic number shared by all selected atoms; -1 when mixed or none */
	public int getCommonAtomicNumber() {
		int common = -1;
		for (PartRef r : getSelectedPartRefs()) {
			int a = getAtomicNumber(r);
			if (common == -1) {
				common = a;
			} else if (common != a) {
				return -1;
			}
		}
		return common;
	}

	/** @return the symbol shared by all selected atoms; null when mixed or none */
	public String getCommonAtomicSymbol() {
		String common = null;
		for (PartRef r : getSelectedPartRefs()) {
			String s = getAtomSymbol(r);
			if (common == null) {
				common = s;
			} else if (!common.equals(s)) {
				return null;
			}
		}
		return common;
	}

	/** @return the formal charge shared by all selected atoms; null when mixed or none */
	public Integer getCommonCharge() {
		Integer common = null;
		for (PartRef r : getSelectedPartRefs()) {
			int c = getFormalCharge(r);
			if (common == null) {
				common = c;
			} else if (common != c) {
				return null;
			}
		}
		return common;
	}

	/** @return the hybridization shared by all selected atoms; null when mixed or none */
	public NameID getCommonHybridization() {
		NameID common = null;
		boolean first = true;
		for (PartRef r : getSelectedPartRefs()) {
			NameID h = getHybridization(r);
			if (first) {
				common = h;
				first = false;
			} else if (common != h) {
				return null;
			}
		}
		return common;
	}

	/** @return user-defined (dummy, atomic number 0) atoms */
	public PartRef[] getUserDefinedAtoms() {
		List<PartRef> out = new ArrayList<>();
		for (int r = 0; r < size(); r++) {
			if (getAtomicNumber(r) == USER_DEFINED_ANUM) {
				out.add(getPartRef(r));
			}
		}
		return out.toArray(new PartRef[0]);
	}

	/** @param counts counts per atomic number, incremented for every atom */
	public void countElements(int[] counts) {
		for (int r = 0; r < size(); r++) {
			int a = getAtomicNumber(r);
			if (a >= 0 && a < counts.length) {
				counts[a]++;
			}
		}
	}

	// ---- coordinates

	/** @param ref an atom @return its coordinates (a copy) or null */
	public double[] getAtomXYZ(PartRef ref) {
		return getXYZProperty().getAsDoubles(ref);
	}

	/** @param row a row @return its coordinates (a copy) or null */
	public double[] getAtomXYZ(int row) {
		return getXYZProperty().getAsDoubles(row);
	}

	/** @param ref an atom @return its coordinates */
	public double[] getXYZ(PartRef ref) {
		return getAtomXYZ(ref);
	}

	/** @param ref an atom @param xyz new coordinates */
	public void setAtomXYZ(PartRef ref, double[] xyz) {
		getXYZProperty().setXYZ(ref, xyz);
	}

	/** @param row a row @param xyz new coordinates */
	public void setAtomXYZ(int row, double[] xyz) {
		getXYZProperty().setDoubleValue(row, xyz);
	}

	/**
	 * Moves atoms towards new coordinates.
	 * @param refs atoms
	 * @param xyz target coordinates per atom
	 * @param fraction share of the way to go (1 = all the way)
	 */
	public void setAtomsXYZ(PartRef[] refs, double[][] xyz, double fraction) {
		for (int i = 0; i < refs.length && i < xyz.length; i++) {
			double[] p = getAtomXYZ(refs[i]);
			if (p == null) {
				p = xyz[i].clone();
			}
			for (int k = 0; k < 3; k++) {
				p[k] += (xyz[i][k] - p[k]) * fraction;
			}
			setAtomXYZ(refs[i], p);
		}
	}

	/** Moves an atom by a displacement. */
	public void moveAtom(PartRef ref, double dx, double dy, double dz) {
		double[] p = getAtomXYZ(ref);
		if (p != null) {
			setAtomXYZ(ref, new double[] { p[0] + dx, p[1] + dy, p[2] + dz });
		}
	}

	/** @param ref an atom @param frac fractional coordinates to store */
	public void setFractionalXYZ(PartRef ref, double[] frac) {
		dbl("fractional_X").set(ref, frac[0]);
		dbl("fractional_Y").set(ref, frac[1]);
		dbl("fractional_Z").set(ref, frac[2]);
	}

	/** @param refs atoms @return their geometric centre */
	public double[] getCenter(PartRef[] refs) {
		double[] c = new double[3];
		int n = 0;
		for (PartRef r : refs) {
			double[] p = getAtomXYZ(r);
			if (p != null) {
				c[0] += p[0];
				c[1] += p[1];
				c[2] += p[2];
				n++;
			}
		}
		if (n > 0) {
			c[0] /= n;
			c[1] /= n;
			c[2] /= n;
		}
		return c;
	}

	/** @param refs atoms @return their centre of mass */
	public double[] getCenterOfMass(PartRef[] refs) {
		double[] c = new double[3];
		double m = 0;
		for (PartRef r : refs) {
			double[] p = getAtomXYZ(r);
			Double w = getMass(r, true);
			double wt = w == null || w <= 0 ? 1 : w;
			if (p != null) {
				for (int k = 0; k < 3; k++) {
					c[k] += p[k] * wt;
				}
				m += wt;
			}
		}
		if (m > 0) {
			for (int k = 0; k < 3; k++) {
				c[k] /= m;
			}
		}
		return c;
	}

	/** @return the centre of mass of every atom */
	public double[] getCenterOfMass() {
		return getCenterOfMass(getAllPartRefs());
	}

	/**
	 * @param selectedOnly only atoms carrying USELECT
	 * @return the box around the atoms (zero box when none)
	 */
	public BoundingBox calcBoundingBox(boolean selectedOnly) {
		double[] min = null;
		double[] max = null;
		for (int r = 0; r < size(); r++) {
			if (selectedOnly && !partIsSelected(r, SelFlag.USELECT)) {
				continue;
			}
			double[] p = getAtomXYZ(r);
			if (p == null) {
				continue;
			}
			if (min == null) {
				min = p.clone();
				max = p.clone();
			}
			for (int k = 0; k < 3; k++) {
				min[k] = Math.min(min[k], p[k]);
				max[k] = Math.max(max[k], p[k]);
			}
		}
		if (min == null) {
			min = new double[3];
			max = new double[3];
		}
		return new BoundingBox(min, max);
	}

	// ---- charges and masses

	/** @param ref an atom @return its formal charge */
	public int getFormalCharge(PartRef ref) {
		return ((IntProperty) read("chrg")).getAsInt(ref);
	}

	/** @param ref an atom @param charge its formal charge */
	public void setAtomCharge(PartRef ref, int charge) {
		ints("chrg").set(ref, charge);
	}

	/** @param ref an atom @return its formal charge as text ("0", "-1", "+1" is written "1") */
	public String getChargeString(PartRef ref) {
		return Integer.toString(getFormalCharge(ref));
	}

	/** @param ref an atom @return its partial charge or null */
	public Double getPartialCharge(PartRef ref) {
		return ((DoubleProperty) read("pchrg")).getAsDouble(ref);
	}

	/** @param ref an atom @param charge its partial charge (null removes it) */
	public void setPartialCharge(PartRef ref, Double charge) {
		dbl("pchrg").set(ref, charge);
	}

	/** @param ref an atom @return its electronegativity-equalization charge or null */
	public Double getElectronegativityCharge(PartRef ref) {
		return ((DoubleProperty) read("eneg_chrg")).getAsDouble(ref);
	}

	/** @param ref an atom @param charge its electronegativity charge */
	public void setElectronegativityCharge(PartRef ref, Double charge) {
		dbl("eneg_chrg").set(ref, charge);
	}

	/**
	 * @param ref an atom
	 * @param orPartial fall back on the partial charge when no MD charge is set
	 * @return its MD charge or null
	 */
	public Double getMDCharge(PartRef ref, boolean orPartial) {
		Double c = ((DoubleProperty) read("mdchrg")).getAsDouble(ref);
		if (c == null && orPartial) {
			c = getPartialCharge(ref);
		}
		return c;
	}

	/** @param ref an atom @param charge its MD charge @return true when it changed */
	public boolean setMDCharge(PartRef ref, Double charge) {
		Double old = ((DoubleProperty) read("mdchrg")).getAsDouble(ref);
		dbl("mdchrg").set(ref, charge);
		return old == null ? charge != null : !old.equals(charge);
	}

	/** @param ref an atom @param charge its MD charge @return true when it changed */
	public boolean setMDCharge(PartRef ref, double charge) {
		return setMDCharge(ref, Double.valueOf(charge));
	}

	/**
	 * Gives every atom without an MD charge one: its electronegativity charge (computed for the
	 * atoms without one), else its partial charge, else its formal charge.
	 * @return true when any atom changed
	 */
	public boolean setMDCharge() {
		boolean changed = false;
		boolean computed = false;
		for (int r = 0; r < size(); r++) {
			PartRef ref = getPartRef(r);
			if (((DoubleProperty) read("mdchrg")).getAsDouble(r) != null) {
				continue;
			}
			if (!computed && getElectronegativityCharge(ref) == null && getChemicalSample() != null) {
				setElectronegativityCharges();
				computed = true;
			}
			Double c = getElectronegativityCharge(ref);
			if (c == null) {
				c = getPartialCharge(ref);
			}
			if (c == null) {
				c = (double) getFormalCharge(ref);
			}
			changed |= setMDCharge(ref, c);
		}
		return changed;
	}

	/**
	 * Gives every atom without an electronegativity charge its Gasteiger charge (partial
	 * equalization of orbital electronegativity); the engine writes them as the partial charges
	 * too, as a save does.
	 */
	private void setElectronegativityCharges() {
		new PartialChargeEngine(getChemicalSample()).evaluatePartialCharges();
		for (int r = 0; r < size(); r++) {
			PartRef ref = getPartRef(r);
			if (getElectronegativityCharge(ref) == null) {
				setElectronegativityCharge(ref, dbl("gchrg").getAsDouble(r));
			}
		}
	}

	/**
	 * @param ref an atom
	 * @param orStandard use the element's standard weight when no mass is set
	 * @return its mass or null
	 */
	public Double getMass(PartRef ref, boolean orStandard) {
		return getMass(IDtoIndex(ref), orStandard);
	}

	/**
	 * @param row a row
	 * @param orStandard use the element's standard weight when no mass is set
	 * @return its mass or null
	 */
	public Double getMass(int row, boolean orStandard) {
		Double m = ((DoubleProperty) read("mass")).getAsDouble(row);
		if (m == null && row >= 0 && row < size()) {
			m = PeriodicTable.getAtomicWeight(getAtomicNumber(row));
		}
		return m;
	}

	/** @param ref an atom @param mass its mass */
	public void setMass(PartRef ref, double mass) {
		dbl("mass").set(ref, mass);
	}

	/** @param row a row @param mass its mass */
	public void setMass(int row, double mass) {
		dbl("mass").set(row, mass);
	}

	/** @param ref an atom @param mass its mass (null: standard weight) */
	public void setMass(PartRef ref, Double mass) {
		dbl("mass").set(ref, mass);
	}

	/** @return sum of the atoms' masses */
	public double getMolecularWeight() {
		double w = 0;
		for (int r = 0; r < size(); r++) {
			Double m = getMass(r, true);
			if (m != null) {
				w += m;
			}
		}
		return w;
	}

	// ---- hybridization and configuration

	/** @param ref an atom @return its hybridization or null */
	public NameID getHybridization(PartRef ref) {
		return ((NameProperty) read("hybrid")).getNameID(ref);
	}

	/** @param ref an atom @param hybrid its hybridization */
	public void setHybridization(PartRef ref, NameID hybrid) {
		((NameProperty) getOrMakeProperty("hybrid")).set(ref, hybrid);
	}

	/** @param ref an atom @return its hybridization as text ("" when none) */
	public String getHybridizationString(PartRef ref) {
		NameID h = getHybridization(ref);
		return h == null ? "" : h.toString();
	}

	/** @param ref an atom @return its stereo configuration (R, S, ...) or null */
	public Character getConfiguration(PartRef ref) {
		String c = ((StringProperty) read("conf")).getAsString(ref);
		return c == null || c.isEmpty() ? null : c.charAt(0);
	}

	// ---- neighbours

	/** @param ref an atom @return its bonds */
	public PartRef[] getConnectedBonds(PartRef ref) {
		Connectors c = connectors();
		return c == null ? new PartRef[0] : c.getConnectedObjects(ref, DataDictionary.BONDID);
	}

	/** @param ref an atom @return the atoms bonded to it */
	public PartRef[] getBondedAtoms(PartRef ref) {
		Connectors c = connectors();
		if (c == null) {
			return new PartRef[0];
		}
		LinkedHashSet<PartRef> out = new LinkedHashSet<>();
		for (PartRef b : c.getConnectedObjects(ref, DataDictionary.BONDID)) {
			for (PartRef a : c.getConnectedObjects(b, DataDictionary.ATOMID)) {
				if (a != ref) {
					out.add(a);
				}
			}
		}
		return out.toArray(new PartRef[0]);
	}

	/** @param ref an atom @return the supergroup holding the atom's group, or null */
	public PartRef getParentSupergroup(PartRef ref) {
		Connectors c = connectors();
		if (c == null) {
			return null;
		}
		for (PartRef g : c.getConnectedObjects(ref, DataDictionary.MOLGROUPID)) {
			PartRef sg = c.getOnlyConnectedObjectOfType(g, DataDictionary.SUPERGROUPID);
			if (sg != null) {
				return sg;
			}
		}
		return c.getOnlyConnectedObjectOfType(ref, DataDictionary.SUPERGROUPID);
	}

	/** @param ref an atom @return true when its coordinates are locked (rflag bit 1) */
	public boolean isLocked(PartRef ref) {
		return (((IntProperty) read("rflag")).getAsInt(ref) & 1) != 0;
	}

	/** @param ref an atom @param locked lock its coordinates */
	public void setLocked(PartRef ref, boolean locked) {
		int v = ((IntProperty) read("rflag")).getAsInt(ref);
		ints("rflag").set(ref, locked ? v | 1 : v & ~1);
	}

	// ---- MD

	/** @param ref an atom @return its MD atom type (EMPTY when none) */
	public MDAtomType getMEMDAtomType(PartRef ref) {
		return MDAtomType.parse(((StringProperty) read("md_atom_type")).getAsString(ref));
	}

	/** @param ref an atom @param type its MD atom type */
	public void setMEMDAtomType(PartRef ref, MDAtomType type) {
		str("md_atom_type").set(ref, type == null ? null : type.toStorageString());
	}

	/** @param ref an atom @return its MD atom id within its molecule (0 when none) */
	public int getMDAtomID(PartRef ref) {
		return ((IntProperty) read("md_atom_id")).getAsInt(ref);
	}

	/** @param ref an atom @param id its MD atom id */
	public void setMDAtomID(PartRef ref, int id) {
		ints("md_atom_id").set(ref, id);
	}

	/** @param ref an atom @return its MD atom type id (0 when none) */
	public int getMDAtomTypeID(PartRef ref) {
		return ((IntProperty) read("md_atom_type_id")).getAsInt(ref);
	}

	/** @param ref an atom @param id its MD atom type id */
	public void setMDAtomTypeID(PartRef ref, int id) {
		ints("md_atom_type_id").set(ref, id);
	}

	/** @param sg a supergroup @return its atoms */
	private List<PartRef> supergroupAtoms(PartRef sg) {
		List<PartRef> out = new ArrayList<>();
		Connectors c = connectors();
		if (c == null || sg == null) {
			return out;
		}
		for (PartRef g : c.getConnectedObjectsInConnectorOrder(sg, DataDictionary.MOLGROUPID)) {
			out.addAll(Arrays.asList(c.getConnectedObjectsInConnectorOrder(g, DataDictionary.ATOMID)));
		}
		return out;
	}

	/**
	 * @param sg a supergroup (MD component)
	 * @param mdAtomID an MD atom id
	 * @return the atoms of the supergroup's molecules having that id
	 */
	public PartRef[] getAtomsByMDAtomID(PartRef sg, int mdAtomID) {
		List<PartRef> out = new ArrayList<>();
		for (PartRef a : supergroupAtoms(sg)) {
			if (getMDAtomID(a) == mdAtomID) {
				out.add(a);
			}
		}
		return out.toArray(new PartRef[0]);
	}

	/**
	 * @param mdAtomID an MD atom id
	 * @param group a group (molecule)
	 * @return the atom of the group with that id, or null
	 */
	public PartRef getAtomByMDAtomID(int mdAtomID, PartRef group) {
		Connectors c = connectors();
		if (c == null || group == null) {
			return null;
		}
		for (PartRef a : c.getConnectedObjects(group, DataDictionary.ATOMID)) {
			if (getMDAtomID(a) == mdAtomID) {
				return a;
			}
		}
		return null;
	}

	/** @param typeID an MD atom type id @return the first atom having it, or null */
	public PartRef getAtomByMDAtomTypeID(int typeID) {
		for (int r = 0; r < size(); r++) {
			if (((IntProperty) read("md_atom_type_id")).getAsInt(r) == typeID && read("md_atom_type_id").isValid(r)) {
				return getPartRef(r);
			}
		}
		return null;
	}

	/**
	 * @param sg a supergroup
	 * @return MD atom id to the first atom of the supergroup having it
	 */
	public Map<Integer, PartRef> getMDAtomIDs(PartRef sg) {
		Map<Integer, PartRef> map = new HashMap<>();
		for (PartRef a : supergroupAtoms(sg)) {
			map.putIfAbsent(getMDAtomID(a), a);
		}
		return map;
	}

	/**
	 * @param sg a supergroup
	 * @return MD atom id to every atom of the supergroup having it
	 */
	public Map<Integer, PartRef[]> getAllMDAtomIDs(PartRef sg) {
		Map<Integer, List<PartRef>> map = new HashMap<>();
		for (PartRef a : supergroupAtoms(sg)) {
			map.computeIfAbsent(getMDAtomID(a), k -> new ArrayList<>()).add(a);
		}
		Map<Integer, PartRef[]> out = new HashMap<>();
		for (Map.Entry<Integer, List<PartRef>> e : map.entrySet()) {
			out.put(e.getKey(), e.getValue().toArray(new PartRef[0]));
		}
		return out;
	}

	/**
	 * @param sg a supergroup
	 * @return MD atom type id to number of atoms of the supergroup's first molecule having it
	 */
	public SortedMap<Integer, Integer> countMDAtomTypeID(PartRef sg) {
		SortedMap<Integer, Integer> count = new TreeMap<>();
		Connectors c = connectors();
		if (c == null) {
			return count;
		}
		PartRef g = c.getOnlyConnectedObjectOfType(sg, DataDictionary.MOLGROUPID);
		if (g == null) {
			return count;
		}
		for (PartRef a : c.getConnectedObjects(g, DataDictionary.ATOMID)) {
			count.merge(getMDAtomTypeID(a), 1, Integer::sum);
		}
		return count;
	}

	/**
	 * @param ref an atom
	 * @return its MD-ME atom type code, as the atom fields of the potential libraries name it
	 */
	public String toMEMDString(PartRef ref) {
		return getMEMDAtomType(ref).getCode();
	}

	/** @param ref an atom @return its MD restriction */
	public MDMEAtomRestriction getMDMEAtomRestriction(PartRef ref) {
		String s = ((StringProperty) read("md_restriction")).getAsString(ref);
		if (s == null || s.isEmpty()) {
			return MDMEAtomRestriction.NONE;
		}
		try {
			return MDMEAtomRestriction.valueOf(s);
		} catch (IllegalArgumentException e) {
			return MDMEAtomRestriction.NONE;
		}
	}

	/** @param ref an atom @param r its MD restriction */
	public void setMDMEAtomRestriction(PartRef ref, MDMEAtomRestriction r) {
		str("md_restriction").set(ref, r == null ? null : r.name());
	}

	/** @param ref an atom @return its velocity or null */
	public double[] getVelocity(PartRef ref) {
		return ((DoubleProperty) read("velocity")).getAsDoubles(ref);
	}

	/** @param ref an atom @param v its velocity */
	public void setVelocity(PartRef ref, double[] v) {
		dbl("velocity").set(ref, v);
	}

	/** @param ref an atom @return its external force or null */
	public double[] getExternalForce(PartRef ref) {
		return ((DoubleProperty) read("external_force")).getAsDoubles(ref);
	}

	/** @param ref an atom @param f its external force */
	public void setExternalForce(PartRef ref, double[] f) {
		dbl("external_force").set(ref, f);
	}

	/** @param ref an atom @return its PDB occupancy and temperature factor, or null */
	public double[] getTemperatureFactor(PartRef ref) {
		return ((DoubleProperty) read("temp_factor")).getAsDoubles(ref);
	}

	// ---- monomers and dendrimers

	/** @param ref an atom @return its monomer role or null */
	public MonomerType getMonomerAtomType(PartRef ref) {
		String s = ((StringProperty) read("monomer_type")).getAsString(ref);
		if (s == null) {
			return null;
		}
		int colon = s.indexOf(':');
		return MonomerType.forLabel(colon >= 0 ? s.substring(0, colon) : s);
	}

	/** @param ref an atom @param type its monomer role (null clears it) */
	public void setMonomerAtomType(PartRef ref, MonomerType type) {
		str("monomer_type").set(ref, type == null ? null : type.getLabel());
	}

	/** @param ref an atom @return its monomer label (role and pair number) or "" */
	public String getMonomerAtomLabel(PartRef ref) {
		String s = ((StringProperty) read("monomer_type")).getAsString(ref);
		return s == null ? "" : s;
	}

	/**
	 * Marks two atoms as an infinite-chain pair sharing one label.
	 * @param a1 first atom
	 * @param a2 second atom
	 */
	public void setMonomerAtomPair(PartRef a1, PartRef a2) {
		int max = 0;
		for (int r = 0; r < size(); r++) {
			String s = ((StringProperty) read("monomer_type")).getAsString(r);
			if (s != null && s.startsWith(MonomerType.INFINITE_CHAIN_PAIR.getLabel() + ":")) {
				try {
					max = Math.max(max, Integer.parseInt(s.substring(s.indexOf(':') + 1)));
				} catch (NumberFormatException e) {
					// not numbered
				}
			}
		}
		String label = MonomerType.INFINITE_CHAIN_PAIR.getLabel() + ":" + (max + 1);
		str("monomer_type").set(a1, label);
		str("monomer_type").set(a2, label);
	}

	/** @param label a monomer role label whose atoms lose their role */
	public void clearMonomerAtomType(String label) {
		for (int r = 0; r < size(); r++) {
			String s = ((StringProperty) read("monomer_type")).getAsString(r);
			if (s != null && (s.equals(label) || s.startsWith(label + ":"))) {
				str("monomer_type").invalidate(r);
			}
		}
	}

	/** Removes every monomer role and dendrimer weight. */
	public void clearMonomerProperties() {
		for (int r = 0; r < size(); r++) {
			str("monomer_type").invalidate(r);
			ints("dendrimer_weight").invalidate(r);
		}
	}

	/** @param ref an atom @return its dendrimer weight (1 when none) */
	public int getDendrimerWeight(PartRef ref) {
		return read("dendrimer_weight").isValid(ref) ? ((IntProperty) read("dendrimer_weight")).getAsInt(ref) : 1;
	}

	/** @param ref an atom @param w its dendrimer weight */
	public void setDendrimerWeight(PartRef ref, int w) {
		ints("dendrimer_weight").set(ref, w);
	}

	// ---- spectra and reactivity

	/**
	 * @param row a row
	 * @param type shift method
	 * @return its chemical shift or null
	 */
	public Double getChemicalShift(int row, NMRChemicalShiftType type) {
		SampleProperty p = getProperty(type.getPropertyName());
		return p instanceof DoubleProperty ? ((DoubleProperty) p).getAsDouble(row) : null;
	}

	/** @return the shift methods having values in this table */
	public List<NMRChemicalShiftType> getShiftTypePresent() {
		List<NMRChemicalShiftType> out = new ArrayList<>();
		for (NMRChemicalShiftType t : NMRChemicalShiftType.values()) {
			SampleProperty p = getProperty(t.getPropertyName());
			if (p != null && p.countValid() > 0) {
				out.add(t);
			}
		}
		return out;
	}

	/**
	 * Largest frontier density of the atoms of an element.
	 * @param type 'E' electrophilic, 'N' nucleophilic, 'R' radical
	 * @param anum atomic number (0 for all)
	 * @return the largest density, NaN when none
	 */
	public double getHighestFrontierDens(char type, int anum) {
		SampleProperty p = getProperty(Character.toUpperCase(type) + "-FrontierDensity");
		double best = Double.NaN;
		if (p instanceof DoubleProperty) {
			for (int r = 0; r < size(); r++) {
				Double d = ((DoubleProperty) p).getAsDouble(r);
				if (d != null && (anum == 0 || getAtomicNumber(r) == anum) && (Double.isNaN(best) || d > best)) {
					best = d;
				}
			}
		}
		return best;
	}

	private List<Double> values(String property, int anum, boolean freeOnly) {
		List<Double> out = new ArrayList<>();
		SampleProperty p = getProperty(property);
		if (!(p instanceof DoubleProperty)) {
			return out;
		}
		for (int r = 0; r < size(); r++) {
			Double d = ((DoubleProperty) p).getAsDouble(r);
			if (d == null || (anum > 0 && getAtomicNumber(r) != anum)) {
				continue;
			}
			if (freeOnly && isInHBond(getPartRef(r))) {
				continue;
			}
			out.add(d);
		}
		return out;
	}

	private boolean isInHBond(PartRef atom) {
		for (PartRef b : getConnectedBonds(atom)) {
			ChemicalSample cs = getChemicalSample();
			if (cs != null && cs.getBondsTable().getBondType(b) == BondType.Weak) {
				return true;
			}
		}
		return false;
	}

	private static double[] ranked(List<Double> v, int count, boolean highest) {
		v.sort(highest ? (a, b) -> Double.compare(b, a) : Double::compare);
		double[] out = new double[Math.max(count, 1)];
		Arrays.fill(out, Double.NaN);
		for (int i = 0; i < out.length && i < v.size(); i++) {
			out[i] = v.get(i);
		}
		return out;
	}

	/**
	 * @param anum atomic number (0 for all)
	 * @param count number of values wanted
	 * @param property a numeric atom property
	 * @return the count highest values (NaN where missing)
	 */
	public double[] getHighestPropertyValue(int anum, int count, String property) {
		return ranked(values(property, anum, false), count, true);
	}

	/** As {@link #getHighestPropertyValue}, over atoms not in a hydrogen bond. */
	public double[] getHighestFreePropertyValue(int anum, int count, String property) {
		return ranked(values(property, anum, true), count, true);
	}

	/**
	 * @param anum atomic number (0 for all)
	 * @param property a numeric atom property
	 * @return the lowest value, NaN when none
	 */
	public double getLowestPropertyValue(int anum, String property) {
		return ranked(values(property, anum, false), 1, false)[0];
	}

	/**
	 * Lowest values over free hydrogen-bond acceptors (N, O, F, S atoms not in a hydrogen bond).
	 * @param count number of values wanted
	 * @param property a numeric atom property
	 * @return the count lowest values (NaN where missing)
	 */
	public double[] plEvalLowestFreeHAcceptorProperty(int count, String property) {
		List<Double> v = new ArrayList<>();
		for (int anum : new int[] { 7, 8, 9, 16 }) {
			v.addAll(values(property, anum, true));
		}
		return ranked(v, count, false);
	}

	/**
	 * Finds pairs of non-bonded atoms closer than a share of the sum of their van der Waals radii.
	 * @param selectedAgainstOthers only pairs of a USELECT atom with an unselected atom
	 * @param includeHydrogens include hydrogen atoms
	 * @param skipBondedNeighbors skip pairs separated by one or two bonds
	 * @param vdwFraction share of the radii sum below which atoms bump
	 * @return the bumping atom pairs
	 */
	public ArrayList<PartRef[]> findBumps(boolean selectedAgainstOthers, boolean includeHydrogens,
			boolean skipBondedNeighbors, double vdwFraction) {
		ArrayList<PartRef[]> out = new ArrayList<>();
		int n = size();
		for (int i = 0; i < n; i++) {
			if (!includeHydrogens && getAtomicNumber(i) == 1) {
				continue;
			}
			double[] pi = getAtomXYZ(i);
			for (int j = i + 1; j < n; j++) {
				if (!includeHydrogens && getAtomicNumber(j) == 1) {
					continue;
				}
				if (selectedAgainstOthers && partIsSelected(i, SelFlag.USELECT) == partIsSelected(j, SelFlag.USELECT)) {
					continue;
				}
				double[] pj = getAtomXYZ(j);
				if (pi == null || pj == null) {
					continue;
				}
				double limit = vdwFraction * (PeriodicTable.getVDWRadius(getAtomicNumber(i), 0)
						+ PeriodicTable.getVDWRadius(getAtomicNumber(j), 0));
				double d = Math.sqrt(sq(pi[0] - pj[0]) + sq(pi[1] - pj[1]) + sq(pi[2] - pj[2]));
				if (d >= limit) {
					continue;
				}
				PartRef a = getPartRef(i);
				PartRef b = getPartRef(j);
				if (skipBondedNeighbors && withinTwoBonds(a, b)) {
					continue;
				}
				out.add(new PartRef[] { a, b });
			}
		}
		return out;
	}

	private boolean withinTwoBonds(PartRef a, PartRef b) {
		for (PartRef n : getBondedAtoms(a)) {
			if (n == b) {
				return true;
			}
			for (PartRef m : getBondedAtoms(n)) {
				if (m == b) {
					return true;
				}
			}
		}
		return false;
	}

	private static double sq(double x) {
		return x * x;
	}

	@Override
	protected void valueEdited(int row, SampleProperty property, boolean usePcc) {
		if (!usePcc) {
			return;
		}
		if (property.getName().equals("anum")) {
			str("sym").put(row, PeriodicTable.getElementSymbol(getAtomicNumber(row)));
		} else if (property.getName().equals("sym")) {
			int anum = PeriodicTable.getAtomicNumber(str("sym").getAsString(row));
			if (anum >= 0) {
				getAnumProperty().set(row, anum);
			}
		}
	}
}

package com.welvitix.chemicalsample;

import java.util.ArrayList;
import java.util.List;

import com.commonplatform.chemistry.Beautifier;
import com.welvitix.ProgressListener;
import com.welvitix.chemicalsample.atomtype.MDAtomType;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * The bond table: type (a {@link BondType} name) and order of each bond. A bond's two ends (atoms,
 * or a bond for coordinate bonds to a bond centre) are linked to it in the sample's
 * {@link Connectors}, first end first.
 */
public class Bonds extends SamplePart {

	private static final long serialVersionUID = 1L;

	/**
	 * @param name the table name ("bond")
	 * @param cs the sample
	 */
	public Bonds(String name, ChemicalSample cs) {
		super(name == null ? "bond" : name, cs);
		getOrMakeProperty("type");
	}

	private Connectors connectors() {
		return getChemicalSample() == null ? null : getChemicalSample().getConnectorsTable();
	}

	private NameProperty typeProperty() {
		return (NameProperty) getOrMakeProperty("type");
	}

	/** @param bond a bond @return its ends (atoms, or a bond), first end first */
	public PartRef[] getBondEnds(PartRef bond) {
		Connectors c = connectors();
		if (c == null) {
			return new PartRef[0];
		}
		List<PartRef> out = new ArrayList<>();
		for (PartRef p : c.getConnectedObjectsInConnectorOrder(bond, null)) {
			if (p.isTable(DataDictionary.ATOMID) || p.isTable(DataDictionary.BONDID)) {
				out.add(p);
			}
		}
		return out.toArray(new PartRef[0]);
	}

	/** @param bond a bond @param atom one end @return the other end, or null */
	public PartRef getOtherAtom(PartRef bond, PartRef atom) {
		for (PartRef p : getBondEnds(bond)) {
			if (p != atom) {
				return p;
			}
		}
		return null;
	}

	/** @param bond a bond @param atom one end @return the other end, or null */
	public PartRef getBondedAtom(PartRef bond, PartRef atom) {
		return getOtherAtom(bond, atom);
	}

	/** @param a1 an atom @param a2 an atom @return the bond between them, or null */
	public PartRef getBondBetween(PartRef a1, PartRef a2) {
		Connectors c = connectors();
		return c == null ? null : c.getBond(a1, a2);
	}

	/** @param bond a bond @return its type (Single when none is stored) */
	public NameID getBondType(PartRef bond) {
		NameID t = typeProperty().getNameID(bond);
		return t == null ? BondType.Single : t;
	}

	/** @param bond a bond @param type its type (the order follows) */
	public void setBondType(PartRef bond, NameID type) {
		typeProperty().set(bond, type);
		((DoubleProperty) getOrMakeProperty("bond_order")).set(bond, BondType.btype_to_number(type));
	}

	/** @param type new type of the flagged bonds @param flag the flag */
	public void setSelectedBondType(NameID type, SelFlag flag) {
		for (PartRef b : getSelectedPartRefs(flag)) {
			setBondType(b, type);
		}
	}

	/** @return the type shared by all selected bonds, null when mixed or none */
	public NameID getCommonBondType() {
		NameID common = null;
		for (PartRef b : getSelectedPartRefs()) {
			NameID t = getBondType(b);
			if (common == null) {
				common = t;
			} else if (common != t) {
				return null;
			}
		}
		return common;
	}

	/** Raises the order of a bond by one (single, double, triple; then back to single). */
	public void incrementBondOrder(PartRef bond) {
		NameID t = getBondType(bond);
		NameID next = t == BondType.Single ? BondType.Double
				: t == BondType.Double ? BondType.Triple : t == BondType.Triple ? BondType.Single : BondType.Double;
		setBondType(bond, next);
	}

	/** @param bond a bond @return its MD bond type code */
	public MDAtomType getMEMDBondType(PartRef bond) {
		StringProperty p = (StringProperty) getOrMakeProperty("md_bond_type");
		return MDAtomType.parse(p.getAsString(bond));
	}

	/** @param bond a bond @return its length (0 when an end has no coordinates) */
	public double getLength(PartRef bond) {
		PartRef[] e = getBondEnds(bond);
		ChemicalSample cs = getChemicalSample();
		if (e.length < 2 || cs == null) {
			return 0;
		}
		double[] p = cs.getXYZ(e[0]);
		double[] q = cs.getXYZ(e[1]);
		if (p == null || q == null) {
			return 0;
		}
		return Cmu.pDist(p, q);
	}

	/** @param bond a bond @return true for an aromatic bond */
	public boolean isAromaticBond(PartRef bond) {
		return getBondType(bond) == BondType.Aromatic;
	}

	/** @param bond a bond @return true when the bond lies in a ring */
	public boolean isRingBond(PartRef bond) {
		PartRef[] e = getBondEnds(bond);
		ChemicalSample cs = getChemicalSample();
		if (e.length < 2 || cs == null) {
			return false;
		}
		// the bond is in a ring when its ends stay connected without it
		Atoms atoms = cs.getAtomsTable();
		java.util.Set<PartRef> seen = new java.util.HashSet<>();
		java.util.ArrayDeque<PartRef> queue = new java.util.ArrayDeque<>();
		queue.add(e[0]);
		seen.add(e[0]);
		while (!queue.isEmpty()) {
			PartRef a = queue.poll();
			for (PartRef b : atoms.getConnectedBonds(a)) {
				if (b == bond) {
					continue;
				}
				PartRef n = getOtherAtom(b, a);
				if (n == e[1]) {
					return true;
				}
				if (n != null && seen.add(n)) {
					queue.add(n);
				}
			}
		}
		return false;
	}

	/**
	 * @param bond the central bond b-c
	 * @return four atoms a, b, c, d of a dihedral around the bond, or none when an end has no
	 *         other neighbour
	 */
	public PartRef[] getDihedralAtoms(PartRef bond) {
		PartRef[] e = getBondEnds(bond);
		ChemicalSample cs = getChemicalSample();
		if (e.length < 2 || cs == null) {
			return new PartRef[0];
		}
		Atoms atoms = cs.getAtomsTable();
		PartRef a = null;
		for (PartRef n : atoms.getBondedAtoms(e[0])) {
			if (n != e[1]) {
				a = n;
				break;
			}
		}
		PartRef d = null;
		for (PartRef n : atoms.getBondedAtoms(e[1])) {
			if (n != e[0] && n != a) {
				d = n;
				break;
			}
		}
		if (a == null || d == null) {
			return new PartRef[0];
		}
		return new PartRef[] { a, e[0], e[1], d };
	}

	/** Swaps the ends of the flagged coordinate bonds. */
	public void reverseSelectedCoordinateBonds(SelFlag flag) {
		Connectors c = connectors();
		for (PartRef b : getSelectedPartRefs(flag)) {
			if (getBondType(b) == BondType.Coord && c != null) {
				c.reverseBond(b);
			}
		}
	}

	/**
	 * Makes bonds between atoms closer than 1.15 times the sum of their covalent radii, then raises
	 * the orders of short bonds between atoms lacking valence ({@link Beautifier#assignBondOrders}).
	 * @param atoms the atom table
	 * @param flagBits only atoms carrying these flag bits (0 for every atom)
	 */
	public void formBonds(Atoms atoms, int flagBits) {
		ChemicalSample cs = getChemicalSample();
		if (cs == null) {
			return;
		}
		int n = atoms.size();
		boolean formed = false;
		double[][] xyz = new double[n][];
		for (int i = 0; i < n; i++) {
			xyz[i] = atoms.getAtomXYZ(i);
		}
		for (int i = 0; i < n; i++) {
			if (xyz[i] == null || (flagBits != 0 && !atoms.getDFlagProperty().flagIsSet(i, flagBits))) {
				continue;
			}
			int ai = atoms.getAtomicNumber(i);
			for (int j = i + 1; j < n; j++) {
				if (xyz[j] == null || (flagBits != 0 && !atoms.getDFlagProperty().flagIsSet(j, flagBits))) {
					continue;
				}
				int aj = atoms.getAtomicNumber(j);
				if (ai == 1 && aj == 1) {
					continue;
				}
				double limit = 1.15 * (PeriodicTable.getCovalentRadius(ai) + PeriodicTable.getCovalentRadius(aj));
				double d = Cmu.pDist(xyz[i], xyz[j]);
				if (d > 0.4 && d < limit) {
					PartRef a = atoms.getPartRef(i);
					PartRef b = atoms.getPartRef(j);
					if (getBondBetween(a, b) == null) {
						cs.connectAtoms(a, b, BondType.Single);
						formed = true;
					}
				}
			}
		}
		if (formed) {
			Beautifier.assignBondOrders(cs);
		}
	}

	/**
	 * Replaces aromatic bonds by alternating single and double bonds (a Kekule structure),
	 * reporting progress per bond.
	 * @param stop set its stopped field to end early
	 * @param progress receives progress; returning false ends early
	 */
	public void setAlternatingSingleDoubleFromAromaticProperty(StopProcessingFlag stop, ProgressListener progress) {
		List<PartRef> aromatic = new ArrayList<>();
		for (int r = 0; r < size(); r++) {
			if (getBondType(getPartRef(r)) == BondType.Aromatic) {
				aromatic.add(getPartRef(r));
			}
		}
		// atoms that already have a double bond outside the aromatic ones take no second one
		java.util.Set<PartRef> doubled = new java.util.HashSet<>();
		for (int r = 0; r < size(); r++) {
			NameID type = getBondType(getPartRef(r));
			if (type == BondType.Double || type == BondType.Triple) {
				for (PartRef a : getBondEnds(getPartRef(r))) {
					doubled.add(a);
				}
			}
		}
		boolean[] isDouble = new boolean[aromatic.size()];
		int[] budget = { 200000 };
		kekulize(aromatic, 0, doubled, isDouble, new boolean[aromatic.size()], new int[] { -1 }, 0, budget);
		int step = 0;
		for (int i = 0; i < aromatic.size(); i++) {
			if ((stop != null && stop.stopped) || (progress != null && !progress.calcProgressed(step, aromatic.size(), null))) {
				return;
			}
			step++;
			setBondType(aromatic.get(i), isDouble[i] ? BondType.Double : BondType.Single);
		}
		if (progress != null) {
			progress.calcProgressed(aromatic.size(), aromatic.size(), null);
		}
	}

	/**
	 * Searches the choice of double bonds among the aromatic bonds that leaves the fewest of their
	 * atoms without a double bond (every atom takes one at most); the first choice tried is the
	 * greedy one, and the search ends when its budget of steps is spent.
	 * Fills best with the best choice found and bestCount[0] with its number of double bonds.
	 */
	private void kekulize(List<PartRef> aromatic, int index, java.util.Set<PartRef> doubled, boolean[] best,
			boolean[] current, int[] bestCount, int count, int[] budget) {
		if (--budget[0] < 0) {
			return;
		}
		if (count > bestCount[0]) {
			bestCount[0] = count;
			System.arraycopy(current, 0, best, 0, current.length);
		}
		// bound: the bonds left cannot beat the best
		if (index >= aromatic.size() || count + (aromatic.size() - index) <= bestCount[0]) {
			return;
		}
		PartRef[] e = getBondEnds(aromatic.get(index));
		if (e.length == 2 && !doubled.contains(e[0]) && !doubled.contains(e[1])) {
			doubled.add(e[0]);
			doubled.add(e[1]);
			current[index] = true;
			kekulize(aromatic, index + 1, doubled, best, current, bestCount, count + 1, budget);
			current[index] = false;
			doubled.remove(e[0]);
			doubled.remove(e[1]);
		}
		kekulize(aromatic, index + 1, doubled, best, current, bestCount, count, budget);
	}

	/**
	 * @param viewSettings the window
	 * @param bondView the bond view table
	 * @return the bonds whose ends both exist, followed by a null entry
	 */
	public PartRef[] getVisiblePartToViewConnectorsNullTerminated(ViewSettings viewSettings, BondView bondView) {
		List<PartRef> out = new ArrayList<>();
		for (int r = 0; r < size(); r++) {
			if (getBondEnds(getPartRef(r)).length == 2) {
				out.add(getPartRef(r));
			}
		}
		out.add(null);
		return out.toArray(new PartRef[0]);
	}

	@Override
	public String getPartRefLabel(PartRef ref) {
		ChemicalSample cs = getChemicalSample();
		PartRef[] e = getBondEnds(ref);
		if (cs == null || e.length < 2) {
			return super.getPartRefLabel(ref);
		}
		return cs.getPartRefLabel(e[0]) + "-" + cs.getPartRefLabel(e[1]);
	}
}

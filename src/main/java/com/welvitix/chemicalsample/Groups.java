package com.welvitix.chemicalsample;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import com.commonplatform.chemistry.Beautifier;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * The group (molgroup) table: named sets of atoms (and their bonds) such as molecules, residues,
 * ligands and active sites. Each group has a name, a {@link GroupType}, and for residues a chain,
 * sequence number and PDB name. Membership is kept as links in the sample's {@link Connectors}
 * (group to atom, group to bond), in the order the members were added.
 */
public class Groups extends SamplePart {

	private static final long serialVersionUID = 1L;

	/**
	 * @param name the table name ("molgroup")
	 * @param cs the sample
	 */
	public Groups(String name, ChemicalSample cs) {
		super(name == null ? "molgroup" : name, cs);
		getOrMakeProperty("name");
		getOrMakeProperty("GroupType");
	}

	private Connectors connectors() {
		return getChemicalSample() == null ? null : getChemicalSample().getConnectorsTable();
	}

	/** @return the group names column */
	public StringProperty getGroupNames() {
		return (StringProperty) getOrMakeProperty("name");
	}

	/** @return the group types column */
	public NameProperty getGroupTypeProperty() {
		return (NameProperty) getOrMakeProperty("GroupType");
	}

	// ---- making groups

	/**
	 * Makes a group of atoms (and the bonds between them).
	 * @param name group name
	 * @param type group type
	 * @param atoms the atoms
	 * @return the new group
	 */
	public PartRef groupAtoms(String name, NameID type, PartRefList atoms) {
		PartRef g = addNewPart();
		setGroupName(g, name);
		setGroupType(g, type == null ? GroupType.UNKNOWN : type);
		putPartRefsInGroup(g, atoms);
		Connectors c = connectors();
		if (c != null) {
			LinkedHashSet<PartRef> inGroup = new LinkedHashSet<>();
			for (PartRef a : atoms) {
				inGroup.add(a);
			}
			LinkedHashSet<PartRef> bonds = new LinkedHashSet<>();
			for (PartRef a : atoms) {
				for (PartRef b : c.getConnectedObjects(a, DataDictionary.BONDID)) {
					PartRef[] e = getChemicalSample().getBondsTable().getBondEnds(b);
					if (e.length == 2 && inGroup.contains(e[0]) && inGroup.contains(e[1])) {
						bonds.add(b);
					}
				}
			}
			for (PartRef b : bonds) {
				c.connect(g, b, 0);
			}
		}
		return g;
	}

	/**
	 * Makes a group of the flagged atoms and bonds.
	 * @param name group name
	 * @param type group type
	 * @param flag the flag
	 * @return the new group
	 */
	public PartRef groupAtomsAndBondsFromSelection(String name, NameID type, SelFlag flag) {
		ChemicalSample cs = getChemicalSample();
		PartRef g = addNewPart();
		setGroupName(g, name);
		setGroupType(g, type == null ? GroupType.UNKNOWN : type);
		Connectors c = connectors();
		if (cs != null && c != null) {
			for (PartRef a : cs.getAtomsTable().getSelectedPartRefs(flag)) {
				c.connect(g, a, 0);
			}
			for (PartRef b : cs.getBondsTable().getSelectedPartRefs(flag)) {
				c.connect(g, b, 0);
			}
		}
		return g;
	}

	/** @param group a group @param part an atom or bond to add to it */
	public void putPartRefInGroup(PartRef group, PartRef part) {
		Connectors c = connectors();
		if (c != null && !c.areConnected(group, part)) {
			c.connect(group, part, 0);
		}
	}

	/** @param group a group @param parts atoms or bonds to add to it */
	public void putPartRefsInGroup(PartRef group, PartRefList parts) {
		for (PartRef p : parts) {
			putPartRefInGroup(group, p);
		}
	}

	/** @param group a group whose atom and bond links are removed */
	public void removeAtomsFromGroup(PartRef group) {
		Connectors c = connectors();
		if (c == null) {
			return;
		}
		for (PartRef p : c.getConnectedObjects(group, null)) {
			if (p.isTable(DataDictionary.ATOMID) || p.isTable(DataDictionary.BONDID)) {
				c.disconnect(group, p);
			}
		}
	}

	/**
	 * Deletes the groups of a type that hold any of the given atoms or bonds (the members stay).
	 * @param type the group type
	 * @param members atoms or bonds
	 */
	public void deleteGroups(NameID type, PartRef[] members) {
		Connectors c = connectors();
		if (c == null || members == null) {
			return;
		}
		LinkedHashSet<PartRef> dead = new LinkedHashSet<>();
		for (PartRef m : members) {
			if (m == null) {
				continue;
			}
			for (PartRef g : c.getConnectedObjects(m, DataDictionary.MOLGROUPID)) {
				if (getGroupType(g) == type) {
					dead.add(g);
				}
			}
		}
		for (PartRef g : dead) {
			getChemicalSample().delete(g);
		}
	}

	/**
	 * Copies a group (atoms, bonds and the group) into a sample, centred on a point.
	 * @param group the group
	 * @param target the target sample (may be this one)
	 * @param center where the copy's centre of mass goes (null: same place)
	 * @param window window of the copy's views (may be null)
	 * @return the new group
	 */
	public PartRef copyInto(PartRef group, ChemicalSample target, double[] center, PartRef window) {
		PartRef[] atoms = getGroupAtoms(group);
		double[] shift = new double[3];
		if (center != null) {
			double[] com = getCenterOfMass(group);
			for (int k = 0; k < 3; k++) {
				shift[k] = center[k] - com[k];
			}
		}
		Map<PartRef, PartRef> map = getChemicalSample().copyAtomsAndBondsInto(atoms, target, shift, null);
		PartRefList newAtoms = new PartRefList();
		for (PartRef a : atoms) {
			newAtoms.add(map.get(a));
		}
		Groups tg = target.getGroups();
		PartRef ng = tg.addNewPart();
		tg.copyValues(group, this, ng, false);
		for (PartRef p : getGroupMembers(group)) {
			PartRef np = map.get(p);
			if (np != null) {
				tg.putPartRefInGroup(ng, np);
			}
		}
		return ng;
	}

	// ---- reading groups

	private PartRef[] getGroupMembers(PartRef group) {
		Connectors c = connectors();
		if (c == null) {
			return new PartRef[0];
		}
		List<PartRef> out = new ArrayList<>();
		for (PartRef p : c.getConnectedObjectsInConnectorOrder(group, null)) {
			if (p.isTable(DataDictionary.ATOMID) || p.isTable(DataDictionary.BONDID)) {
				out.add(p);
			}
		}
		return out.toArray(new PartRef[0]);
	}

	/** @param group a group @return its atoms */
	public PartRef[] getGroupAtoms(PartRef group) {
		Connectors c = connectors();
		return c == null ? new PartRef[0] : c.getConnectedObjects(group, DataDictionary.ATOMID);
	}

	/** @param group a group @return its atoms in the order they were added */
	public PartRef[] getGroupAtomsInOrder(PartRef group) {
		Connectors c = connectors();
		return c == null ? new PartRef[0] : c.getConnectedObjectsInConnectorOrder(group, DataDictionary.ATOMID);
	}

	/**
	 * @param group a group
	 * @param backboneFirst put the backbone atoms (N, CA, C, O) first
	 * @return its atoms in order
	 */
	public PartRef[] getGroupAtomsInOrder(PartRef group, boolean backboneFirst) {
		PartRef[] atoms = getGroupAtomsInOrder(group);
		if (!backboneFirst) {
			return atoms;
		}
		List<PartRef> first = new ArrayList<>();
		List<PartRef> rest = new ArrayList<>(Arrays.asList(atoms));
		for (String n : new String[] { "N", "CA", "C", "O" }) {
			PartRef a = getResidueAtombyName(atoms, n);
			if (a != null) {
				first.add(a);
				rest.remove(a);
			}
		}
		first.addAll(rest);
		return first.toArray(new PartRef[0]);
	}

	/** @param group a group @return its bonds */
	public PartRef[] getGroupBonds(PartRef group) {
		Connectors c = connectors();
		return c == null ? new PartRef[0] : c.getConnectedObjects(group, DataDictionary.BONDID);
	}

	/**
	 * @param atoms atoms of a residue
	 * @param name an atom name (PDB name or atom name)
	 * @return the atom of that name, or null
	 */
	public PartRef getResidueAtombyName(PartRef[] atoms, String name) {
		ChemicalSample cs = getChemicalSample();
		if (cs == null || atoms == null) {
			return null;
		}
		Atoms at = cs.getAtomsTable();
		SampleProperty pdb = at.getProperty("PDBName");
		for (PartRef a : atoms) {
			String n = pdb == null ? null : pdb.getAsString(a);
			if (n == null) {
				n = ((StringProperty) at.getOrMakeProperty("name")).getAsString(a);
			}
			if (n != null && n.trim().equals(name)) {
				return a;
			}
		}
		return null;
	}

	/** @param group a group @return its name ("" when none) */
	public String getGroupName(PartRef group) {
		String n = getGroupNames().getAsString(group);
		return n == null ? "" : n;
	}

	/** @param group a group @param name its name */
	public void setGroupName(PartRef group, String name) {
		getGroupNames().set(group, name);
	}

	/**
	 * Gives a residue its sequence number and the name the PDB reader gives residues, its PDB
	 * name and that number ("LEU4").
	 * @param group a residue group
	 * @param number its sequence number
	 */
	public void setResidueNumber(PartRef group, int number) {
		getOrMakeProperty("Seqnum").put(group, Integer.toString(number));
		SampleProperty pdbName = getProperty("PDBName");
		String name = pdbName != null && pdbName.isValid(group) ? pdbName.getAsString(group).trim()
				: getGroupName(group).replaceFirst("\\d+$", "");
		setGroupName(group, name + number);
	}

	/** @param name a name @return true when a group has it */
	public boolean groupNameExists(String name) {
		return getIndexOfName(name) >= 0;
	}

	/** @param name a name @return row of the first group having it, -1 when none */
	public int getIndexOfName(String name) {
		for (int r = 0; r < size(); r++) {
			if (name != null && name.equals(getGroupNames().getAsString(r))) {
				return r;
			}
		}
		return -1;
	}

	/** @param name a name @return the groups having it */
	public PartRef[] getGroupByName(String name) {
		List<PartRef> out = new ArrayList<>();
		for (int r = 0; r < size(); r++) {
			if (name != null && name.equals(getGroupNames().getAsString(r))) {
				out.add(getPartRef(r));
			}
		}
		return out.toArray(new PartRef[0]);
	}

	@Override
	public String getPartRefLabel(PartRef ref) {
		String n = getGroupName(ref);
		return n.isEmpty() ? super.getPartRefLabel(ref) : n;
	}

	/** @param group a group @return its type (UNKNOWN when none) */
	public NameID getGroupType(PartRef group) {
		NameID t = getGroupTypeProperty().getNameID(group);
		return t == null ? GroupType.UNKNOWN : t;
	}

	/** @param row a row @return its type (UNKNOWN when none) */
	public NameID getGroupType(int row) {
		NameID t = getGroupTypeProperty().getNameID(row);
		return t == null ? GroupType.UNKNOWN : t;
	}

	/** @return the type shared by all selected groups, null when mixed or none */
	public NameID getGroupType() {
		NameID common = null;
		for (PartRef g : getSelectedPartRefs()) {
			NameID t = getGroupType(g);
			if (common == null) {
				common = t;
			} else if (common != t) {
				return null;
			}
		}
		return common;
	}

	/** @param group a group @param type its type */
	public void setGroupType(PartRef group, NameID type) {
		getGroupTypeProperty().set(group, type);
	}

	/** @param type a group type @return the groups of that type */
	public PartRef[] getAllGroupsOfType(NameID type) {
		List<PartRef> out = new ArrayList<>();
		for (int r = 0; r < size(); r++) {
			if (getGroupType(r) == type) {
				out.add(getPartRef(r));
			}
		}
		return out.toArray(new PartRef[0]);
	}

	/** @param types group types @return the groups of any of those types */
	public PartRef[] getAllGroupsOfType(NameID[] types) {
		List<NameID> t = Arrays.asList(types);
		List<PartRef> out = new ArrayList<>();
		for (int r = 0; r < size(); r++) {
			if (t.contains(getGroupType(r))) {
				out.add(getPartRef(r));
			}
		}
		return out.toArray(new PartRef[0]);
	}

	/** @return every group */
	public PartRefList getAllGroups() {
		return new PartRefList(getAllPartRefs());
	}

	/** @return number of groups per type */
	public Map<NameID, Integer> getGroupTypeCount() {
		Map<NameID, Integer> count = new LinkedHashMap<>();
		for (int r = 0; r < size(); r++) {
			count.merge(getGroupType(r), 1, Integer::sum);
		}
		return count;
	}

	/** @param group a group @return true for an amino acid residue */
	public boolean isAminoAcid(PartRef group) {
		return getGroupType(group) == GroupType.AA;
	}

	/**
	 * @param group a group
	 * @return true for an amino acid residue, or a hetero group such as a modified amino acid,
	 *         having backbone N, CA and C, so it can be joined by peptide bonds
	 */
	public boolean isPeptizableAminoAcid(PartRef group) {
		PartRef[] atoms = getGroupAtoms(group);
		NameID type = getGroupType(group);
		return (type == GroupType.AA || type == GroupType.HET) && getResidueAtombyName(atoms, "N") != null
				&& getResidueAtombyName(atoms, "CA") != null && getResidueAtombyName(atoms, "C") != null;
	}

	/** @param group a group @return the centre of mass of its atoms */
	public double[] getCenterOfMass(PartRef group) {
		return getChemicalSample().getAtomsTable().getCenterOfMass(getGroupAtoms(group));
	}

	/**
	 * Moves a group so that its centre of mass lies at a point.
	 * @param group the group
	 * @param center the point
	 */
	public void setCenterOfMass(PartRef group, double[] center) {
		double[] com = getCenterOfMass(group);
		Atoms atoms = getChemicalSample().getAtomsTable();
		for (PartRef a : getGroupAtoms(group)) {
			atoms.moveAtom(a, center[0] - com[0], center[1] - com[1], center[2] - com[2]);
		}
	}

	// ---- selection

	/**
	 * Flags a group's atoms and bonds.
	 * @param group the group
	 * @param memberFlag flag for the atoms and bonds
	 * @param groupFlag flag for the group itself (may be null)
	 */
	public void selectObjectsInGroup(PartRef group, SelFlag memberFlag, SelFlag groupFlag) {
		ChemicalSample cs = getChemicalSample();
		for (PartRef p : getGroupMembers(group)) {
			cs.getSamplePart(p.getTableID()).getDFlagProperty().setSelectionFlag(p, memberFlag);
		}
		if (groupFlag != null) {
			getDFlagProperty().setSelectionFlag(group, groupFlag);
		}
	}

	/** Flags the atoms and bonds of several groups. */
	public void selectObjectsInGroup(PartRef[] groups, SelFlag memberFlag, SelFlag groupFlag) {
		for (PartRef g : groups) {
			selectObjectsInGroup(g, memberFlag, groupFlag);
		}
	}

	/**
	 * Flags a group's atoms only.
	 * @param group the group
	 * @param memberFlag flag for the atoms
	 * @param groupFlag flag for the group itself (may be null)
	 */
	public void selectAtomsInGroup(PartRef group, SelFlag memberFlag, SelFlag groupFlag) {
		DFlagProperty d = getChemicalSample().getAtomsTable().getDFlagProperty();
		for (PartRef a : getGroupAtoms(group)) {
			d.setSelectionFlag(a, memberFlag);
		}
		if (groupFlag != null) {
			getDFlagProperty().setSelectionFlag(group, groupFlag);
		}
	}

	/**
	 * Clears a flag from a group's atoms and bonds.
	 * @param group the group
	 * @param memberFlag flag cleared from the atoms and bonds
	 * @param groupFlag flag cleared from the group itself (may be null)
	 */
	public void unSelectObjectsInGroup(PartRef group, SelFlag memberFlag, SelFlag groupFlag) {
		ChemicalSample cs = getChemicalSample();
		for (PartRef p : getGroupMembers(group)) {
			cs.getSamplePart(p.getTableID()).getDFlagProperty().clearSelectionFlag(p, memberFlag);
		}
		if (groupFlag != null) {
			getDFlagProperty().clearSelectionFlag(group, groupFlag);
		}
	}

	/**
	 * Flags a group when all its atoms carry a flag.
	 * @param group the group
	 * @param atomFlag flag tested on the atoms
	 * @param groupFlag flag set on the group
	 */
	public void selectGroupIfAllAtomsSelected(PartRef group, SelFlag atomFlag, SelFlag groupFlag) {
		PartRef[] atoms = getGroupAtoms(group);
		DFlagProperty d = getChemicalSample().getAtomsTable().getDFlagProperty();
		for (PartRef a : atoms) {
			if (!d.flagIsSet(a, atomFlag)) {
				return;
			}
		}
		if (atoms.length > 0) {
			getDFlagProperty().setSelectionFlag(group, groupFlag);
		}
	}

	/** Sets flag on each group whose atoms all carry it and clears it on the others. */
	public void refreshGroupSelectionFlag(SelFlag flag) {
		DFlagProperty d = getChemicalSample().getAtomsTable().getDFlagProperty();
		for (int r = 0; r < size(); r++) {
			PartRef[] atoms = getGroupAtoms(getPartRef(r));
			boolean all = atoms.length > 0;
			for (PartRef a : atoms) {
				if (!d.flagIsSet(a, flag)) {
					all = false;
					break;
				}
			}
			if (all) {
				getDFlagProperty().setSelectionFlag(r, flag);
			} else {
				getDFlagProperty().clearSelectionFlag(r, flag);
			}
		}
	}

	/** Selects the atoms and bonds of every selected group. */
	public void extendSelectionInSelectedGroups() {
		for (PartRef g : getSelectedPartRefs()) {
			selectObjectsInGroup(g, SelFlag.USELECT, null);
		}
	}

	/**
	 * @param group a group
	 * @return true when all its atoms carry USELECT (a group picked in the 3D window flags only its
	 *         members); a group without atoms by its own flag
	 */
	@Override
	public boolean isSelected(PartRef group) {
		PartRef[] atoms = getGroupAtoms(group);
		DFlagProperty d = getChemicalSample().getAtomsTable().getDFlagProperty();
		for (PartRef a : atoms) {
			if (!d.flagIsSet(a, SelFlag.USELECT)) {
				return false;
			}
		}
		return atoms.length > 0 || super.isSelected(group);
	}

	/** @return the selected groups */
	public PartRefList getSelectedGroups() {
		return new PartRefList(getSelectedPartRefs());
	}

	/** @return number of selected groups */
	public int getNumberOfSelectedGroups() {
		return getSelectedCount();
	}

	/** @param group a residue: every group of the same chain is selected with its atoms and bonds */
	public void selectChain(PartRef group) {
		StringProperty chain = (StringProperty) getOrMakeProperty("Chain");
		String c = chain.getAsString(group);
		for (int r = 0; r < size(); r++) {
			String cr = chain.getAsString(r);
			if (c == null ? cr == null : c.equals(cr)) {
				selectObjectsInGroup(getPartRef(r), SelFlag.USELECT, SelFlag.USELECT);
			}
		}
	}

	/** @param group a group: every group of the same type and name is selected */
	public void selectSimilar(PartRef group) {
		NameID type = getGroupType(group);
		String name = getGroupName(group);
		for (int r = 0; r < size(); r++) {
			if (getGroupType(r) == type && name.equals(getGroupName(getPartRef(r)))) {
				selectObjectsInGroup(getPartRef(r), SelFlag.USELECT, SelFlag.USELECT);
			}
		}
	}

	// ---- residues

	private PartRef atomNamed(PartRef group, String name) {
		return group == null ? null : getResidueAtombyName(getGroupAtoms(group), name);
	}

	/**
	 * Breaks the peptide bond between two residues.
	 * @param downstream the residue whose N is bonded
	 * @param upstream the residue whose C is bonded
	 */
	public void breakChain(PartRef downstream, PartRef upstream) {
		PartRef n = atomNamed(downstream, "N");
		PartRef c = atomNamed(upstream, "C");
		ChemicalSample cs = getChemicalSample();
		if (n != null && c != null) {
			PartRef b = cs.getBondsTable().getBondBetween(c, n);
			if (b != null) {
				cs.delete(b);
			}
		}
	}

	/**
	 * Joins two residues with a peptide bond from the left residue's C to the right residue's N
	 * (the left residue's terminal OXT with its HXT is removed, and the right residue's N keeps
	 * one hydrogen at most: its extra N-terminal hydrogen, H2 first, is removed).
	 * @param left the residue whose C is bonded
	 * @param right the residue whose N is bonded
	 */
	public void connectAminoAcidChains(PartRef left, PartRef right) {
		PartRef c = atomNamed(left, "C");
		PartRef n = atomNamed(right, "N");
		if (c == null || n == null) {
			return;
		}
		ChemicalSample cs = getChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		boolean bonded = cs.getBondsTable().getBondBetween(c, n) != null;
		PartRef oxt = atomNamed(left, "OXT");
		if (oxt != null) {
			for (PartRef h : atoms.getBondedAtoms(oxt)) {
				if (atoms.getAtomicNumber(h) == 1) {
					cs.delete(h);
				}
			}
			cs.delete(oxt);
		}
		PartRef hxt = atomNamed(left, "HXT");
		if (hxt != null) {
			cs.delete(hxt);
		}
		// the N takes the new bond in place of a hydrogen while it has three bonds or more
		while (atoms.getBondedAtoms(n).length - (bonded ? 1 : 0) >= 3) {
			PartRef h = extraHydrogen(atoms, n);
			if (h == null) {
				break;
			}
			cs.delete(h);
		}
		if (!bonded) {
			cs.connectAtoms(c, n, BondType.Single);
		}
	}

	/**
	 * Gives a residue that replaced a chain's last one that one's terminal oxygen (with its
	 * hydrogen, where they are), bonded to the residue's C; the residue's O goes into the plane of
	 * CA, C and OXT, 120 degrees from both.
	 * @param residue the new residue
	 * @param oxt the terminal oxygen (null: nothing is done)
	 */
	void joinTerminalOxygen(PartRef residue, PartRef oxt) {
		PartRef c = atomNamed(residue, "C");
		if (oxt == null || c == null) {
			return;
		}
		ChemicalSample cs = getChemicalSample();
		putPartRefInGroup(residue, oxt);
		for (PartRef h : cs.getAtomsTable().getBondedAtoms(oxt)) {
			putPartRefInGroup(residue, h);
			putPartRefInGroup(residue, cs.getBondsTable().getBondBetween(oxt, h));
		}
		putPartRefInGroup(residue, cs.connectAtoms(c, oxt, BondType.Single));
		placeInPeptidePlane(atomNamed(residue, "O"), c, atomNamed(residue, "CA"), oxt);
	}

	/**
	 * Gives a residue that replaced a chain's first one that one's N-terminal hydrogens, in place of
	 * its own (lying on the replaced one's backbone, they stay where they were), and its charge; a
	 * residue whose N has another number of heavy neighbours (a proline for another residue, or
	 * another for a proline) takes new hydrogens, as many as the charge needs, in place of both.
	 * @param residue the new residue
	 * @param hydrogens the replaced N's hydrogens (none: nothing is done)
	 * @param heavy the number of the replaced N's other neighbours
	 * @param charge the replaced N's charge
	 */
	void joinTerminalHydrogens(PartRef residue, List<PartRef> hydrogens, int heavy, int charge) {
		PartRef n = atomNamed(residue, "N");
		if (hydrogens.isEmpty() || n == null) {
			return;
		}
		ChemicalSample cs = getChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		List<PartRef> own = hydrogensOn(n);
		boolean like = atoms.getBondedAtoms(n).length - own.size() == heavy;
		for (PartRef h : own) {
			cs.delete(h);
		}
		atoms.setAtomCharge(n, charge);
		if (!like) {
			for (PartRef h : hydrogens) {
				cs.delete(h);
			}
			fillValence(n);
			return;
		}
		for (PartRef h : hydrogens) {
			putPartRefInGroup(residue, h);
			putPartRefInGroup(residue, cs.connectAtoms(n, h, BondType.Single));
		}
	}

	/** @return the hydrogens bonded to an atom (none for null) */
	List<PartRef> hydrogensOn(PartRef atom) {
		Atoms atoms = getChemicalSample().getAtomsTable();
		List<PartRef> hydrogens = new ArrayList<>();
		for (PartRef a : atom == null ? new PartRef[0] : atoms.getBondedAtoms(atom)) {
			if (atoms.getAtomicNumber(a) == 1) {
				hydrogens.add(a);
			}
		}
		return hydrogens;
	}

	/** @return the hydrogen on n to drop for a peptide bond (H2, H3, then any but H), null when none */
	private PartRef extraHydrogen(Atoms atoms, PartRef n) {
		PartRef any = null;
		PartRef named = null;
		for (PartRef a : atoms.getBondedAtoms(n)) {
			if (atoms.getAtomicNumber(a) != 1) {
				continue;
			}
			String name = atoms.getAtomName(a);
			if ("H2".equals(name) || "H3".equals(name)) {
				if (named == null || "H2".equals(name)) {
					named = a;
				}
			} else if (any == null || "H".equals(atoms.getAtomName(any))) {
				any = a;
			}
		}
		return named != null ? named : any;
	}

	/**
	 * Joins a residue into a chain: it is turned and moved where the chain's next residue goes
	 * after the previous one (N 1.33 A from its C in the peptide plane, a trans peptide bond), or
	 * without a previous one where the next residue follows it; its N is bonded to the previous
	 * residue's C, its C to the next residue's N, phi (not a proline's, which its ring holds), psi
	 * and omega of the new residue are set,
	 * and side chains it bumps into are turned.
	 * @param residue the residue to join
	 * @param previous the residue before it (may be null)
	 * @param next the residue after it (may be null)
	 * @param angles phi, psi, omega in radians, as the sequence window and the protein clean-up
	 *            pass them (omega = pi for a trans peptide bond; may be null)
	 * @param type residue kind
	 */
	public void connectResidue(PartRef residue, PartRef previous, PartRef next, double[] angles, Residue.ResidueType type) {
		connectResidue(residue, previous, next, angles, type, false, null);
	}

	/**
	 * As {@link #connectResidue(PartRef, PartRef, PartRef, double[], Residue.ResidueType)}; with
	 * moveNext the chain from the next residue on follows the residue rigidly (a residue inserted
	 * inside a chain, or one replacing another), otherwise it stays where it is (a loop built to
	 * close a gap).
	 * @param frame N, CA and C of a replaced residue, on which the residue's own are laid (null, or
	 *            a proline after a residue: it continues the previous one's backbone)
	 */
	void connectResidue(PartRef residue, PartRef previous, PartRef next, double[] angles, Residue.ResidueType type,
			boolean moveNext, double[][] frame) {
		ChemicalSample cs = getChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		// the frame the next residue was joined to: the replaced residue's, else the previous one's
		double[][] nextFrame = frame != null ? frame : backboneFrame(previous);
		double[][] own = backboneFrame(residue);
		Double ringPhi = ringPhi(residue);
		double phi = ringPhi != null ? ringPhi : angles != null && angles.length > 0 ? angles[0] : -3 * Math.PI / 4;
		PartRef pc = atomNamed(previous, "C");
		if (frame == null || ringPhi != null && previous != null) {
			frame = followingFrame(previous, own, phi);
		}
		if (frame != null && own != null) {
			moveRigidly(Arrays.asList(getGroupAtoms(residue)), own, frame);
		} else if (previous == null && backboneFrame(next) != null) {
			// nothing before it: the residue goes where the next residue follows it
			double[][] following = followingFrame(residue, backboneFrame(next), phi);
			if (following != null) {
				moveRigidly(Arrays.asList(getGroupAtoms(residue)), following, backboneFrame(next));
			}
		}
		if (previous != null) {
			PartRef n = atomNamed(residue, "N");
			if (pc != null && n != null) {
				connectAminoAcidChains(previous, residue);
				placeInPeptidePlane(atomNamed(residue, "H"), n, pc, atomNamed(residue, "CA"));
			}
		}
		if (next != null) {
			PartRef c = atomNamed(residue, "C");
			PartRef ca = atomNamed(residue, "CA");
			PartRef nn = atomNamed(next, "N");
			if (moveNext && c != null && ca != null && nn != null && cs.getBondsTable().getBondBetween(c, nn) == null) {
				// the chain from the next residue on moves as one piece, as the frame it was joined
				// to has moved to this residue's backbone
				cs.flagObjectsMovedByThisAtom(SelFlag.TSELECT3, nn, c);
				double[][] placed = backboneFrame(residue);
				if (!cs.hasObjectSelectionFlag(ca, SelFlag.TSELECT3) && nextFrame != null) {
					List<PartRef> rest = new ArrayList<>();
					for (int r = 0; r < atoms.size(); r++) {
						if (cs.hasObjectSelectionFlag(atoms.getPartRef(r), SelFlag.TSELECT3)) {
							rest.add(atoms.getPartRef(r));
						}
					}
					moveRigidly(rest, nextFrame, placed);
				}
				atoms.clearAllSelectionFlag(SelFlag.TSELECT3);
				placeInPeptidePlane(atomNamed(residue, "O"), c, ca, nn);
			}
			connectAminoAcidChains(residue, next);
			if (previous == null) {
				// the hydrogen the next N keeps, whatever its name (the clean-up's are H41, H42...)
				List<PartRef> amide = hydrogensOn(nn);
				placeInPeptidePlane(amide.isEmpty() ? null : amide.get(0), nn, c, atomNamed(next, "CA"));
				// the chain's N-terminus moves to the new residue: the next N is an amide, the new N
				// takes its charge and the hydrogens the charge needs, as the clean-up gives them
				PartRef n = atomNamed(residue, "N");
				if (n != null && nn != null) {
					atoms.setAtomCharge(n, atoms.getFormalCharge(nn));
					atoms.setAtomCharge(nn, 0);
					for (PartRef h : hydrogensOn(n)) {
						cs.delete(h);
					}
					fillValence(n);
				}
			}
		}
		if (angles != null && previous == null && next != null && angles.length > 1) {
			// the chain grows at its start: the new residue takes psi, turning itself
			adjustResidueDihedrals(null, residue, next, angles[1], 1, false, true);
		}
		if (angles != null && previous != null) {
			if (next == null && angles.length > 1) {
				// the chain grows at its end: the previous residue, the end until now, takes psi too
				adjustResidueDihedrals(null, previous, residue, angles[1], 1, false, false);
			}
			for (int i = ringPhi != null ? 1 : 0; i < 3 && i < angles.length; i++) {
				adjustResidueDihedrals(previous, residue, next, angles[i], i, false, false);
			}
		}
		for (PartRef r : new PartRef[] { residue, previous, next }) {
			turnSideChain(r);
		}
	}

	/**
	 * Turns the rotors of a residue's side chain (none for null), from CA outwards, each to the one of its three
	 * staggered positions (then of those 30, 60 and 90 degrees on, as a branched side chain on an
	 * extended backbone needs) whose atoms come least close to the atoms around them, where the side
	 * chain as it stands comes closer than 1.6 A to an atom it is not bonded to (a ring closed
	 * through the backbone or a side chain ring is not turned).
	 */
	private void turnSideChain(PartRef residue) {
		Atoms atoms = getChemicalSample().getAtomsTable();
		PartRef ca = atomNamed(residue, "CA");
		List<PartRef[]> rotors = new ArrayList<>();
		rotors.add(new PartRef[] { atomNamed(residue, "N"), ca, atomNamed(residue, "CB") });
		List<PartRef> seen = new ArrayList<>(Arrays.asList(ca, rotors.get(0)[2]));
		for (int i = 0; i < rotors.size(); i++) {
			PartRef[] r = rotors.get(i);
			if (r[0] == null || r[2] == null) {
				continue;
			}
			PartRef x = null;
			for (PartRef a : atoms.getBondedAtoms(r[2])) {
				if (a != r[1] && atoms.getBondedAtoms(a).length > 1 && !seen.contains(a)) {
					seen.add(a);
					rotors.add(new PartRef[] { r[1], r[2], a });
				}
				x = a != r[1] && (x == null || atoms.getAtomicNumber(a) > atoms.getAtomicNumber(x)) ? a : x;
			}
			if (x != null) {
				turnRotor(r[0], r[1], r[2], x);
			}
		}
	}

	/** Turns the atoms beyond the bond b-c to the best of its positions 30 degrees apart (see turnSideChain). */
	private void turnRotor(PartRef a, PartRef b, PartRef c, PartRef d) {
		ChemicalSample cs = getChemicalSample();
		Atoms atoms = cs.getAtomsTable();
		cs.flagObjectsMovedByThisAtom(SelFlag.TSELECT3, c, b);
		List<PartRef> side = new ArrayList<>();
		for (int r = 0; r < atoms.size(); r++) {
			if (cs.hasObjectSelectionFlag(atoms.getPartRef(r), SelFlag.TSELECT3)) {
				side.add(atoms.getPartRef(r));
			}
		}
		atoms.clearAllSelectionFlag(SelFlag.TSELECT3);
		Double chi = cs.measureDihedral(a, b, c, d);
		if (chi == null || side.contains(b) || side.contains(a)) {
			return;
		}
		double best = -1;
		double bestChi = chi;
		for (int k = 0; k < 12 && best < 1.6; k++) {
			double turn = Math.toRadians(k % 3 * 120 + k / 3 * 30);
			cs.setDihedral(a, b, c, d, chi + turn);
			double closest = Double.MAX_VALUE;
			for (PartRef p : side) {
				double[] xyz = atoms.getAtomXYZ(p);
				for (int r = 0; r < atoms.size(); r++) {
					PartRef q = atoms.getPartRef(r);
					if (!side.contains(q) && cs.getBondsTable().getBondBetween(p, q) == null) {
						closest = Math.min(closest, Cmu.pDist(xyz, atoms.getAtomXYZ(r)));
					}
				}
			}
			if (closest > best) {
				best = closest;
				bestChi = chi + turn;
			}
		}
		cs.setDihedral(a, b, c, d, bestChi);
	}

	/**
	 * @return the phi that a ring closed through a residue's N holds (proline's): the chain's C
	 *         opposite the ring atom about N-CA, N trigonal; null without such a ring
	 */
	private Double ringPhi(PartRef residue) {
		Atoms atoms = getChemicalSample().getAtomsTable();
		PartRef n = atomNamed(residue, "N");
		PartRef ca = atomNamed(residue, "CA");
		PartRef c = atomNamed(residue, "C");
		if (n == null || ca == null || c == null) {
			return null;
		}
		List<PartRef> own = Arrays.asList(getGroupAtoms(residue));
		for (PartRef a : atoms.getBondedAtoms(n)) {
			if (a != ca && atoms.getAtomicNumber(a) != 1 && own.contains(a)) {
				Double d = getChemicalSample().measureDihedral(a, n, ca, c);
				return d == null ? null : d + Math.PI;
			}
		}
		return null;
	}

	/** @return the coordinates of a residue's N, CA and C, null when one is missing */
	double[][] backboneFrame(PartRef residue) {
		Atoms atoms = getChemicalSample().getAtomsTable();
		double[][] frame = new double[3][];
		String[] names = { "N", "CA", "C" };
		for (int i = 0; i < 3; i++) {
			PartRef a = atomNamed(residue, names[i]);
			if (a == null) {
				return null;
			}
			frame[i] = atoms.getAtomXYZ(a);
		}
		return frame;
	}

	/**
	 * @param previous a residue
	 * @param own N, CA and C of the residue to follow it, for its bond lengths and N-CA-C angle
	 * @param phi the following residue's phi
	 * @return where the chain's next residue goes after previous (N, CA, C): N 1.33 A from C in the
	 *         peptide plane, a trans peptide bond and C-N-CA 122 degrees; null when atoms are missing
	 */
	private double[][] followingFrame(PartRef previous, double[][] own, double phi) {
		PartRef pc = atomNamed(previous, "C");
		PartRef pca = atomNamed(previous, "CA");
		if (own == null || pc == null || pca == null) {
			return null;
		}
		Atoms atoms = getChemicalSample().getAtomsTable();
		double[] cxyz = atoms.getAtomXYZ(pc);
		double[] dir = peptideBondDirection(previous);
		double[] n = { cxyz[0] + 1.33 * dir[0], cxyz[1] + 1.33 * dir[1], cxyz[2] + 1.33 * dir[2] };
		double[] ca = placeAtom(atoms.getAtomXYZ(pca), cxyz, n, Cmu.pDist(own[0], own[1]), Math.toRadians(122), Math.PI);
		double[] c = placeAtom(cxyz, n, ca, Cmu.pDist(own[1], own[2]), angle(own[0], own[1], own[2]), phi);
		return new double[][] { n, ca, c };
	}

	/** Turns and shifts atoms as one piece, so that the points from fall on the points to. */
	private void moveRigidly(List<PartRef> moving, double[][] from, double[][] to) {
		Atoms atoms = getChemicalSample().getAtomsTable();
		double[][] t = new double[4][4];
		Cmu.bestVRotation(from, to, from.length, true, t, null, null);
		for (PartRef a : moving) {
			double[] xyz = atoms.getAtomXYZ(a);
			Cmu.RTSPoint(xyz, t, xyz);
			atoms.setAtomXYZ(a, xyz);
		}
	}

	/** Gives atom n the hydrogens its valence and charge need, as the clean-up does; the selection is kept. */
	private void fillValence(PartRef n) {
		ChemicalSample cs = getChemicalSample();
		PartRef[] selected = cs.getSelectedAtoms().toArray();
		cs.clearAllSelectionFlag(SelFlag.USELECT);
		cs.selectPartRef(n);
		Beautifier.beautifyValence(cs, true);
		cs.clearAllSelectionFlag(SelFlag.USELECT);
		cs.selectPartRefs(selected);
	}

	/**
	 * Puts an atom on a peptide bond (the amide H on N, the O on C) in the plane of its centre's
	 * two other neighbours, 120 degrees from both, keeping its bond length.
	 */
	private void placeInPeptidePlane(PartRef atom, PartRef centre, PartRef a, PartRef b) {
		if (atom == null || centre == null || a == null || b == null) {
			return;
		}
		Atoms atoms = getChemicalSample().getAtomsTable();
		double[] x = atoms.getAtomXYZ(centre);
		double[] u = new double[3];
		double[] v = new double[3];
		Cmu.vSub(x, atoms.getAtomXYZ(a), u);
		Cmu.vSub(x, atoms.getAtomXYZ(b), v);
		Cmu.vNormal(u);
		Cmu.vNormal(v);
		Cmu.vAdd(u, v, u);
		Cmu.vNormal(u);
		double length = Cmu.pDist(x, atoms.getAtomXYZ(atom));
		atoms.setAtomXYZ(atom, new double[] { x[0] + length * u[0], x[1] + length * u[1], x[2] + length * u[2] });
	}

	/** @return the angle a-b-c in radians */
	private static double angle(double[] a, double[] b, double[] c) {
		double[] u = new double[3];
		double[] v = new double[3];
		Cmu.vSub(a, b, u);
		Cmu.vSub(c, b, v);
		return Math.acos(Math.max(-1, Math.min(1, Cmu.aDot(u, v) / (Cmu.aMagnitude(u) * Cmu.aMagnitude(v)))));
	}

	/** @return the point d with c-d the given length, b-c-d the given angle and a-b-c-d the given dihedral */
	private static double[] placeAtom(double[] a, double[] b, double[] c, double length, double angle, double dihedral) {
		double[] bc = new double[3];
		double[] ab = new double[3];
		double[] n = new double[3];
		double[] m = new double[3];
		Cmu.vSub(c, b, bc);
		Cmu.vNormal(bc);
		Cmu.vSub(b, a, ab);
		Cmu.vCross(ab, bc, n);
		Cmu.vNormal(n);
		Cmu.vCross(n, bc, m);
		double x = -length * Math.cos(angle);
		double y = length * Math.sin(angle) * Math.cos(dihedral);
		double z = length * Math.sin(angle) * Math.sin(dihedral);
		double[] d = new double[3];
		for (int i = 0; i < 3; i++) {
			d[i] = c[i] + x * bc[i] + y * m[i] + z * n[i];
		}
		return d;
	}

	/**
	 * @return the unit direction of a residue's peptide bond from its C: in the plane of CA, C and
	 *         O, 120 degrees from both (along CA-C when O is missing)
	 */
	private double[] peptideBondDirection(PartRef residue) {
		Atoms atoms = getChemicalSample().getAtomsTable();
		PartRef c = atomNamed(residue, "C");
		double[] cxyz = atoms.getAtomXYZ(c);
		double[] dir = new double[] { 1, 0, 0 };
		for (String name : new String[] { "CA", "O" }) {
			PartRef a = atomNamed(residue, name);
			if (a != null) {
				double[] u = new double[3];
				Cmu.vSub(cxyz, atoms.getAtomXYZ(a), u);
				Cmu.vNormal(u);
				dir = name.equals("CA") ? u : new double[] { dir[0] + u[0], dir[1] + u[1], dir[2] + u[2] };
			}
		}
		Cmu.vNormal(dir);
		return dir;
	}

	/**
	 * Measures or sets a backbone dihedral of a residue.
	 * @param previous residue before (needed for phi)
	 * @param residue the residue
	 * @param next residue after (needed for psi and omega)
	 * @param angle new value in radians (ignored when measuring)
	 * @param which 0 phi, 1 psi, 2 omega
	 * @param measureOnly only measure
	 * @param moveUpstream move the part before the bond instead of the part after it
	 * @return the dihedral in radians (after the change), 0 when the atoms are missing
	 */
	public double adjustResidueDihedrals(PartRef previous, PartRef residue, PartRef next, double angle, int which,
			boolean measureOnly, boolean moveUpstream) {
		PartRef[] d;
		switch (which) {
		case 0:
			d = new PartRef[] { atomNamed(previous, "C"), atomNamed(residue, "N"), atomNamed(residue, "CA"),
					atomNamed(residue, "C") };
			break;
		case 1:
			d = new PartRef[] { atomNamed(residue, "N"), atomNamed(residue, "CA"), atomNamed(residue, "C"),
					atomNamed(next, "N") };
			break;
		default:
			d = new PartRef[] { atomNamed(residue, "CA"), atomNamed(residue, "C"), atomNamed(next, "N"),
					atomNamed(next, "CA") };
		}
		for (PartRef p : d) {
			if (p == null) {
				return 0;
			}
		}
		ChemicalSample cs = getChemicalSample();
		if (!measureOnly) {
			if (moveUpstream) {
				cs.setDihedral(d[3], d[2], d[1], d[0], angle);
			} else {
				cs.setDihedral(d[0], d[1], d[2], d[3], angle);
			}
		}
		Double v = cs.measureDihedral(d[0], d[1], d[2], d[3]);
		return v == null ? 0 : v;
	}
}

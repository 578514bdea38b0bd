package com.welvitix.chemicalsample;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * The supergroup table: groups of groups, such as the components of an MD cell (each supergroup
 * holds the molecules of one compound) or gun molecule templates. Members are linked in the
 * sample's {@link Connectors} in the order they were added.
 */
public class Supergroups extends SamplePart {

	private static final long serialVersionUID = 1L;

	/**
	 * @param name table name ("supergroup")
	 * @param cs the sample
	 */
	public Supergroups(String name, ChemicalSample cs) {
		super(name == null ? "supergroup" : name, cs);
		getOrMakeProperty("name");
	}

	private Connectors connectors() {
		return getChemicalSample().getConnectorsTable();
	}

	/**
	 * Makes a supergroup of groups.
	 * @param name its name
	 * @param groups the member groups
	 * @return the new supergroup
	 */
	public PartRef groupGroups(String name, PartRefList groups) {
		PartRef sg = addNewPart();
		setName(sg, name);
		for (PartRef g : groups) {
			addMember(sg, g);
		}
		return sg;
	}

	/** @param sg a supergroup @param group a group to add to it */
	public void addMember(PartRef sg, PartRef group) {
		if (!connectors().areConnected(sg, group)) {
			connectors().connect(sg, group, 0);
		}
	}

	/** @param sg a supergroup @return its member groups */
	public PartRef[] getMembers(PartRef sg) {
		return connectors().getConnectedObjects(sg, DataDictionary.MOLGROUPID);
	}

	/** @param sg a supergroup @return its member groups in the order they were added */
	public PartRef[] getMembersInConnectorOrder(PartRef sg) {
		return connectors().getConnectedObjectsInConnectorOrder(sg, DataDictionary.MOLGROUPID);
	}

	/** @param group a group @return the supergroup holding it, or null */
	public PartRef getSupergroup(PartRef group) {
		return connectors().getOnlyConnectedObjectOfType(group, DataDictionary.SUPERGROUPID);
	}

	/** @param sg a supergroup @return its name ("" when none) */
	public String getName(PartRef sg) {
		String n = getOrMakeProperty("name").getAsString(sg);
		return n == null ? "" : n;
	}

	/** @param sg a supergroup @param name its name */
	public void setName(PartRef sg, String name) {
		((StringProperty) getOrMakeProperty("name")).set(sg, name);
	}

	@Override
	public String getPartRefLabel(PartRef ref) {
		String n = getName(ref);
		return n.isEmpty() ? super.getPartRefLabel(ref) : n;
	}

	/** @return every supergroup */
	public PartRefList getAllSupergroups() {
		return new PartRefList(getAllPartRefs());
	}

	/**
	 * @return the supergroups ordered by the smallest MD atom type id of their atoms (those
	 *         without types last)
	 */
	public PartRef[] getAllSupergroupsSortedByAtomTypeID() {
		PartRef[] all = getAllPartRefs();
		Atoms atoms = getChemicalSample().getAtomsTable();
		Map<PartRef, Integer> key = new java.util.HashMap<>();
		for (PartRef sg : all) {
			int min = Integer.MAX_VALUE;
			for (PartRef g : getMembers(sg)) {
				for (PartRef a : getChemicalSample().getGroups().getGroupAtoms(g)) {
					int t = atoms.getMDAtomTypeID(a);
					if (t > 0) {
						min = Math.min(min, t);
					}
				}
			}
			key.put(sg, min);
		}
		PartRef[] out = all.clone();
		Arrays.sort(out, (x, y) -> Integer.compare(key.get(x), key.get(y)));
		return out;
	}

	/** @param sg a supergroup @return number of bonds of its first molecule */
	public int getBondCount(PartRef sg) {
		PartRef[] m = getMembersInConnectorOrder(sg);
		return m.length == 0 ? 0 : getChemicalSample().getGroups().getGroupBonds(m[0]).length;
	}

	/** @param sg a supergroup @param visible show its molecules */
	public void setVisible(PartRef sg, boolean visible) {
		((IntProperty) getOrMakeProperty("visible")).set(sg, visible ? 1 : 0);
	}

	/** @param sg a supergroup @return true when shown (the default) */
	public boolean isVisible(PartRef sg) {
		IntProperty p = (IntProperty) getOrMakeProperty("visible");
		return !p.isValid(sg) || p.getAsInt(sg) != 0;
	}

	/** @param sg a supergroup @return true when its trajectory is collected */
	public boolean isCollectTrajectoryData(PartRef sg) {
		IntProperty p = (IntProperty) getOrMakeProperty("collect_trajectory");
		return !p.isValid(sg) || p.getAsInt(sg) != 0;
	}

	/** @param sg a supergroup @param collect collect its trajectory */
	public void setCollectTrajectoryData(PartRef sg, boolean collect) {
		((IntProperty) getOrMakeProperty("collect_trajectory")).set(sg, collect ? 1 : 0);
	}

	/** @return supergroups linked to gun molecule information (shot molecules) */
	public PartRef[] getGunMoleculeSupergroups() {
		List<PartRef> out = new ArrayList<>();
		for (PartRef sg : getAllPartRefs()) {
			if (connectors().getConnectedObjects(sg, DataDictionary.GUNMOLECULEINFOID).length > 0) {
				out.add(sg);
			}
		}
		return out.toArray(new PartRef[0]);
	}

	/** @return the template molecules (first member) of the gun molecule supergroups */
	public PartRef[] getGunMoleculeTemplates() {
		List<PartRef> out = new ArrayList<>();
		for (PartRef sg : getGunMoleculeSupergroups()) {
			PartRef[] m = getMembersInConnectorOrder(sg);
			if (m.length > 0) {
				out.add(m[0]);
			}
		}
		return out.toArray(new PartRef[0]);
	}

	/** Deletes supergroups without members. */
	public void deleteEmptySupergroups() {
		for (PartRef sg : getAllPartRefs()) {
			if (getMembers(sg).length == 0) {
				getChemicalSample().delete(sg);
			}
		}
	}

	/**
	 * Copies the first molecule of a supergroup (its atoms and bonds, with their MD ids) into a
	 * sample.
	 * @param sg the supergroup
	 * @param target the target sample
	 * @param shift added to the coordinates
	 * @return old to new references of the copied atoms and bonds
	 */
	public Map<PartRef, PartRef> copyInto(PartRef sg, ChemicalSample target, double[] shift) {
		PartRef[] m = getMembersInConnectorOrder(sg);
		PartRef[] atoms = m.length == 0 ? new PartRef[0] : getChemicalSample().getGroups().getGroupAtomsInOrder(m[0]);
		return getChemicalSample().copyAtomsAndBondsInto(atoms, target, shift, null);
	}
}

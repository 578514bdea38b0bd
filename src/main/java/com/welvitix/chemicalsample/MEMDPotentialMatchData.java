package com.welvitix.chemicalsample;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * The potential assignments of an MD-ME model: one row per library match, linked (through the
 * connectors table) to the supergroup it applies to (intramolecular) or to the pair of
 * supergroups (intermolecular).
 */
public class MEMDPotentialMatchData extends SamplePart {

	private static final String MATCH = "LibraryMatch";
	private static final String INTERMOLECULAR = "Intermolecular";

	/**
	 * @param name the table name
	 * @param cs the sample
	 */
	public MEMDPotentialMatchData(String name, ChemicalSample cs) {
		super(name, cs);
	}

	/**
	 * Stores a match for a supergroup (intramolecular) or a pair of supergroups
	 * (intermolecular), replacing the match stored for them before.
	 * @param match the match
	 * @param sgRefs one supergroup, or two
	 */
	public void setMatchData(LibraryMatch match, PartRef[] sgRefs) {
		if (match == null || sgRefs == null || sgRefs.length == 0) {
			return;
		}
		PartRef ref = getMatchedData(match.isIntermolecular(), sgRefs);
		if (ref == null) {
			ref = addNewPart();
			Connectors conn = getChemicalSample().getConnectorsTable();
			Set<PartRef> linked = new HashSet<>();
			for (PartRef sg : sgRefs) {
				if (sg != null && linked.add(sg)) {
					conn.connect(ref, sg, 0);
				}
			}
		}
		getOrMakeProperty(MATCH).put(ref, MEMDConditionsPart.encode(match));
		getOrMakeProperty(INTERMOLECULAR).put(ref, match.isIntermolecular() ? "1" : "0");
		fireTableDataChanged();
	}

	/**
	 * @param intermolecular true for the match between supergroups, false for the match within one
	 * @param sgRefs the supergroup (or the pair, in any order)
	 * @return the row of the match, or null
	 */
	public PartRef getMatchedData(boolean intermolecular, PartRef[] sgRefs) {
		for (int i = 0; i < size(); i++) {
			if (isValid(i) && isIntermolecular(i) == intermolecular && linksTo(getPartRef(i), sgRefs)) {
				return getPartRef(i);
			}
		}
		return null;
	}

	/**
	 * @param sgRefs the supergroup (or the pair, in any order)
	 * @return the row of a match for them (for two references the intermolecular one first), or null
	 */
	public PartRef getMatchedData(PartRef[] sgRefs) {
		if (sgRefs != null && sgRefs.length > 1) {
			PartRef inter = getMatchedData(true, sgRefs);
			if (inter != null) {
				return inter;
			}
		}
		for (int i = 0; i < size(); i++) {
			if (isValid(i) && linksTo(getPartRef(i), sgRefs)) {
				return getPartRef(i);
			}
		}
		return null;
	}

	/**
	 * @param ref a row
	 * @return the match stored in it, or null
	 */
	public LibraryMatch getMatchData(PartRef ref) {
		if (ref == null || getProperty(MATCH) == null || !isValid(ref)) {
			return null;
		}
		Object o = MEMDConditionsPart.decode(getProperty(MATCH).getAsString(ref));
		return o instanceof LibraryMatch ? (LibraryMatch) o : null;
	}

	/**
	 * @param row a row
	 * @return true when the row holds a match between supergroups
	 */
	public boolean isIntermolecular(int row) {
		SampleProperty p = getProperty(INTERMOLECULAR);
		return p != null && "1".equals(p.getAsString(row));
	}

	/**
	 * Renames the MD atom type ids the matches between supergroups are keyed by.
	 * @param renumbered old to new type ids (ids not listed stay)
	 */
	public void renumberAtomTypes(Map<Integer, Integer> renumbered) {
		for (int i = 0; i < size(); i++) {
			LibraryMatch match = getMatchData(getPartRef(i));
			if (match != null && isIntermolecular(i)) {
				for (Map<int[], double[]> terms : match.getMatches().values()) {
					for (int[] types : terms.keySet()) {
						for (int k = 0; k < types.length; k++) {
							types[k] = renumbered.getOrDefault(types[k], types[k]);
						}
					}
				}
				getOrMakeProperty(MATCH).put(getPartRef(i), MEMDConditionsPart.encode(match));
			}
		}
	}

	/** @return true when the row's linked supergroups are exactly the given ones */
	private boolean linksTo(PartRef row, PartRef[] sgRefs) {
		PartRef[] linked = getChemicalSample().getConnectorsTable().getConnectedObjects(row, DataDictionary.SUPERGROUPID);
		Set<PartRef> want = new HashSet<>();
		for (PartRef r : sgRefs) {
			if (r != null) {
				want.add(r);
			}
		}
		return !want.isEmpty() && want.equals(new HashSet<>(Arrays.asList(linked)));
	}
}

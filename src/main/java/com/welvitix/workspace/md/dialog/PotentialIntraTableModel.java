/*
 * Lists a sample's molecule types (supergroups) whose first member has bonds, with the
 * intra-molecular potential match stored for each. buildEntries keeps entries and the match array
 * index-aligned, filling matches from the sample's MEMDPotentialMatchData looked up with false and
 * the supergroup alone. checkPotentialAssigned applies the same bond rule to all supergroups and
 * reports those still lacking a match.
 */
package com.welvitix.workspace.md.dialog;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.LibraryMatch;
import com.welvitix.chemicalsample.MEMDPotentialMatchData;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.Supergroups;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.md.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PotentialIntraTableModel extends PotentialTableModel {

	private static final long serialVersionUID = 6225652348232428691L;
	private static Logger log = LogManager.getLogger(PotentialIntraTableModel.class);
	/**
	 * Read once at class load; getColumnName indexes it directly, so any column past 2 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final String[] COLUMN_NAMES = { ResourceManager.getString("MD_POT_MOLECULE"),
			ResourceManager.getString("MD_POT_POTENTIAL"), ResourceManager.getString("MD_POT_ASSIGNED") };
	/**
	 * Also the name given to matches made by the panel's rigid-body choice.
	 */
	public static final String RIGID_BODY_POTENTIAL_NAME = "Rigid Body";

	public PotentialIntraTableModel() {
		super(null);
	}

	public PotentialIntraTableModel(ChemicalSample cs) {
		super(cs);
	}

	@Override
	public String getColumnName(int column) {
		return COLUMN_NAMES[column];
	}

	@Override
	protected void buildEntries(PartRefList sgList) {
		Supergroups sg = cs.getSupergroups();
		Groups groupTable = cs.getGroups();
		List<Entry> entryList = new ArrayList<Entry>();

		for (int i = 0; i < sgList.size(); i++) {
			PartRef sgRef = sgList.get(i);
			PartRef members[] = sg.getMembers(sgRef);
			if (members.length == 0) {
				log.error("Empty supergroup " + sg.getName(sgRef));
			} else if (groupTable.getGroupBonds(members[0]).length == 0) {
				continue;
				// exclude molecules without bonds (single atoms)
			} else {
				String name = sg.getName(sgRef);
				Entry entry = new Entry(name, sgRef);
				entryList.add(entry);
			}
		}
		entries = entryList.toArray(new Entry[entryList.size()]);
		// Replaced wholesale, so earlier matches are dropped; rows with no stored match stay null.
		potLibMatches = new LibraryMatch[entries.length];

		MEMDPotentialMatchData matchDataPart = cs.getMEMDPotentialMatchData();
		for (int i = 0; i < entries.length; ++i) {
			PartRef sgRef = ((Entry) entries[i]).sgRef;
			PartRef lmRef = matchDataPart.getMatchedData(false, new PartRef[] { sgRef });
			if (lmRef != null) {
				LibraryMatch lm = matchDataPart.getMatchData(lmRef);
				setMatch(i, lm);
			}
		}
	}

	private class Entry {
		private String name;
		private PartRef sgRef;

		public Entry(String name, PartRef sgRef) {
			this.name = name;
			this.sgRef = sgRef;
		}

		public String toString() {
			return name;
		}

	}

	@Override
	public PartRef getMoleculeRef(int index) {
		return ((Entry) entries[index]).sgRef;
	}

	/**
	 * Intra rows refer to a single molecule type, so the pair accessors of the base model have
	 * nothing to return.
	 */
	@Override
	public PartRef getMolecule1Ref(int index) {
		return null;
	}

	@Override
	public PartRef getMolecule2Ref(int index) {
		return null;
	}

	/**
	 * Unlike buildEntries, an empty supergroup counts as an error here. Every problem is added to
	 * log rather than stopping at the first, and the result is false if any supergroup was empty
	 * or had bonds but no match.
	 */
	public static boolean checkPotentialAssigned(ChemicalSample cs, List<String> log) {
		boolean valid = true;

		Supergroups sg = cs.getSupergroups();
		Groups groupTable = cs.getGroups();
		MEMDPotentialMatchData matchDataPart = cs.getMEMDPotentialMatchData();

		// for every supergroup check its assignment
		for (PartRef sgRef : sg.getAllSupergroups()) {
			PartRef members[] = sg.getMembers(sgRef);

			if (members.length == 0) {
				log.add("Empty molecule type " + sg.getName(sgRef));
				valid = false;
				continue;
			}

			if (groupTable.getGroupBonds(members[0]).length == 0
					|| matchDataPart.getMatchedData(false, new PartRef[] { sgRef }) != null) {
				continue;
			}
			log.add(ResourceManager.getString("MD_POT_ERR_003") + " " + sg.getName(sgRef));
			valid = false;
		}
		return valid;
	}

}

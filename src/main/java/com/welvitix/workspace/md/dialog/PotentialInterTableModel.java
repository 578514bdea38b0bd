/*
 * Supplies the rows of the intermolecular table, each row a SupergroupPair of two supergroup
 * references, with the library match already recorded in the sample's match data preloaded into
 * that row. A row has no single-molecule reference; its two references come from the pair. A
 * static check looks up every ordered combination of supergroups, itself included, and logs each
 * one that has no recorded match.
 */
package com.welvitix.workspace.md.dialog;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.LibraryMatch;
import com.welvitix.chemicalsample.MEMDPotentialMatchData;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.Supergroups;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.md.ResourceManager;

import java.util.ArrayList;
import java.util.List;

public class PotentialInterTableModel extends PotentialTableModel {

	private static final long			serialVersionUID	= -7049941509918143640L;

	/**
	 * Column names are looked up once, when the class is loaded, so a later change of the resource
	 * strings does not relabel the columns.
	 */
	private static final String[]	COLUMN_NAMES = {
			ResourceManager.getString("MD_POT_PAIR"),
			ResourceManager.getString("MD_POT_POTENTIAL"),
			ResourceManager.getString("MD_POT_ASSIGNED") };

	public PotentialInterTableModel() {
		super(null);
	}

	public PotentialInterTableModel(ChemicalSample cs) {
		super(cs);
	}

	@Override
	public String getColumnName(int column) {
		return COLUMN_NAMES[column];
	}

	@Override
	public PartRef getMoleculeRef(int index) {
		// Rows describe pairs, so there is never a single-molecule reference.
		return null;
	}

	@Override
	public PartRef getMolecule1Ref(int index) {
		// The cast holds because buildEntries fills entries only with SupergroupPair objects.
		return ((SupergroupPair) entries[index]).getRef1();
	}

	@Override
	public PartRef getMolecule2Ref(int index) {
		return ((SupergroupPair) entries[index]).getRef2();
	}

	@Override
	protected void buildEntries(PartRefList sgList) {
		// Replacing entries and then allocating potLibMatches at the same length keeps match index
		// i aligned with row i, and a row without a recorded match keeps a null match.
		entries = SupergroupPair.getPairs(cs.getSupergroups(), sgList);

		potLibMatches = new LibraryMatch[entries.length];

		MEMDPotentialMatchData matchDataPart = cs.getMEMDPotentialMatchData();

		for (int i = 0; i < entries.length; i++) {
			SupergroupPair entry = (SupergroupPair) entries[i];
			// The pair's two references are passed together in one array, and a null result means
			// no match is recorded, so that row stays unassigned.
			PartRef lmRef = matchDataPart.getMatchedData(true, new PartRef[] { entry.getRef1(), entry.getRef2() });
			if ( lmRef != null ) {
				LibraryMatch lm = matchDataPart.getMatchData(lmRef);
				setMatch(i, lm);
			}
		}
	}

	public static boolean checkPotentialAssigned(ChemicalSample cs, List<String> log) {
		boolean valid = true;

		Supergroups sg = cs.getSupergroups();
		List<PartRef> sgRefList = new ArrayList<>();
		for (PartRef sgRef : sg.getAllSupergroups()) {
			sgRefList.add(sgRef);
		}
		PartRef[] sgRefs = sgRefList.toArray(new PartRef[sgRefList.size()]);

		MEMDPotentialMatchData matchDataPart = cs.getMEMDPotentialMatchData();

		// Both orders of each pair, and each supergroup paired with itself, are checked
		// separately; with 3 supergroups that is 9 lookups, and each failure adds its own log line
		// without stopping the loop, so the log lists every missing combination.
		for (int i = 0; i < sgRefs.length; i++) {
			for (int j = 0; j < sgRefs.length; j++) {
				if ( matchDataPart.getMatchedData(true, new PartRef[] { sgRefs[i], sgRefs[j] }) == null ) {
					String combName = sg.getName(sgRefs[i]) + " -- " + sg.getName(sgRefs[j]);
					log.add(ResourceManager.getString("MD_POT_ERR_003") + " " + combName);
					valid = false;
				}
			}
		}
		return valid;
	}
}

package com.commonplatform.chemistry;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.DFlagProperty;
import com.welvitix.chemicalsample.Groups;
import com.welvitix.chemicalsample.RingInfo;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * Ring perception on a sample: the smallest set of smallest rings whose atoms are all flagged,
 * with their aromaticity. The docking analysis labels aromatic interactions between the rings
 * found.
 */
public class RingEngine {

	private static final Logger logger = LogManager.getLogger(RingEngine.class);

	/** Makes a ring engine. */
	public RingEngine() {
	}

	/**
	 * Finds the rings whose atoms all carry a flag. An atom counts as flagged when it carries the
	 * flag itself or belongs to a group that carries it.
	 * @param cs the sample
	 * @param flag the flag (NULL: every atom)
	 * @return the rings, atoms in ring order
	 */
	public RingInfo[] getRingsInSelection(ChemicalSample cs, SelFlag flag) {
		Atoms atoms = cs.getAtomsTable();
		DFlagProperty dflag = atoms.getDFlagProperty();
		boolean all = flag == null || flag == SelFlag.NULL;
		boolean[] rows = new boolean[atoms.size()];
		for (int r = 0; r < rows.length; r++) {
			rows[r] = all || dflag.flagIsSet(r, flag);
		}
		Groups groups = cs.getGroups();
		if (!all && groups != null && groups.getDFlagProperty() != null) {
			// atoms of flagged groups count as flagged
			for (int g = 0; g < groups.size(); g++) {
				if (groups.getDFlagProperty().flagIsSet(g, flag)) {
					for (PartRef a : groups.getGroupAtoms(groups.getPartRef(g))) {
						int r = a.isTable(DataDictionary.ATOMID) ? atoms.IDtoIndex(a) : -1;
						if (r >= 0 && r < rows.length) {
							rows[r] = true;
						}
					}
				}
			}
		}
		MolecularGraph graph = new MolecularGraph();
		graph.setUpStructure(cs, rows);
		List<int[]> rings = graph.getRings();
		List<RingInfo> out = new ArrayList<>();
		for (int i = 0; i < rings.size(); i++) {
			int[] ring = rings.get(i);
			PartRef[] refs = new PartRef[ring.length];
			for (int j = 0; j < ring.length; j++) {
				refs[j] = graph.m_atoms[ring[j]];
			}
			out.add(new RingInfo(refs, graph.isRingAromatic(i)));
		}
		graph.destroy();
		logger.debug(out.size() + " rings found");
		return out.toArray(new RingInfo[0]);
	}
}

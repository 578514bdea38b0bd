package com.commonplatform.chemistry;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.DFlagProperty;
import com.welvitix.chemicalsample.PartRefList;
import com.welvitix.chemicalsample.SelFlag;
import com.welvitix.chemicalsample.StructuralError;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * The valence check run before a sample is saved: counts the atoms whose valence is not
 * satisfied (hydrogens missing or in excess for the element and charge), and afterwards records
 * them as bad-valence structural errors.
 */
public class CheckValenceEngine {

	private static final Logger logger = LogManager.getLogger(CheckValenceEngine.class);

	/** The atoms found by the last check. */
	private final List<PartRef> m_problems = new ArrayList<>();

	/** Makes an engine. */
	public CheckValenceEngine() {
	}

	/**
	 * Checks the valences.
	 * @param cs the sample
	 * @param selectedOnly only the atoms carrying the user selection
	 * @param workFlag a scratch flag; on return it marks the atoms with a valence problem
	 * @param problems receives the atoms with a problem (may be null)
	 * @param report receives one line per problem (may be null)
	 * @param includeHeavyAtoms check atoms other than hydrogen
	 * @param includeHydrogens check hydrogens (one bond each)
	 * @param ignoreNonBonded skip atoms without any bond (ions and solvent of periodic boxes)
	 * @return the number of atoms with a valence problem
	 */
	public int checkValence(ChemicalSample cs, boolean selectedOnly, SelFlag workFlag, PartRefList problems,
			StringBuffer report, boolean includeHeavyAtoms, boolean includeHydrogens, boolean ignoreNonBonded) {
		m_problems.clear();
		if (cs == null || cs.getAtomsTable() == null) {
			return 0;
		}
		MolecularGraph g = new MolecularGraph();
		g.setUpStructure(cs, selectedOnly ? SelFlag.USELECT : SelFlag.NULL);
		Atoms atoms = cs.getAtomsTable();
		DFlagProperty dflag = atoms.getDFlagProperty();
		if (workFlag != null && workFlag != SelFlag.NULL) {
			dflag.clearAllSelectionFlag(workFlag);
		}
		for (int a = 0; a < g.atomCount(); a++) {
			int z = g.m_anum[a];
			int degree = g.m_neighbors[a].length;
			if (ignoreNonBonded && degree == 0) {
				continue;
			}
			String problem = null;
			if (z == 1) {
				if (includeHydrogens && degree != 1) {
					problem = "hydrogen with " + degree + " bonds";
				}
			} else if (includeHeavyAtoms) {
				int want = Beautifier.wantedHydrogens(g, a);
				int have = g.hydrogenCount(a);
				if (want >= 0 && want != have) {
					problem = (want > have ? (want - have) + " hydrogen(s) missing" : (have - want) + " hydrogen(s) in excess");
				}
			}
			if (problem != null) {
				PartRef ref = g.m_atoms[a];
				m_problems.add(ref);
				if (problems != null) {
					problems.add(ref);
				}
				if (report != null) {
					report.append(atoms.getAtomName(ref)).append(": ").append(problem).append('\n');
				}
				if (workFlag != null && workFlag != SelFlag.NULL) {
					dflag.setSelectionFlag(ref, workFlag);
				}
			}
		}
		logger.debug(m_problems.size() + " valence problems");
		return m_problems.size();
	}

	/**
	 * Records the problems of the last check: old bad-valence errors are replaced by one error
	 * per atom. When the user cancelled the save to fix them, the atoms also become the selection.
	 * @param cs the sample
	 * @param cancelled the user cancelled the save
	 * @param ignoreNonBonded atoms without bonds were not checked (kept for a new check)
	 */
	public void handleValenceProblems(ChemicalSample cs, boolean cancelled, boolean ignoreNonBonded) {
		if (cs == null) {
			return;
		}
		if (m_problems.isEmpty()) {
			checkValence(cs, false, SelFlag.NULL, null, null, true, false, ignoreNonBonded);
		}
		StructuralError.deleteErrors(cs, new StructuralError.Type[] { StructuralError.Type.BAD_VALENCE });
		Atoms atoms = cs.getAtomsTable();
		if (cancelled) {
			cs.clearAllSelectionFlag(SelFlag.USELECT);
		}
		for (PartRef ref : m_problems) {
			if (!atoms.isValid(ref)) {
				continue;
			}
			PartRefList one = new PartRefList();
			one.add(ref);
			StructuralError.createError(cs, StructuralError.Type.BAD_VALENCE.getPrettyName() + " " + atoms.getAtomName(ref), one);
			if (cancelled) {
				cs.selectPartRef(ref);
			}
		}
		cs.setNeedsNewVerticesAndVisibleCaches(true);
		cs.setIsModified(true);
		if (cancelled) {
			cs.fireSelectionChanged();
		}
		cs.fireAllTablesDataChanged();
	}
}

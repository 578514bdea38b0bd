package com.commonplatform.chemistry;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.isomorphism.Pattern;
import org.openscience.cdk.smarts.SmartsPattern;

import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.PeriodicTable;
import com.welvitix.chemicalsample.SelFlag;

/**
 * Counts functional groups in a sample for the spreadsheet's group count columns
 * ("PLevalgpCount_&lt;group&gt;"). A group is named by a common name (hydroxyl, carbonyl,
 * carboxylic acid, amine, amide, ester, ether, nitro, nitrile, halogen, phenyl, methyl, alkene,
 * cyano, sec-amine, water, ...: every group the QSAR descriptors name), by
 * an element symbol (atoms of that element), or given directly as a SMARTS pattern. Each
 * distinct set of atoms matching the group counts once.
 */
public class GroupCountEngine {

	private static final Logger logger = LogManager.getLogger(GroupCountEngine.class);

	/** Group names and their SMARTS patterns. */
	private static final Map<String, String> GROUPS = new LinkedHashMap<>();

	static {
		GROUPS.put("hydroxyl", "[OX2H][#6]");
		GROUPS.put("oh", "[OX2H][#6]");
		GROUPS.put("alcohol", "[OX2H][CX4]");
		GROUPS.put("phenol", "[OX2H]c");
		GROUPS.put("carbonyl", "[CX3]=[OX1]");
		GROUPS.put("c=o", "[CX3]=[OX1]");
		GROUPS.put("aldehyde", "[CX3H1](=O)[#6]");
		GROUPS.put("cho", "[CX3H1](=O)[#6]");
		GROUPS.put("ketone", "[#6][CX3](=O)[#6]");
		GROUPS.put("carboxyl", "[CX3](=O)[OX2H1,OX1-]");
		GROUPS.put("carboxylic acid", "[CX3](=O)[OX2H1,OX1-]");
		GROUPS.put("cooh", "[CX3](=O)[OX2H1,OX1-]");
		GROUPS.put("ester", "[#6][CX3](=O)[OX2][#6]");
		GROUPS.put("ether", "[OD2]([#6])[#6]");
		GROUPS.put("amide", "[NX3][CX3](=[OX1])");
		GROUPS.put("amine", "[NX3;!$(N-C=[O,S,N]);!$(N-a);!$(N=O)]");
		GROUPS.put("nh2", "[NX3H2]");
		GROUPS.put("primary amine", "[NX3H2][#6]");
		GROUPS.put("secondary amine", "[NX3H1]([#6])[#6]");
		GROUPS.put("tertiary amine", "[NX3H0]([#6])([#6])[#6]");
		GROUPS.put("nitro", "[N+](=O)[O-]");
		GROUPS.put("nitrile", "[NX1]#[CX2]");
		GROUPS.put("cn", "[NX1]#[CX2]");
		GROUPS.put("thiol", "[SX2H]");
		GROUPS.put("sh", "[SX2H]");
		GROUPS.put("sulfonamide", "[SX4](=O)(=O)[NX3]");
		GROUPS.put("sulfone", "[#6][SX4](=O)(=O)[#6]");
		GROUPS.put("halogen", "[F,Cl,Br,I]");
		GROUPS.put("phenyl", "c1ccccc1");
		GROUPS.put("aromatic ring", "a1aaaaa1");
		GROUPS.put("methyl", "[CX4H3]");
		GROUPS.put("ch3", "[CX4H3]");
		GROUPS.put("methylene", "[CX4H2]");
		GROUPS.put("ch2", "[CX4H2]");
		GROUPS.put("double bond", "C=C");
		GROUPS.put("c=c", "C=C");
		GROUPS.put("triple bond", "C#C");
		GROUPS.put("c#c", "C#C");
		GROUPS.put("alkene", "[CX3]=[CX3]");
		GROUPS.put("alkene cyclic", "[CX3]=;@[CX3]");
		GROUPS.put("alkyne", "[CX2]#[CX2]");
		GROUPS.put("azo", "[#6][NX2]=[NX2][#6]");
		GROUPS.put("carboxylate", "[CX3](=[OX1])[OX1-]");
		GROUPS.put("cyano", "[NX1]#[CX2]");
		GROUPS.put("cyclic alcohol", "[OX2H][CX4;R]");
		GROUPS.put("disulfide", "[SX2][SX2]");
		GROUPS.put("guanidine", "[NX3][CX3](=[NX2,NX3+])[NX3]");
		GROUPS.put("nitroso", "[#6][NX2]=[OX1]");
		GROUPS.put("peroxy", "[OX2][OX2]");
		GROUPS.put("sec-amine", "[NX3H1;!$(N-C=[O,S,N])]([#6])[#6]");
		GROUPS.put("sulfide", "[#6][SX2][#6]");
		GROUPS.put("tertiary-amine", "[NX3H0;!$(N-C=[O,S,N])]([#6])([#6])[#6]");
		GROUPS.put("water", "[OX2H2]");
	}

	private final ChemicalSample m_sample;
	private IAtomContainer m_molecule;

	/**
	 * @param cs the sample
	 */
	public GroupCountEngine(ChemicalSample cs) {
		m_sample = cs;
	}

	/**
	 * @param group a group name, element symbol or SMARTS pattern
	 * @return the number of occurrences, or null when the group is not understood
	 */
	public Integer count(String group) {
		if (group == null || m_sample == null) {
			return null;
		}
		String key = group.trim();
		int anum = PeriodicTable.getAtomicNumberCaseSensitive(key);
		if (anum > 0 && !GROUPS.containsKey(key.toLowerCase(Locale.ROOT))) {
			Integer n = m_sample.atomCount(anum);
			return n == null ? 0 : n;
		}
		String smarts = GROUPS.get(key.toLowerCase(Locale.ROOT).replace('_', ' '));
		if (smarts == null) {
			smarts = key;
		}
		try {
			if (m_molecule == null) {
				MolecularGraph g = new MolecularGraph();
				g.setUpStructure(m_sample, SelFlag.NULL);
				m_molecule = GhoseCrippenEngine.toContainer(g, true);
			}
			Pattern pattern = SmartsPattern.create(smarts);
			return pattern.matchAll(m_molecule).uniqueAtoms().countUnique();
		} catch (Exception e) {
			logger.warn("Cannot count group '" + group + "': " + e.getMessage());
			return null;
		}
	}
}

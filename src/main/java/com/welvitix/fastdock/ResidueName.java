package com.welvitix.fastdock;

import java.util.Locale;

/**
 * PDB residue names known to the docking scoring (amino acids, nucleic acids, water); every
 * other name maps to {@link #pdbNone}. {@link #toString()} gives the PDB name.
 */
public enum ResidueName {
	/** Not a known residue. */
	pdbNone("UNK"),
	pdbALA("ALA"), pdbARG("ARG"), pdbASN("ASN"), pdbASP("ASP"), pdbCYS("CYS"), pdbGLN("GLN"), pdbGLU("GLU"),
	pdbGLY("GLY"), pdbHIS("HIS"), pdbILE("ILE"), pdbLEU("LEU"), pdbLYS("LYS"), pdbMET("MET"), pdbPHE("PHE"),
	pdbPRO("PRO"), pdbSER("SER"), pdbTHR("THR"), pdbTRP("TRP"), pdbTYR("TYR"), pdbVAL("VAL"),
	/** Histidine protonation and disulfide variants. */
	pdbHID("HID"), pdbHIE("HIE"), pdbHIP("HIP"), pdbCYX("CYX"),
	/** Nucleic acids. */
	pdbA("A"), pdbC("C"), pdbG("G"), pdbU("U"), pdbDA("DA"), pdbDC("DC"), pdbDG("DG"), pdbDT("DT"),
	/** Water. */
	pdbHOH("HOH");

	private final String m_pdbName;

	ResidueName(String pdbName) {
		m_pdbName = pdbName;
	}

	/**
	 * @param name a PDB residue name (any case, surrounding blanks ignored; WAT is water)
	 * @return the residue, or {@link #pdbNone}
	 */
	public static ResidueName getResidueName(String name) {
		if (name == null) {
			return pdbNone;
		}
		String n = name.trim().toUpperCase(Locale.ROOT);
		if (n.equals("WAT") || n.equals("H2O")) {
			return pdbHOH;
		}
		for (ResidueName r : values()) {
			if (r != pdbNone && r.m_pdbName.equals(n)) {
				return r;
			}
		}
		return pdbNone;
	}

	@Override
	public String toString() {
		return m_pdbName;
	}
}

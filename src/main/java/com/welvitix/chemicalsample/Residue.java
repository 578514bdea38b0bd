package com.welvitix.chemicalsample;

import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * One position of a sequence: a residue group of the sample (amino or nucleic acid), a gap
 * ("-"), a chain terminus or break ("*" or another break character), or a dummy placeholder.
 * Residues of a sequence are linked to their neighbours.
 */
public class Residue {

	/** The kind of a residue. */
	public enum ResidueType {
		/** An amino acid. */
		AMINO_ACID,
		/** A nucleotide. */
		NUCLEIC_ACID
	}

	/** Code of a gap. */
	public static final String GAP = "-";
	/** Code of a chain terminus. */
	public static final String TERMINUS = "*";

	private final ChemicalSample m_chemicalSample;
	private final PartRef m_groupRef;
	private final String m_aaCode;
	private final String m_pdbName;
	private final String m_chain;
	private final int m_sequenceNumber;
	private final NameID m_secondaryStructure;
	private final NameID m_groupType;
	private final boolean m_dummy;
	private Residue m_previous;
	private Residue m_next;
	private boolean m_drawLeft;
	private boolean m_drawRight;
	private int m_selectionState;
	private boolean m_currentCursorPosition;
	private int m_seqPropColorID;
	private double m_seqPropValue;

	/**
	 * A residue of the sample.
	 * @param cs the sample
	 * @param groupRef its group
	 * @param aaCode its one-letter code
	 * @param pdbName its three-letter name
	 * @param chain its chain
	 * @param sequenceNumber its PDB number
	 * @param ss its secondary structure (may be null)
	 * @param groupType its group type
	 */
	public Residue(ChemicalSample cs, PartRef groupRef, String aaCode, String pdbName, String chain, int sequenceNumber,
			NameID ss, NameID groupType) {
		m_chemicalSample = cs;
		m_groupRef = groupRef;
		m_aaCode = aaCode == null || aaCode.isEmpty() ? "X" : aaCode;
		m_pdbName = pdbName == null ? "" : pdbName;
		m_chain = chain == null ? "" : chain;
		m_sequenceNumber = sequenceNumber;
		m_secondaryStructure = ss;
		m_groupType = groupType;
		m_dummy = false;
	}

	/**
	 * A position without a group: gap, terminus, break or dummy.
	 * @param cs the sample
	 * @param code "-" for a gap, "*" or another break character for a terminus, anything else for a
	 *            dummy
	 * @param chain the chain it belongs to
	 */
	public Residue(ChemicalSample cs, String code, String chain) {
		m_chemicalSample = cs;
		m_groupRef = null;
		m_aaCode = code;
		m_pdbName = "";
		m_chain = chain == null ? "" : chain;
		m_sequenceNumber = -1000;
		m_secondaryStructure = null;
		m_groupType = null;
		m_dummy = !GAP.equals(code) && !isBreakCode(code);
	}

	private static boolean isBreakCode(String code) {
		return TERMINUS.equals(code) || "/".equals(code) || "|".equals(code);
	}

	/** @return the residue's group, null for gaps, termini and dummies */
	public PartRef getGroupPartRef() {
		return m_groupRef;
	}

	/** @return the one-letter code ("-" gap, "*" terminus) */
	public String getAACode() {
		return m_aaCode;
	}

	/** @return the first character of the code */
	public char getAACodeAsChar() {
		return m_aaCode.charAt(0);
	}

	/** @return the three-letter residue name */
	public String getPDBName() {
		return m_pdbName;
	}

	/** @return the chain */
	public String getChain() {
		return m_chain;
	}

	/** @return the PDB sequence number (-1000 for positions without a group) */
	public int getSequenceNumber() {
		return m_sequenceNumber;
	}

	/** @return the secondary structure, or null */
	public NameID getSecondaryStructure() {
		return m_secondaryStructure;
	}

	/** @return the group type, or null */
	public NameID getGroupType() {
		return m_groupType;
	}

	/** @return true for a residue of the sample */
	public boolean isRealResidue() {
		return m_groupRef != null;
	}

	/** @return true for a gap */
	public boolean isGap() {
		return m_groupRef == null && GAP.equals(m_aaCode);
	}

	/** @return true for a chain terminus or break */
	public boolean isTerminus() {
		return m_groupRef == null && isBreakCode(m_aaCode);
	}

	/** @return true for a placeholder without a group */
	public boolean isDummy() {
		return m_dummy;
	}

	/** @return true for a terminus or a dummy */
	public boolean isTerminusOrDummy() {
		return isTerminus() || isDummy();
	}

	/** @return true when the residue's atoms have locked coordinates */
	public boolean isLocked() {
		if (m_groupRef == null) {
			return false;
		}
		Atoms atoms = m_chemicalSample.getAtomsTable();
		for (PartRef a : m_chemicalSample.getGroups().getGroupAtoms(m_groupRef)) {
			if (atoms.isLocked(a)) {
				return true;
			}
		}
		return false;
	}

	/** @return true when the residue is bonded to itself around a cycle (cyclic peptide start) */
	public boolean isCycle() {
		Residue r = m_next;
		int guard = 0;
		while (r != null && guard++ < 100000) {
			if (r == this) {
				return true;
			}
			r = r.m_next;
		}
		return false;
	}

	/**
	 * @param chain a chain
	 * @return true when this residue is the first of that chain
	 */
	public boolean isFirstInChain(String chain) {
		if (!m_chain.equals(chain) || !isRealResidue()) {
			return false;
		}
		Residue p = m_previous;
		while (p != null && p.isGap()) {
			p = p.m_previous;
		}
		return p == null || p.isTerminus() || !p.m_chain.equals(chain);
	}

	/** @return the previous position */
	public Residue getPrevious() {
		return m_previous;
	}

	/** @param r the previous position */
	public void setPrevious(Residue r) {
		m_previous = r;
	}

	/** @return the next position */
	public Residue getNext() {
		return m_next;
	}

	/** @param r the next position */
	public void setNext(Residue r) {
		m_next = r;
	}

	/** @return true when there is a previous position */
	public boolean hasPrevious() {
		return m_previous != null;
	}

	/** @return true when there is a next position */
	public boolean hasNext() {
		return m_next != null;
	}

	/** @return true when the connection to the left is drawn */
	public boolean getDrawLeft() {
		return m_drawLeft;
	}

	/** @param draw true to draw the connection to the left */
	public void setDrawLeft(boolean draw) {
		m_drawLeft = draw;
	}

	/** @return true when the connection to the right is drawn */
	public boolean getDrawRight() {
		return m_drawRight;
	}

	/** @param draw true to draw the connection to the right */
	public void setDrawRight(boolean draw) {
		m_drawRight = draw;
	}

	/** @return 0 none, 1 some, 2 all of the residue's atoms selected */
	public int getselectionState() {
		return m_selectionState;
	}

	/** @param state 0 none, 1 some, 2 all selected */
	public void setSelectionState(int state) {
		m_selectionState = state;
	}

	/** Recomputes the selection state from the selection of the residue's atoms. */
	public void refreshSelectionState() {
		if (m_groupRef == null) {
			m_selectionState = 0;
			return;
		}
		Atoms atoms = m_chemicalSample.getAtomsTable();
		PartRef[] groupAtoms = m_chemicalSample.getGroups().getGroupAtoms(m_groupRef);
		int n = 0;
		for (PartRef a : groupAtoms) {
			if (atoms.partIsSelected(a, SelFlag.USELECT)) {
				n++;
			}
		}
		m_selectionState = n == 0 ? 0 : (n == groupAtoms.length ? 2 : 1);
	}

	/** @return true when the editing cursor is on this residue */
	public boolean is_currentCursorPosition() {
		return m_currentCursorPosition;
	}

	/** @param current true when the editing cursor is on this residue */
	public void set_isCurrentCursorPosition(boolean current) {
		m_currentCursorPosition = current;
	}

	/** @return the colour index of the sequence property value */
	public int getSeqPropColorID() {
		return m_seqPropColorID;
	}

	/** @param id the colour index of the sequence property value */
	public void setSeqPropColorID(int id) {
		m_seqPropColorID = id;
	}

	/** @return the sequence property value */
	public double getSeqPropValue() {
		return m_seqPropValue;
	}

	/** @param value the sequence property value */
	public void setSeqPropValue(double value) {
		m_seqPropValue = value;
	}

	@Override
	public String toString() {
		return m_groupRef == null ? m_aaCode : m_pdbName + m_sequenceNumber + (m_chain.isEmpty() ? "" : ":" + m_chain);
	}
}

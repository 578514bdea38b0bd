package com.welvitix.chemicalsample;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * The sequence view of a sample: its amino-acid and nucleotide groups chain by chain (ordered by
 * PDB number), chains separated by a terminus, with gaps and breaks inserted by the sequence
 * editor, and the edits that work on it (secondary structure, backbone angles, numbering,
 * residue insertion and replacement, sequence property colours).
 */
public class SequenceInterface {

	private static final Logger logger = LogManager.getLogger(SequenceInterface.class);

	private final ChemicalSample m_chemicalSample;
	private final ResidueList m_residues = new ResidueList();

	/** @param cs the sample */
	public SequenceInterface(ChemicalSample cs) {
		m_chemicalSample = cs;
		initialize();
	}

	/** @return the sample */
	public ChemicalSample getChemicalSample() {
		return m_chemicalSample;
	}

	private static String text(SamplePart part, String column, int row) {
		SampleProperty p = part.getProperty(column);
		if (p == null || !p.isValid(row)) {
			return null;
		}
		String s = p.getAsString(row);
		return s == null ? null : s.trim();
	}

	/**
	 * Rebuilds the sequence from the sample's groups (gaps are dropped; a terminus stands wherever
	 * neighbours of a chain are not joined: a break, a deleted or missing residue).
	 */
	public void initialize() {
		m_residues.clear();
		Groups groups = m_chemicalSample.getGroups();
		Map<String, List<Residue>> chains = new LinkedHashMap<>();
		for (int row = 0; row < groups.size(); row++) {
			PartRef g = groups.getPartRef(row);
			NameID type = groups.getGroupType(g);
			if (type != GroupType.AA && type != GroupType.NA) {
				continue;
			}
			String pdb = text(groups, "PDBName", row);
			String chain = text(groups, "Chain", row);
			String code = text(groups, "AAcode", row);
			if (code == null || code.isEmpty()) {
				code = PDBDictionary.getInstance().getDictGroupShortCut(pdb);
			}
			int seq = 0;
			try {
				String s = text(groups, "Seqnum", row);
				seq = s == null || s.isEmpty() ? row + 1 : (int) Double.parseDouble(s);
			} catch (NumberFormatException e) {
				seq = row + 1;
			}
			String ss = text(groups, "SS_pdb", row);
			Residue r = new Residue(m_chemicalSample, g, code, pdb, chain, seq,
					ss == null || ss.isEmpty() ? null : NameID.getNameID(ss), type);
			chains.computeIfAbsent(chain == null ? "" : chain, k -> new ArrayList<>()).add(r);
		}
		for (Map.Entry<String, List<Residue>> e : chains.entrySet()) {
			List<Residue> list = e.getValue();
			list.sort((a, b) -> Integer.compare(a.getSequenceNumber(), b.getSequenceNumber()));
			if (!m_residues.isEmpty()) {
				m_residues.add(new Residue(m_chemicalSample, Residue.TERMINUS, e.getKey()));
			}
			for (int i = 0; i < list.size(); i++) {
				if (i > 0 && !joined(list.get(i - 1), list.get(i))) {
					m_residues.add(new Residue(m_chemicalSample, Residue.TERMINUS, e.getKey()));
				}
				m_residues.add(list.get(i));
			}
		}
		relink();
	}

	private void relink() {
		Residue last = null;
		for (Residue r : m_residues) {
			r.setPrevious(null);
			r.setNext(null);
			if (r.isTerminus()) {
				last = null;
			}
			if (!r.isRealResidue()) {
				continue;
			}
			if (last != null && last.getChain().equals(r.getChain()) && joined(last, r)) {
				last.setNext(r);
				r.setPrevious(last);
			}
			last = r;
		}
		for (Residue r : m_residues) {
			r.setDrawLeft(r.hasPrevious());
			r.setDrawRight(r.hasNext());
		}
	}

	/**
	 * Neighbours in a chain are joined unless their backbone link is missing: a broken chain (the
	 * sequence window's Break chain) has the residues' C and N (or O3' and P) but no bond between
	 * them. Residues without those atoms follow each other by their numbers.
	 */
	private boolean joined(Residue left, Residue right) {
		Groups groups = m_chemicalSample.getGroups();
		boolean nucleic = groups.getGroupType(right.getGroupPartRef()) == GroupType.NA;
		PartRef a = groups.getResidueAtombyName(groups.getGroupAtoms(left.getGroupPartRef()), nucleic ? "O3'" : "C");
		PartRef b = groups.getResidueAtombyName(groups.getGroupAtoms(right.getGroupPartRef()), nucleic ? "P" : "N");
		return a == null || b == null || m_chemicalSample.getBondsTable().getBondBetween(a, b) != null;
	}

	/**
	 * @param i a position
	 * @return the residue there; outside the sequence (the cells past its end) a dummy without a
	 *         group
	 */
	public Residue get(int i) {
		if (i < 0 || i >= m_residues.size()) {
			return new Residue(m_chemicalSample, " ", m_residues.isEmpty() ? "" : m_residues.get(m_residues.size() - 1).getChain());
		}
		return m_residues.get(i);
	}

	/** @return the number of positions */
	public int size() {
		return m_residues.size();
	}

	/** @return the positions (live) */
	public ResidueList getSequenceVector() {
		return m_residues;
	}

	/**
	 * @param group a group
	 * @return its residue, or null
	 */
	public Residue getResidue(PartRef group) {
		for (Residue r : m_residues) {
			if (r.getGroupPartRef() == group || (group != null && group.equals(r.getGroupPartRef()))) {
				return r;
			}
		}
		return null;
	}

	/** @return the one-letter codes of all positions */
	public String getSeqString() {
		StringBuilder sb = new StringBuilder();
		for (Residue r : m_residues) {
			sb.append(r.getAACodeAsChar());
		}
		return sb.toString();
	}

	/** @return the one-letter codes of the selected residues */
	public String getSelSeqString() {
		StringBuilder sb = new StringBuilder();
		Groups groups = m_chemicalSample.getGroups();
		for (Residue r : m_residues) {
			if (r.isRealResidue() && groups.partIsSelected(r.getGroupPartRef(), SelFlag.USELECT)) {
				sb.append(r.getAACodeAsChar());
			}
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return getSeqString();
	}

	/**
	 * Finds a sequence of one-letter codes (case-insensitive, gaps ignored in the sequence).
	 * Positions count from 1, as the find dialog counts them (0 before the first).
	 * @param pattern the codes
	 * @param start the first position searched
	 * @return the position of the first match, -1 when none
	 */
	public int find(String pattern, int start) {
		if (pattern == null || pattern.isEmpty()) {
			return -1;
		}
		String p = pattern.toUpperCase(Locale.ROOT);
		for (int i = Math.max(1, start) - 1; i < m_residues.size(); i++) {
			int j = i, k = 0;
			while (j < m_residues.size() && k < p.length()) {
				Residue r = m_residues.get(j);
				if (r.isGap()) {
					j++;
					continue;
				}
				if (Character.toUpperCase(r.getAACodeAsChar()) != p.charAt(k)) {
					break;
				}
				j++;
				k++;
			}
			if (k == p.length()) {
				return i + 1;
			}
		}
		return -1;
	}

	/**
	 * @param flag a flag
	 * @return the first position whose group carries the flag, -1 when none
	 */
	public int getIndexLeftMostSelectedResidue(SelFlag flag) {
		Groups groups = m_chemicalSample.getGroups();
		for (int i = 0; i < m_residues.size(); i++) {
			Residue r = m_residues.get(i);
			if (r.isRealResidue() && groups.partIsSelected(r.getGroupPartRef(), flag)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @param flag a flag
	 * @return the last position whose group carries the flag, -1 when none
	 */
	public int getIndexRightMostSelectedResidue(SelFlag flag) {
		Groups groups = m_chemicalSample.getGroups();
		for (int i = m_residues.size() - 1; i >= 0; i--) {
			Residue r = m_residues.get(i);
			if (r.isRealResidue() && groups.partIsSelected(r.getGroupPartRef(), flag)) {
				return i;
			}
		}
		return -1;
	}

	/** @param index the position before which a gap is inserted */
	public void insertGap(int index) {
		int i = Math.max(0, Math.min(index, m_residues.size()));
		String chain = i < m_residues.size() ? m_residues.get(i).getChain() : "";
		m_residues.add(i, new Residue(m_chemicalSample, Residue.GAP, chain));
		relink();
	}

	/** @param gap a gap to remove */
	public void removeGap(Residue gap) {
		if (gap != null && gap.isGap()) {
			m_residues.remove(gap);
			relink();
		}
	}

	/** Removes every gap. */
	public void removeGaps() {
		m_residues.removeIf(Residue::isGap);
		relink();
	}

	/**
	 * Breaks the chain before a position: the peptide bond to the previous residue is removed and
	 * a break marker inserted.
	 * @param code the break character
	 * @param index the position
	 */
	public void insertBreak(char code, int index) {
		if (index <= 0 || index > m_residues.size()) {
			return;
		}
		Residue right = index < m_residues.size() ? m_residues.get(index) : null;
		Residue left = m_residues.get(index - 1);
		if (right != null && right.isRealResidue() && left.isRealResidue()) {
			m_chemicalSample.getGroups().breakChain(right.getGroupPartRef(), left.getGroupPartRef());
		}
		m_residues.add(index, new Residue(m_chemicalSample, String.valueOf(code == '-' ? '*' : code), left.getChain()));
		relink();
	}

	/** Renumbers the residues of each chain 1, 2, 3... in sequence order, their names too ("VAL1"). */
	public void reorderPDBNumbers() {
		Groups groups = m_chemicalSample.getGroups();
		Map<String, Integer> next = new LinkedHashMap<>();
		for (Residue r : m_residues) {
			if (r.isRealResidue()) {
				int n = next.merge(r.getChain(), 1, Integer::sum);
				groups.setResidueNumber(r.getGroupPartRef(), n);
			}
		}
		initialize();
	}

	private Residue realNeighbour(Residue r, boolean forward) {
		return forward ? r.getNext() : r.getPrevious();
	}

	/** Assigns each residue the secondary structure of its measured phi and psi. */
	public void recognizeSecondaryStructure() {
		Groups groups = m_chemicalSample.getGroups();
		for (Residue r : m_residues) {
			if (!r.isRealResidue()) {
				continue;
			}
			Residue p = realNeighbour(r, false), n = realNeighbour(r, true);
			NameID ss = SecondaryStructureType.SS_OTHER;
			if (p != null && n != null) {
				double phi = Math.toDegrees(groups.adjustResidueDihedrals(p.getGroupPartRef(), r.getGroupPartRef(),
						n.getGroupPartRef(), 0, 0, true, false));
				double psi = Math.toDegrees(groups.adjustResidueDihedrals(p.getGroupPartRef(), r.getGroupPartRef(),
						n.getGroupPartRef(), 0, 1, true, false));
				ss = SecondaryStructureType.getSSType(phi, psi);
			}
			groups.getOrMakeProperty("SS_pdb").put(r.getGroupPartRef(), ss.toString());
		}
		initialize();
	}

	private void setSelectedDihedral(int which, double radians) {
		Groups groups = m_chemicalSample.getGroups();
		for (Residue r : new ArrayList<>(m_residues)) {
			if (!r.isRealResidue() || !groups.partIsSelected(r.getGroupPartRef(), SelFlag.USELECT)) {
				continue;
			}
			Residue p = realNeighbour(r, false), n = realNeighbour(r, true);
			groups.adjustResidueDihedrals(p == null ? null : p.getGroupPartRef(), r.getGroupPartRef(),
					n == null ? null : n.getGroupPartRef(), radians, which, false, false);
		}
	}

	/** @param radians the phi angle given to the selected residues */
	public void changePhiAction(double radians) {
		setSelectedDihedral(0, radians);
	}

	/** @param radians the psi angle given to the selected residues */
	public void changePsiAction(double radians) {
		setSelectedDihedral(1, radians);
	}

	/**
	 * Gives the selected residues the standard phi and psi of a secondary structure, and records
	 * the structure.
	 * @param ssType the secondary structure
	 */
	public void changeSSAction(NameID ssType) {
		double[] phi = new double[1], psi = new double[1];
		SecondaryStructureType.getPhiAndPsi(ssType, phi, psi);
		setSelectedDihedral(0, phi[0]);
		setSelectedDihedral(1, psi[0]);
		Groups groups = m_chemicalSample.getGroups();
		for (Residue r : m_residues) {
			if (r.isRealResidue() && groups.partIsSelected(r.getGroupPartRef(), SelFlag.USELECT)) {
				groups.getOrMakeProperty("SS_pdb").put(r.getGroupPartRef(), ssType.toString());
			}
		}
		initialize();
	}

	/**
	 * Computes each residue's value of a sequence property protocol, widening a range to the
	 * values found.
	 * @param protocol the protocol index (PDBDictionary)
	 * @param range [0] lowered to the minimum, [1] raised to the maximum
	 */
	public void recomputeSequenceProtocol(int protocol, double[] range) {
		PDBDictionary dict = PDBDictionary.getInstance();
		int window = Math.max(1, dict.getEpitopeProtocolWindowSize(protocol));
		List<Residue> real = new ArrayList<>();
		for (Residue r : m_residues) {
			if (r.isRealResidue()) {
				real.add(r);
			}
		}
		for (int i = 0; i < real.size(); i++) {
			Residue r = real.get(i);
			double sum = 0;
			int n = 0;
			for (int j = i - (window - 1) / 2; j <= i + window / 2; j++) {
				if (j >= 0 && j < real.size() && real.get(j).getChain().equals(r.getChain())) {
					sum += dict.getSeqProtocolValue(protocol, real.get(j).getAACodeAsChar());
					n++;
				}
			}
			double v = n == 0 ? 0 : sum / n;
			r.setSeqPropValue(v);
			range[0] = Math.min(range[0], v);
			range[1] = Math.max(range[1], v);
		}
	}

	/**
	 * Gives each residue the colour step of its property value.
	 * @param colorCount the number of colours of the protocol
	 * @param range minimum and maximum value
	 */
	public void setProtocolColors(int colorCount, double[] range) {
		double span = range[1] - range[0];
		for (Residue r : m_residues) {
			if (!r.isRealResidue()) {
				continue;
			}
			double t = span <= 0 ? 0 : (r.getSeqPropValue() - range[0]) / span;
			r.setSeqPropColorID(Math.max(0, Math.min(colorCount - 1, (int) Math.floor(t * colorCount))));
		}
	}

	/**
	 * Replaces every selected residue by a copy of a residue sample joined into the chain in its
	 * place (keeping chain and number, and at the chain's ends its terminal oxygen and its
	 * N-terminal hydrogens and charge).
	 * @param residueSample a sample holding one residue group
	 */
	public void replaceSelected(ChemicalSample residueSample) {
		Groups groups = m_chemicalSample.getGroups();
		List<Residue> targets = new ArrayList<>();
		for (Residue r : m_residues) {
			if (r.isRealResidue() && groups.partIsSelected(r.getGroupPartRef(), SelFlag.USELECT)) {
				targets.add(r);
			}
		}
		for (Residue t : targets) {
			// rebuilt after each replacement, so that a neighbour replaced before is the new residue
			initialize();
			Residue r = getResidue(t.getGroupPartRef());
			Residue p = realNeighbour(r, false), n = realNeighbour(r, true);
			PartRef old = r.getGroupPartRef();
			double[][] frame = groups.backboneFrame(old);
			// the chain's last residue leaves its terminal oxygen, with its hydrogen, to the new one,
			// and its first residue its N-terminal hydrogens and charge
			PartRef oxt = n == null ? groups.getResidueAtombyName(groups.getGroupAtoms(old), "OXT") : null;
			PartRef nt = p == null ? groups.getResidueAtombyName(groups.getGroupAtoms(old), "N") : null;
			List<PartRef> kept = groups.hydrogensOn(oxt), hydrogens = groups.hydrogensOn(nt);
			kept.add(oxt);
			kept.addAll(hydrogens);
			int heavy = nt == null ? 0 : m_chemicalSample.getAtomsTable().getBondedAtoms(nt).length - hydrogens.size();
			int charge = nt == null ? 0 : m_chemicalSample.getAtomsTable().getFormalCharge(nt);
			if (p != null) {
				groups.breakChain(old, p.getGroupPartRef());
			}
			if (n != null) {
				groups.breakChain(n.getGroupPartRef(), old);
			}
			for (PartRef a : groups.getGroupAtoms(old)) {
				if (!kept.contains(a)) {
					m_chemicalSample.delete(a);
				}
			}
			m_chemicalSample.delete(old);
			PartRef added = m_chemicalSample.pasteAndReturnFirstGroupPartRef(residueSample);
			if (added == null) {
				continue;
			}
			groups.getOrMakeProperty("Chain").put(added, r.getChain());
			groups.setResidueNumber(added, r.getSequenceNumber());
			groups.connectResidue(added, p == null ? null : p.getGroupPartRef(), n == null ? null : n.getGroupPartRef(),
					null, Residue.ResidueType.AMINO_ACID, true, frame);
			groups.joinTerminalOxygen(added, oxt);
			groups.joinTerminalHydrogens(added, hydrogens, heavy, charge);
		}
		initialize();
	}

	/**
	 * Inserts a copy of a residue into a sample's sequence before a position, joined to its
	 * neighbours with the given backbone angles.
	 * @param residueSample a sample holding the residue
	 * @param target the sample to insert into
	 * @param position the sequence position
	 * @param backboneAngles phi, psi, omega in radians (may be null)
	 * @param type the residue kind
	 * @return true when the residue was inserted
	 */
	public static boolean insertResidue2Groups(ChemicalSample residueSample, ChemicalSample target, int position,
			double[] backboneAngles, Residue.ResidueType type) {
		if (residueSample == null || target == null) {
			return false;
		}
		SequenceInterface seq = target.fetchSequence();
		Groups groups = target.getGroups();
		Residue left = null, right = null;
		if (seq != null) {
			for (int i = Math.min(position, seq.size()) - 1; i >= 0; i--) {
				if (seq.get(i).isRealResidue()) {
					left = seq.get(i);
					break;
				}
				if (seq.get(i).isTerminus()) {
					break;
				}
			}
			for (int i = Math.max(position, 0); i < seq.size(); i++) {
				if (seq.get(i).isRealResidue()) {
					right = seq.get(i);
					break;
				}
				if (seq.get(i).isTerminus()) {
					break;
				}
			}
		}
		if (left != null && right != null && !left.getChain().equals(right.getChain())) {
			right = null;
		}
		if (left != null && right != null) {
			groups.breakChain(right.getGroupPartRef(), left.getGroupPartRef());
		}
		if (left != null && right != null && right.getSequenceNumber() <= left.getSequenceNumber() + 1) {
			// the residues from the right one on move up by one, so that the new one sorts between
			for (Residue r : seq.getSequenceVector()) {
				if (r.isRealResidue() && r.getChain().equals(right.getChain())
						&& r.getSequenceNumber() >= right.getSequenceNumber()) {
					groups.setResidueNumber(r.getGroupPartRef(), r.getSequenceNumber() + 1);
				}
			}
		}
		PartRef added = target.pasteAndReturnFirstGroupPartRef(residueSample);
		if (added == null) {
			logger.warn("No residue group in the inserted sample");
			return false;
		}
		Residue ref = left != null ? left : right;
		if (ref != null) {
			groups.getOrMakeProperty("Chain").put(added, ref.getChain());
			groups.setResidueNumber(added, left != null ? left.getSequenceNumber() + 1 : right.getSequenceNumber() - 1);
		}
		groups.connectResidue(added, left == null ? null : left.getGroupPartRef(),
				right == null ? null : right.getGroupPartRef(), backboneAngles, type, true, null);
		target.refreshSequenceInterface();
		return true;
	}

	/**
	 * Gives the unnamed atoms of a residue sample a name made of element symbol and row number, so
	 * that every atom can be addressed by name when the residue is joined into a chain.
	 * @param residueSample a sample holding one residue
	 */
	public static void extractAtomTypes(ChemicalSample residueSample) {
		Atoms atoms = residueSample.getAtomsTable();
		for (int r = 0; r < atoms.size(); r++) {
			PartRef a = atoms.getPartRef(r);
			String name = atoms.getAtomName(a);
			if (name != null && !name.trim().isEmpty()) {
				continue;
			}
			String sym = PeriodicTable.getElementSymbol(atoms.getAtomicNumber(a));
			atoms.setAtomName(a, sym + (r + 1));
		}
	}
}

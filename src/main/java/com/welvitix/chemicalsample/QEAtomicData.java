package com.welvitix.chemicalsample;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.WELVITIXPreferences;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * The atomic data of a Quantum ESPRESSO calculation: the atoms of the sample (symbol,
 * coordinates and per-coordinate position locks) and, for each atomic species, its
 * pseudopotential file. The settings actions keep it beside the sample.
 */
public class QEAtomicData implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LogManager.getLogger(QEAtomicData.class);

	/** The order in which the species are listed. */
	public enum Order {
		/** The order of first appearance in the sample (CSF) file. */
		CSF,
		/** Alphabetical order of the symbols. */
		ALPHABETICAL
	}

	/** How far the species have pseudopotentials. */
	public enum PotentialStatus {
		/** No pseudopotential files were found at all. */
		MISSING_PSEUDOPOTENTIALS,
		/** No species has a pseudopotential. */
		NONE_ASSIGNED,
		/** Some species have a pseudopotential. */
		SOME_ASSIGNED,
		/** Every species has a pseudopotential. */
		ALL_ASSIGNED
	}

	/** One atom of the sample. */
	private static class AtomEntry implements Serializable {
		private static final long serialVersionUID = 1L;
		private final QEAtomPartID m_id;
		private final String m_symbol;
		private final double[] m_xyz;
		private final boolean[] m_locked = new boolean[3];

		AtomEntry(QEAtomPartID id, String symbol, double[] xyz) {
			m_id = id;
			m_symbol = symbol;
			m_xyz = xyz == null ? new double[3] : xyz.clone();
		}
	}

	private ArrayList<AtomEntry> m_atoms = new ArrayList<>();
	private LinkedHashMap<String, String> m_potentials = new LinkedHashMap<>();
	private boolean m_pseudopotentialsAvailable = true;

	/** Makes empty atomic data. */
	public QEAtomicData() {
	}

	/** Removes all atoms (the potentials of the species stay). */
	public void clearAtoms() {
		m_atoms.clear();
	}

	/**
	 * Appends an atom.
	 * @param atom the atom of the sample
	 * @param symbol its element symbol (the species)
	 * @param xyz its cartesian coordinates (angstrom)
	 */
	public void addAtom(PartRef atom, String symbol, double[] xyz) {
		m_atoms.add(new AtomEntry(new QEAtomPartID(atom), symbol, xyz));
		if (!m_potentials.containsKey(symbol)) {
			m_potentials.put(symbol, null);
		}
	}

	/** @return the number of atoms */
	public int getAtomCount() {
		return m_atoms.size();
	}

	/** @param i an index @return the ID of the i-th atom */
	public QEAtomPartID getCSAtomPartID(int i) {
		return m_atoms.get(i).m_id;
	}

	private AtomEntry entry(QEAtomPartID id) {
		for (AtomEntry e : m_atoms) {
			if (e.m_id.equals(id)) {
				return e;
			}
		}
		throw new IllegalArgumentException("Unknown " + id);
	}

	/** @param id an atom @return its element symbol */
	public String getAtomicSymbol(QEAtomPartID id) {
		return entry(id).m_symbol;
	}

	/** @param id an atom @return its x coordinate (angstrom) */
	public double getAtomXCoord(QEAtomPartID id) {
		return entry(id).m_xyz[0];
	}

	/** @param id an atom @return its y coordinate (angstrom) */
	public double getAtomYCoord(QEAtomPartID id) {
		return entry(id).m_xyz[1];
	}

	/** @param id an atom @return its z coordinate (angstrom) */
	public double getAtomZCoord(QEAtomPartID id) {
		return entry(id).m_xyz[2];
	}

	/**
	 * @param id an atom
	 * @param axis a coordinate
	 * @return true when the coordinate is kept fixed
	 */
	public boolean isAtomCoordLocked(QEAtomPartID id, Atoms.Coord axis) {
		return entry(id).m_locked[axis.ordinal()];
	}

	/**
	 * @param id an atom
	 * @param axis a coordinate
	 * @param locked true to keep the coordinate fixed (null: free)
	 */
	public void setAtomCoordLocked(QEAtomPartID id, Atoms.Coord axis, Boolean locked) {
		entry(id).m_locked[axis.ordinal()] = Boolean.TRUE.equals(locked);
	}

	/** @return the symbols of the species in the order asked */
	private List<String> species(Order order) {
		List<String> s = new ArrayList<>();
		for (AtomEntry e : m_atoms) {
			if (!s.contains(e.m_symbol)) {
				s.add(e.m_symbol);
			}
		}
		if (order == Order.ALPHABETICAL) {
			s.sort(null);
		}
		return s;
	}

	/** @return the number of atomic species */
	public int getAtomicSpeciesCount() {
		return species(Order.CSF).size();
	}

	/**
	 * @param order the order of the species
	 * @param i an index
	 * @return the symbol of the i-th species
	 */
	public String getAtomicSpecies(Order order, int i) {
		return species(order).get(i);
	}

	/**
	 * @param order the order of the species
	 * @param i an index
	 * @return the pseudopotential file of the i-th species, or null
	 */
	public String getAtomicPotential(Order order, int i) {
		return m_potentials.get(getAtomicSpecies(order, i));
	}

	/**
	 * @param order the order of the species
	 * @param i an index
	 * @param potential the pseudopotential file of the i-th species
	 */
	public void setAtomicPotential(Order order, int i, String potential) {
		m_potentials.put(getAtomicSpecies(order, i), potential == null || potential.isEmpty() ? null : potential);
	}

	/**
	 * Gives every species without a pseudopotential the first file available for its element.
	 * @param available per element symbol, the pseudopotential files (see
	 *        {@link #getPseudoPotentials(File)})
	 */
	public void assignPotential(Map<String, Vector<String>> available) {
		m_pseudopotentialsAvailable = available != null && !available.isEmpty();
		if (!m_pseudopotentialsAvailable) {
			return;
		}
		for (String symbol : species(Order.CSF)) {
			String current = m_potentials.get(symbol);
			Vector<String> files = available.get(symbol);
			if (files == null || files.isEmpty()) {
				continue;
			}
			if (current == null || !files.contains(current)) {
				m_potentials.put(symbol, files.get(0));
			}
		}
	}

	/**
	 * Takes the pseudopotentials of the species that another set of atomic data has.
	 * @param reference the other atomic data
	 */
	public void transferPotential(QEAtomicData reference) {
		for (String symbol : species(Order.CSF)) {
			String p = reference.m_potentials.get(symbol);
			if (p != null) {
				m_potentials.put(symbol, p);
			}
		}
		m_pseudopotentialsAvailable = reference.m_pseudopotentialsAvailable;
	}

	/** @return how far the species have pseudopotentials */
	public PotentialStatus getPotentialStatus() {
		if (!m_pseudopotentialsAvailable) {
			return PotentialStatus.MISSING_PSEUDOPOTENTIALS;
		}
		int assigned = 0;
		List<String> species = species(Order.CSF);
		for (String s : species) {
			if (m_potentials.get(s) != null) {
				assigned++;
			}
		}
		if (assigned == 0) {
			return species.isEmpty() ? PotentialStatus.ALL_ASSIGNED : PotentialStatus.NONE_ASSIGNED;
		}
		return assigned == species.size() ? PotentialStatus.ALL_ASSIGNED : PotentialStatus.SOME_ASSIGNED;
	}

	/**
	 * Lists the pseudopotential files (.UPF, .upf, .psp...) of a folder by element. The element is
	 * read from the start of the file name, up to the first '.', '_' or '-' (case ignored), e.g.
	 * "Si.pbe-n-rrkjus_psl.1.0.0.UPF" or "si_pbe_v1.uspp.F.UPF" for Si.
	 * @param folder the folder, or null for the folder of the preferences
	 * @return per element symbol, the file names in alphabetical order (empty when none)
	 */
	public static Map<String, Vector<String>> getPseudoPotentials(File folder) {
		if (folder == null) {
			String path = WELVITIXPreferences.getQEPseudoPotentialsPath();
			folder = path == null || path.isEmpty() ? null : new File(path);
		}
		Map<String, Vector<String>> result = new TreeMap<>();
		File[] files = folder == null ? null : folder.listFiles();
		if (files == null) {
			return result;
		}
		Arrays.sort(files);
		Map<String, TreeSet<String>> sorted = new TreeMap<>();
		for (File f : files) {
			String name = f.getName();
			String lower = name.toLowerCase(Locale.ROOT);
			if (!f.isFile() || !(lower.endsWith(".upf") || lower.endsWith(".psp") || lower.endsWith(".vdb") || lower.endsWith(".van")
					|| lower.endsWith(".rrkj3") || lower.endsWith(".ncpp"))) {
				continue;
			}
			String symbol = elementOf(name);
			if (symbol != null) {
				sorted.computeIfAbsent(symbol, k -> new TreeSet<>()).add(name);
			}
		}
		for (Map.Entry<String, TreeSet<String>> e : sorted.entrySet()) {
			result.put(e.getKey(), new Vector<>(e.getValue()));
		}
		logger.debug("{} elements with pseudopotentials in {}", result.size(), folder);
		return result;
	}

	/** @return the element symbol a pseudopotential file name starts with, or null */
	private static String elementOf(String fileName) {
		String head = fileName.split("[._\\-]", 2)[0];
		if (head.isEmpty() || head.length() > 2 || !head.chars().allMatch(Character::isLetter)) {
			return null;
		}
		String symbol = Character.toUpperCase(head.charAt(0)) + head.substring(1).toLowerCase(Locale.ROOT);
		int anum = PeriodicTable.getAtomicNumber(symbol);
		return anum > 0 && anum < PeriodicTable.KREMER_GREST_BEAD ? symbol : null;
	}

	/** @return a deep copy */
	@Override
	public Object clone() throws CloneNotSupportedException {
		QEAtomicData c = (QEAtomicData) super.clone();
		c.m_atoms = new ArrayList<>();
		for (AtomEntry e : m_atoms) {
			AtomEntry n = new AtomEntry(e.m_id, e.m_symbol, e.m_xyz);
			System.arraycopy(e.m_locked, 0, n.m_locked, 0, 3);
			c.m_atoms.add(n);
		}
		c.m_potentials = new LinkedHashMap<>(m_potentials);
		return c;
	}

	@Override
	public String toString() {
		return getAtomCount() + " atoms, species " + m_potentials;
	}
}

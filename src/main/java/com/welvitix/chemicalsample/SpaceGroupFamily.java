package com.welvitix.chemicalsample;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A space group (or, with a negative id, a plane group) of the crystal builder: its number,
 * Hermann-Mauguin symbol, crystal system, settings (descriptors) and symmetry operations.
 */
public class SpaceGroupFamily implements Comparable<SpaceGroupFamily> {

	private final int m_id;
	private final String m_name;
	private final String m_crystalSystem;
	private final List<String> m_descriptors;
	private final List<double[][]> m_operations;

	/**
	 * @param id the group number (negative for plane groups)
	 * @param name the Hermann-Mauguin symbol
	 * @param crystalSystem the crystal system
	 * @param descriptors the settings, may be empty
	 * @param operations the operations of the standard setting, each a 3x4 matrix (rotation and
	 *            translation), without the lattice centering
	 */
	SpaceGroupFamily(int id, String name, String crystalSystem, List<String> descriptors, List<double[][]> operations) {
		m_id = id;
		m_name = name;
		m_crystalSystem = crystalSystem;
		m_descriptors = Collections.unmodifiableList(new ArrayList<>(descriptors));
		m_operations = operations;
	}

	/** @return the group number (negative for plane groups) */
	public int getId() {
		return m_id;
	}

	/** @return the Hermann-Mauguin symbol */
	public String getName() {
		return m_name;
	}

	/** @return the name that identifies the group in the builder */
	public String getSpecificName() {
		return m_name;
	}

	/** @return the crystal system */
	public String getCrystalSystem() {
		return m_crystalSystem;
	}

	/** @return the settings of the group (descriptors), empty when it has one setting */
	public List<String> getDescriptors() {
		return m_descriptors;
	}

	/** @return true when symmetry operations are known beyond the lattice centering */
	public boolean hasOperations() {
		return !m_operations.isEmpty();
	}

	/** @return the operations of the standard setting, without centering */
	List<double[][]> getOperations() {
		return m_operations;
	}

	@Override
	public int compareTo(SpaceGroupFamily o) {
		return Integer.compare(m_id, o.m_id);
	}

	@Override
	public String toString() {
		return m_name;
	}
}

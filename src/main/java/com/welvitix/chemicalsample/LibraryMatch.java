package com.welvitix.chemicalsample;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The result of matching a potential library with a molecule (intramolecular) or a pair of
 * molecules (intermolecular): for each potential function ID, the matched substructures (atom
 * indices) and their parameters (null where no parameters were found), and the number of
 * substructures the library identified.
 */
public class LibraryMatch implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String m_libraryName;
	private final Map<Integer, Map<int[], double[]>> m_matches;
	private final LibraryMatchParams m_params;
	private final int m_identifiedSubstructuresCount;
	private final boolean m_intermolecular;

	/**
	 * @param libraryName the library name
	 * @param matches per function ID, the matched substructures and their parameters
	 * @param params how the library was applied
	 * @param identifiedSubstructuresCount the number of substructures the library identified
	 * @param intermolecular true for a match between molecules
	 */
	public LibraryMatch(String libraryName, Map<Integer, Map<int[], double[]>> matches, LibraryMatchParams params,
			int identifiedSubstructuresCount, boolean intermolecular) {
		m_libraryName = libraryName;
		m_matches = matches != null ? matches : new LinkedHashMap<Integer, Map<int[], double[]>>();
		m_params = params;
		m_identifiedSubstructuresCount = identifiedSubstructuresCount;
		m_intermolecular = intermolecular;
	}

	/** @return the library name */
	public String getLibraryName() {
		return m_libraryName;
	}

	/** @return per function ID, the matched substructures and their parameters (live) */
	public Map<Integer, Map<int[], double[]>> getMatches() {
		return m_matches;
	}

	/** @return how the library was applied */
	public LibraryMatchParams getParams() {
		return m_params;
	}

	/** @return the number of substructures the library identified */
	public int getIdentifiedSubstructuresCount() {
		return m_identifiedSubstructuresCount;
	}

	/** @return true for a match between molecules */
	public boolean isIntermolecular() {
		return m_intermolecular;
	}

	@Override
	public String toString() {
		return m_libraryName;
	}
}

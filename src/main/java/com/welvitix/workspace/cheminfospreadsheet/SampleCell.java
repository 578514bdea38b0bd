package com.welvitix.workspace.cheminfospreadsheet;

/**
 * One sample of a cheminformatics sheet: its name and its SMILES.
 */
public class SampleCell {

	private final String m_name;
	private final String m_smiles;

	/**
	 * @param name the sample name
	 * @param smiles the SMILES of the sample
	 */
	public SampleCell(String name, String smiles) {
		m_name = name;
		m_smiles = smiles;
	}

	/** @return the sample name */
	public String getName() {
		return m_name;
	}

	/** @return the SMILES of the sample */
	public String getSMILES() {
		return m_smiles;
	}

	@Override
	public String toString() {
		return m_name;
	}
}

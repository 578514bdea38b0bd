package com.welvitix.chemicalsample;

/**
 * An entry of the residue repository: a residue's codes, its type and the file that holds its
 * structure inside Repository.zip (under "Repository/").
 */
public class ResConfig {

	private final int m_resType;
	private final String m_threeLetterCode;
	private final char m_oneLetterCode;
	private final String m_repositoryFileName;
	private final Residue.ResidueType m_residueType;

	/**
	 * @param resType the residue type number used by the sequence editor
	 * @param threeLetterCode the 3-letter code
	 * @param oneLetterCode the 1-letter code
	 * @param repositoryFileName the entry name inside the repository folder of the zip
	 * @param residueType amino or nucleic acid
	 */
	public ResConfig(int resType, String threeLetterCode, char oneLetterCode, String repositoryFileName,
			Residue.ResidueType residueType) {
		m_resType = resType;
		m_threeLetterCode = threeLetterCode;
		m_oneLetterCode = oneLetterCode;
		m_repositoryFileName = repositoryFileName;
		m_residueType = residueType;
	}

	/** @return the residue type number */
	public int getResType() {
		return m_resType;
	}

	/** @return the 3-letter code */
	public String getThreeLetterCode() {
		return m_threeLetterCode;
	}

	/** @return the 1-letter code */
	public char getOneLetterCode() {
		return m_oneLetterCode;
	}

	/** @return the file name inside the repository folder */
	public String getRepositoryFileName() {
		return m_repositoryFileName;
	}

	/** @return amino or nucleic acid */
	public Residue.ResidueType getResidueType() {
		return m_residueType;
	}

	@Override
	public String toString() {
		return m_threeLetterCode;
	}
}

package com.welvitix.workspace.dialog.deepmd;

import java.io.File;

/**
 * One training or validation sample of a DeePMD training workbook: the sample file, its row in
 * the ASE database (null until the data has been collected) and its path relative to the
 * workbook folder (stored in the workbook file).
 */
public class DeePMDSample {

	private final File m_location;
	private final Integer m_aseDBRowID;
	private String m_relativePath;

	/**
	 * @param location the sample file
	 * @param aseDBRowID the row of the sample in the ASE database, or null when not known yet
	 */
	public DeePMDSample(File location, Integer aseDBRowID) {
		m_location = location;
		m_aseDBRowID = aseDBRowID;
	}

	/** @return the sample file */
	public File getLocation() {
		return m_location;
	}

	/** @return the row of the sample in the ASE database, or null */
	public Integer getAseDBRowID() {
		return m_aseDBRowID;
	}

	/** @return the path relative to the workbook folder */
	public String getRelativePath() {
		return m_relativePath;
	}

	/** @param relativePath the path relative to the workbook folder */
	public void setRelativePath(String relativePath) {
		m_relativePath = relativePath;
	}

	@Override
	public String toString() {
		return m_location == null ? "" : m_location.getPath();
	}
}

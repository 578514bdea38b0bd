package com.welvitix;

import java.io.File;

/**
 * ImportFileSpec describes one file to import into a project folder: the
 * source file and its type, and the type it is converted to. The imported
 * file is named after the source with the target type's suffix.
 */
public class ImportFileSpec {

	/**
	 * How files are imported.
	 */
	public enum ImportType {
		/** Each file is converted to a chemical sample (CSF). */
		IMPORT_WITH_CONVERSION_TO_CSF,
		/** Many files (an SDF, a folder) are converted to samples in a background job. */
		MASSIVE_IMPORT_WITH_CONVERSION_TO_CSF,
		/** A trajectory is converted to a simulation map. */
		CONVERT_TO_SIM_MAP,
		/** A CSV file of SMILES becomes one sample a row. */
		CSV_SMILES_TO_CSF,
		/** A CSV file of SMILES becomes a chemical spreadsheet. */
		CSV_SMILES_TO_CSS,
		/** A CSV file of SMILES becomes a cheminformatics spreadsheet. */
		CSV_SMILES_TO_CIS
	}

	private final File m_toBeImported;

	private final CACheFileType m_sourceFileType;

	private final CACheFileType m_targetFileType;

	private final NewProjectItems m_newItems = new NewProjectItems();

	/**
	 * @param toBeImported the source file
	 * @param sourceFileType its type (taken from its name when null)
	 * @param targetFileType the type it is converted to (CSF when null)
	 */
	public ImportFileSpec(File toBeImported, CACheFileType sourceFileType, CACheFileType targetFileType) {
		m_toBeImported = toBeImported;
		m_sourceFileType = sourceFileType != null ? sourceFileType : CACheFileType.forName(toBeImported.getName());
		m_targetFileType = targetFileType != null ? targetFileType : CACheFileType.CSF;
	}

	/** @return the source file */
	public File getToBeImported() {
		return m_toBeImported;
	}

	/** @return the type of the source file (may be null for an unknown type) */
	public CACheFileType getSourceFileType() {
		return m_sourceFileType;
	}

	/** @return the type the file is converted to */
	public CACheFileType getTargetFileType() {
		return m_targetFileType;
	}

	/** @return the files the import adds to the project besides the imported one */
	public NewProjectItems getNewItems() {
		return m_newItems;
	}

	/**
	 * Returns the imported file in a target folder: the source name with the
	 * target type's suffix ("mol.cif" gives "mol.csf").
	 * 
	 * @param targetFolder the folder
	 * @return the imported file
	 */
	public File getImported(File targetFolder) {
		String name = m_toBeImported.getName();
		String core;
		if (m_sourceFileType != null && m_sourceFileType.matches(name)) {
			core = m_sourceFileType.stripSuffix(name);
		} else {
			int dot = name.lastIndexOf('.');
			core = dot > 0 ? name.substring(0, dot) : name;
		}
		File folder = targetFolder != null ? targetFolder : m_toBeImported.getAbsoluteFile().getParentFile();
		return new File(folder, core + m_targetFileType.getDotSuffix());
	}
}

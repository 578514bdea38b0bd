package com.commonplatform.dataio;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import com.welvitix.chemicalsample.ChemicalSample;

/**
 * One record of an SD file as imported: its number in the file, the sample read from it, the CSF
 * file written, its data fields, and any error or structure warnings.
 */
public class SDFSlice {

	/** How the samples of an SD file are named. */
	public enum NameSampleBy {
		/** Sample_0001, Sample_0002 ... */
		GENERATED,
		/** The first line of the record. */
		MDL_MOL_NAME,
		/** The value of a data field. */
		PROPERTY
	}

	private final int m_sampleNumber;
	private final String m_recordText;
	private MDLReader.Location m_location = MDLReader.Location.RECORD;
	private ChemicalSample m_chemicalSample;
	private File m_csfFile;
	private Map<String, String> m_properties = new LinkedHashMap<String, String>();
	private String m_errorMessage;
	private String m_structureWarnings;
	private boolean m_2DStructure;
	private String m_molName = "";

	/**
	 * @param sampleNumber the 0-based number of the record in the file
	 * @param recordText the text of the record (up to "$$$$"), or null for the end of the file
	 */
	public SDFSlice(int sampleNumber, String recordText) {
		m_sampleNumber = sampleNumber;
		m_recordText = recordText;
		if (recordText == null) {
			m_location = MDLReader.Location.EOF;
		}
	}

	/** The 0-based number of the record in the file. */
	public int getSampleNumber() {
		return m_sampleNumber;
	}

	/** The record text. */
	public String getRecordText() {
		return m_recordText;
	}

	/** RECORD, EOF (no sample) or INVALID. */
	public MDLReader.Location getSDFLocation() {
		return m_location;
	}

	void setSDFLocation(MDLReader.Location location) {
		m_location = location;
	}

	/** The sample read, or null. */
	public ChemicalSample getChemicalSample() {
		return m_chemicalSample;
	}

	void setChemicalSample(ChemicalSample chemicalSample) {
		m_chemicalSample = chemicalSample;
	}

	/** The CSF file written, or null. */
	public File getCSFFile() {
		return m_csfFile;
	}

	void setCSFFile(File csfFile) {
		m_csfFile = csfFile;
	}

	/** The data fields of the record, in file order. */
	public Map<String, String> getProperties() {
		return m_properties;
	}

	void setProperties(Map<String, String> properties) {
		m_properties = properties;
	}

	/** The error of this record, or null. */
	public String getErrorMessage() {
		return m_errorMessage;
	}

	void setErrorMessage(String errorMessage) {
		m_errorMessage = errorMessage;
	}

	/** Warnings about the structure (empty structure, 2D structure kept), or null. */
	public String getStructureWarnings() {
		return m_structureWarnings;
	}

	void addStructureWarning(String warning) {
		m_structureWarnings = m_structureWarnings == null ? warning : m_structureWarnings + " " + warning;
	}

	/** True when the structure was read as 2D and kept so. */
	public boolean is2DStructure() {
		return m_2DStructure;
	}

	void set2DStructure(boolean is2D) {
		m_2DStructure = is2D;
	}

	/** The first line of the record. */
	public String getMolName() {
		return m_molName;
	}

	void setMolName(String molName) {
		m_molName = molName;
	}
}

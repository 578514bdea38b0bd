package com.commonplatform.dataio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.chemicalsample.ChemicalSample;

/**
 * Conversion of one SD record: the sample name, its data fields and, depending on the output
 * asked for, its SMILES or its sample.
 */
public class ImportMOLTask implements Runnable {

	private static final Logger logger = LogManager.getLogger(ImportMOLTask.class);

	/** How a record's sample is named. */
	public enum NameSampleBy {
		/** Sample_0001, Sample_0002 ... */
		GENERATED,
		/** The first line of the record. */
		MDL_MOL_NAME,
		/** The value of a data field. */
		PROPERTY
	}

	/** What a task produces. */
	public enum Output {
		/** The canonical SMILES (hydrogens implicit). */
		SMILES,
		/** The sample. */
		CHEMICAL_SAMPLE
	}

	private final String m_recordText;
	private final int m_number;
	private final Output m_output;
	private final NameSampleBy m_nameBy;
	private final String m_nameByString;
	private String m_sampleName;
	private String m_smiles;
	private ChemicalSample m_chemicalSample;
	private Map<String, String> m_properties = new LinkedHashMap<String, String>();
	private String m_errorMessage;
	private MDLReader.Location m_location;

	/**
	 * @param recordText the text of the record
	 * @param number the 0-based number of the record
	 * @param output what to produce
	 * @param nameBy how to name the sample
	 * @param nameByString the naming field for PROPERTY
	 */
	public ImportMOLTask(String recordText, int number, Output output, NameSampleBy nameBy, String nameByString) {
		m_recordText = recordText;
		m_number = number;
		m_output = output;
		m_nameBy = nameBy;
		m_nameByString = nameByString;
	}

	/** Converts the record. */
	@Override
	public void run() {
		ChemicalSample cs = new ChemicalSample();
		MDLReader.Record record = new MDLReader.Record();
		try {
			m_location = MDLReader.readRecord(cs, new BufferedReader(new StringReader(m_recordText)), record);
		} catch (IOException ioe) {
			m_location = MDLReader.Location.INVALID;
		}
		m_properties = record.properties;
		String name = null;
		if (m_nameBy == NameSampleBy.MDL_MOL_NAME) {
			name = record.name;
		} else if (m_nameBy == NameSampleBy.PROPERTY && m_nameByString != null) {
			name = record.properties.get(m_nameByString);
		}
		m_sampleName = name == null || name.trim().isEmpty() ? String.format("Sample_%04d", m_number + 1) : name.trim();
		if (m_location != MDLReader.Location.RECORD) {
			m_errorMessage = "Record " + (m_number + 1) + " is not a valid MDL molecule";
			return;
		}
		if (m_output == Output.SMILES) {
			try {
				m_smiles = RDKitToolkit.molToSMILES(MDLWriter.molBlock(cs, m_number + 1));
			} catch (RuntimeException re) {
				m_errorMessage = re.getMessage();
				logger.debug("No SMILES for record {}", m_number, re);
			}
			cs.destroy();
		} else {
			m_chemicalSample = cs;
		}
	}

	/** The number of the record. */
	public int getNumber() {
		return m_number;
	}

	/** The sample name. */
	public String getSampleName() {
		return m_sampleName;
	}

	/** The SMILES, or null when not produced. */
	public String getSMILES() {
		return m_smiles;
	}

	/** The sample (CHEMICAL_SAMPLE output), or null. */
	public ChemicalSample getChemicalSample() {
		return m_chemicalSample;
	}

	/** The data fields in file order. */
	public Map<String, String> getProperties() {
		return m_properties;
	}

	/** The error, or null. */
	public String getErrorMessage() {
		return m_errorMessage;
	}

	/** How the record was read. */
	public MDLReader.Location getLocation() {
		return m_location;
	}
}

package com.commonplatform.dataio;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ProgressMonitor;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.CACheFileType;
import com.welvitix.chemicalsample.ChemicalSample;

/**
 * Imports a CSV (or tab separated) file with a header line and a SMILES column. The column named
 * SMILES (any case; otherwise the first column) gives the structures, a column named Name, ID or
 * Title names the samples, and every other column is a data column. Subclasses receive the
 * columns, samples and values.
 */
public abstract class CSVSMILESImporter {

	private static final Logger logger = LogManager.getLogger(CSVSMILESImporter.class);

	/** What a row becomes. */
	public enum UseCase {
		/** A sanitized SMILES, hydrogens implicit, no sample file. */
		SANITIZED_SMILES_NO_H,
		/** A CSF sample in the sample folder, 3D with explicit hydrogens. */
		CHEMSAMP_3D_ADDED_H
	}

	private final Component m_parent;
	private final File m_sampleFolder;
	private final UseCase m_useCase;
	private boolean m_cancelled;

	/**
	 * @param parent the parent of the progress monitor
	 * @param useCase what a row becomes
	 */
	protected CSVSMILESImporter(Component parent, UseCase useCase) {
		this(parent, null, useCase);
	}

	/**
	 * @param parent the parent of the progress monitor
	 * @param sampleFolder the folder that receives the sample files (CHEMSAMP_3D_ADDED_H)
	 * @param useCase what a row becomes
	 */
	protected CSVSMILESImporter(Component parent, File sampleFolder, UseCase useCase) {
		m_parent = parent;
		m_sampleFolder = sampleFolder;
		m_useCase = useCase;
	}

	/** A data column was found. */
	public abstract void createDataColumn(String columnName, int dataColumnIndex);

	/**
	 * A sample was read.
	 *
	 * @param sampleName the name
	 * @param smiles the SMILES (sanitized for SANITIZED_SMILES_NO_H)
	 * @param sampleFile the sample file written, or null
	 * @return the row index of the sample
	 */
	public abstract int addSample(String sampleName, String smiles, File sampleFile);

	/** A value of a data column for a row returned by addSample. */
	public abstract void setValueAt(int rowIndex, int dataColumnIndex, Object value);

	/** A row whose SMILES could not be converted (fully). */
	public abstract void problematicSMILES(String sampleName, String smiles, RDKitToolkit.Status status, String errorMessage);

	/** True when the user cancelled the import. */
	public boolean isCancelled() {
		return m_cancelled;
	}

	/**
	 * Imports a CSV file.
	 *
	 * @throws IOException when the file cannot be read or written
	 */
	public void importCSV(File csvFile) throws IOException {
		m_cancelled = false;
		List<String> lines = Files.readAllLines(csvFile.toPath());
		String header = lines.isEmpty() ? "" : lines.get(0);
		char delimiter = header.chars().filter(c -> c == '\t').count() > header.chars().filter(c -> c == ',').count() ? '\t'
				: header.chars().filter(c -> c == ';').count() > header.chars().filter(c -> c == ',').count() ? ';' : ',';
		CSVFormat format = CSVFormat.DEFAULT.builder().setDelimiter(delimiter).setHeader().setSkipHeaderRecord(true)
				.setIgnoreEmptyLines(true).setTrim(true).build();
		ProgressMonitor monitor = m_parent == null ? null
				: new ProgressMonitor(m_parent, "Importing " + csvFile.getName(), "", 0, Math.max(1, lines.size() - 1));
		try (BufferedReader reader = new BufferedReader(new FileReader(csvFile)); CSVParser parser = format.parse(reader)) {
			List<String> names = parser.getHeaderNames();
			int smilesColumn = 0;
			int nameColumn = -1;
			for (int i = 0; i < names.size(); i++) {
				String n = names.get(i).trim().toLowerCase();
				if (n.equals("smiles")) {
					smilesColumn = i;
				} else if (nameColumn < 0 && (n.equals("name") || n.equals("id") || n.equals("title"))) {
					nameColumn = i;
				}
			}
			int[] dataIndex = new int[names.size()];
			int dataColumns = 0;
			for (int i = 0; i < names.size(); i++) {
				dataIndex[i] = -1;
				if (i != smilesColumn && i != nameColumn) {
					dataIndex[i] = dataColumns++;
					createDataColumn(names.get(i), dataIndex[i]);
				}
			}
			Set<String> usedNames = new HashSet<String>();
			int rowNumber = 0;
			for (CSVRecord row : parser) {
				rowNumber++;
				if (monitor != null) {
					monitor.setProgress(rowNumber);
					if (monitor.isCanceled()) {
						m_cancelled = true;
						break;
					}
				}
				if (smilesColumn >= row.size()) {
					continue;
				}
				String smiles = row.get(smilesColumn);
				String name = nameColumn >= 0 && nameColumn < row.size() && !row.get(nameColumn).isEmpty() ? row.get(nameColumn)
						: String.format("Sample_%04d", rowNumber);
				int rowIndex = importRow(name, smiles, usedNames);
				if (rowIndex < 0) {
					continue;
				}
				for (int i = 0; i < row.size() && i < dataIndex.length; i++) {
					if (dataIndex[i] >= 0) {
						setValueAt(rowIndex, dataIndex[i], value(row.get(i)));
					}
				}
			}
		} finally {
			if (monitor != null) {
				monitor.close();
			}
		}
	}

	private int importRow(String name, String smiles, Set<String> usedNames) throws IOException {
		RDKitToolkit.ThreeD threeD = m_useCase == UseCase.CHEMSAMP_3D_ADDED_H ? RDKitToolkit.ThreeD.FULL : RDKitToolkit.ThreeD.NO;
		RDKitToolkit.Result result = RDKitToolkit.smilesToMOL(smiles, threeD);
		if (result.getStatus() != RDKitToolkit.Status.OK) {
			problematicSMILES(name, smiles, result.getStatus(), result.getComment());
		}
		if (result.getMOL() == null) {
			return -1;
		}
		if (m_useCase == UseCase.SANITIZED_SMILES_NO_H) {
			return addSample(name, RDKitToolkit.molToSMILES(result.getMOL()), null);
		}
		String core = name.replaceAll("[\\\\/:*?\"<>|\\s]+", "_");
		String fileName = core;
		for (int n = 2; usedNames.contains(fileName.toLowerCase()) || new File(m_sampleFolder, fileName + CACheFileType.CSFsuffix).exists(); n++) {
			fileName = core + "_" + n;
		}
		usedNames.add(fileName.toLowerCase());
		File sampleFile = new File(m_sampleFolder, fileName + CACheFileType.CSFsuffix);
		ChemicalSample cs = RDKitToolkit.molToChemicalSample(result.getMOL());
		cs.setPath(sampleFile.getAbsolutePath(), CACheFileType.CSF);
		MoleculeIO.writeCSF(cs, sampleFile);
		cs.destroy();
		logger.debug("Sample {} written to {}", name, sampleFile);
		return addSample(name, smiles, sampleFile);
	}

	private static Object value(String text) {
		try {
			return Double.valueOf(text);
		} catch (NumberFormatException nfe) {
			return text;
		}
	}
}

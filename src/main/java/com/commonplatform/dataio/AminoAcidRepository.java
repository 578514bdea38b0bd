package com.commonplatform.dataio;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.welvitix.CACheException;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.chemicalsample.ChemicalSample;

/**
 * The amino acid residues offered by the sequence editor: the twenty standard residues (with
 * their one-letter keys) and the user's own residues, stored as samples in the Repository folder
 * of the user folder. The user list entries read "XXX&lt;tab&gt;K" (three-letter code and digit
 * key); the list is kept in Repository/repository.txt, parallel to the list of residue files.
 */
public final class AminoAcidRepository {

	private static final Logger logger = LogManager.getLogger(AminoAcidRepository.class);

	/** Name of the index of user residues. */
	public static final String INDEX_FILE = "repository.txt";

	private static final String[][] STANDARD = { { "ALA", "A" }, { "ARG", "R" }, { "ASN", "N" }, { "ASP", "D" }, { "CYS", "C" },
			{ "GLN", "Q" }, { "GLU", "E" }, { "GLY", "G" }, { "HIS", "H" }, { "ILE", "I" }, { "LEU", "L" }, { "LYS", "K" },
			{ "MET", "M" }, { "PHE", "F" }, { "PRO", "P" }, { "SER", "S" }, { "THR", "T" }, { "TRP", "W" }, { "TYR", "Y" },
			{ "VAL", "V" } };

	private static AminoAcidRepository s_instance;

	private final DefaultListModel<String> m_standardListModel = new DefaultListModel<String>();
	private final DefaultListModel<String> m_userListModel = new DefaultListModel<String>();
	private final List<File> m_userFiles = new ArrayList<File>();

	private AminoAcidRepository() {
		for (String[] residue : STANDARD) {
			m_standardListModel.addElement(residue[0] + "\t" + residue[1]);
		}
		load();
	}

	/** The repository. */
	public static synchronized AminoAcidRepository getInstance() {
		if (s_instance == null) {
			s_instance = new AminoAcidRepository();
		}
		return s_instance;
	}

	/** The user's Repository folder. */
	public static File getRepositoryFolder() {
		return new File(WELVITIXPreferences.getCACheUserPath(), "Repository");
	}

	private void load() {
		File index = new File(getRepositoryFolder(), INDEX_FILE);
		if (!index.exists()) {
			return;
		}
		try {
			for (String line : Files.readAllLines(index.toPath(), StandardCharsets.UTF_8)) {
				if (line.trim().length() < 3) {
					continue;
				}
				File file = new File(getRepositoryFolder(), line.substring(0, 3) + ".csf");
				if (file.exists()) {
					m_userListModel.addElement(line);
					m_userFiles.add(file);
				}
			}
		} catch (IOException ioe) {
			logger.error("Cannot read {}", index, ioe);
		}
	}

	/** Writes the index of user residues. */
	public void save() {
		File folder = getRepositoryFolder();
		folder.mkdirs();
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < m_userListModel.size(); i++) {
			lines.add(m_userListModel.get(i));
		}
		try {
			Files.write(new File(folder, INDEX_FILE).toPath(), lines, StandardCharsets.UTF_8);
		} catch (IOException ioe) {
			throw new CACheException("Cannot save the amino acid repository: " + ioe.getMessage(), ioe);
		}
	}

	/** The standard residues ("ALA&lt;tab&gt;A" ...). */
	public DefaultListModel<String> getStandardListModel() {
		return m_standardListModel;
	}

	/** The user residues ("XXX&lt;tab&gt;K" ...). */
	public DefaultListModel<String> getUserListModel() {
		return m_userListModel;
	}

	/** The files of the user residues, parallel to the user list. */
	public static List<File> getUserRepositoryFiles() {
		return getInstance().m_userFiles;
	}

	/**
	 * Removes a user residue's file from the list of files, after the caller (the repository
	 * dialog's Delete) has removed its entry from the user list and deleted the file.
	 */
	public static void remove(int index) {
		getInstance().m_userFiles.remove(index);
	}

	/** The three-letter codes of the standard then the user residues. */
	public static ComboBoxModel<String> getResidueListModel() {
		AminoAcidRepository repository = getInstance();
		DefaultComboBoxModel<String> model = new DefaultComboBoxModel<String>();
		for (int i = 0; i < repository.m_standardListModel.size(); i++) {
			model.addElement(repository.m_standardListModel.get(i).substring(0, 3));
		}
		for (int i = 0; i < repository.m_userListModel.size(); i++) {
			String code = repository.m_userListModel.get(i).substring(0, 3);
			if (model.getIndexOf(code) < 0) {
				model.addElement(code);
			}
		}
		return model;
	}

	/** The user residue bound to a key, or null. */
	public static ChemicalSample getUserResidueByShortCut(char key) {
		AminoAcidRepository repository = getInstance();
		for (int i = 0; i < repository.m_userListModel.size(); i++) {
			String entry = repository.m_userListModel.get(i);
			int tab = entry.indexOf('\t');
			if (tab >= 0 && tab + 1 < entry.length() && entry.charAt(tab + 1) == key) {
				return MoleculeIO.createChemicalSample(repository.m_userFiles.get(i).getPath());
			}
		}
		return null;
	}

	/** The user residue of a three-letter code, or null. */
	public static ChemicalSample getUserResidueBy3LetterCode(String code) {
		AminoAcidRepository repository = getInstance();
		for (int i = 0; i < repository.m_userListModel.size(); i++) {
			if (repository.m_userListModel.get(i).substring(0, 3).equalsIgnoreCase(code)) {
				return MoleculeIO.createChemicalSample(repository.m_userFiles.get(i).getPath());
			}
		}
		return null;
	}
}

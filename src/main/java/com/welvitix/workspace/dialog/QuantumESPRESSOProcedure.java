package com.welvitix.workspace.dialog;

import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.qeif.CreateQEInputUtil;
import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.plugin.ProcedureData;
import com.welvitix.Edition;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.KnownProcedures;
import com.welvitix.KnownProcedures.QECalcType;
import com.welvitix.NewProjectItem;
import com.welvitix.NewProjectItems;
import com.welvitix.Util;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.ProcedureParams;
import com.welvitix.treemodel.DefaultProjectTreeNode;
import com.welvitix.treemodel.ProjectTreeModel;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.DocumentException;

/**
 * Runs a Quantum ESPRESSO calculation (one calculation type, or several in a row such as SCF
 * then band structure). Setting up writes the pw.x / cp.x inputs of every step from the
 * sample's stored QE settings (or takes the existing ones unless asked to write them again),
 * copies them into the work folder with the pseudopotential files they name, and adds new
 * inputs to the project.
 */
public class QuantumESPRESSOProcedure extends CACheProcedure {

	private static final long serialVersionUID = 1L;

	private static final Logger log = LogManager.getLogger(QuantumESPRESSOProcedure.class);

	/** Pseudopotential folder for the next procedures (null: the preference). */
	private static String s_pseudoPotentialDirectory;

	/** True when existing inputs were (or are to be) written again. */
	private boolean forceRecreateInput;

	private File csFile;

	private List<File> inputFiles;

	/**
	 * A new experiment on the first input sample of the parameters.
	 * @param procedureParams inputs, procedure and server
	 * @param forceRecreate true to write the QE inputs again even when they exist
	 */
	public QuantumESPRESSOProcedure(ProcedureParams procedureParams, boolean forceRecreate) throws IOException,
			DocumentException {
		super(procedureParams, IComputeEngine.TransferrableFiles.CSF, forceRecreate);
	}

	/**
	 * An experiment whose work folder and QE input were prepared elsewhere.
	 * @param workDir the work folder
	 * @param input the QE input in it
	 * @param procedureParams inputs, procedure and server
	 */
	public QuantumESPRESSOProcedure(File workDir, File input, ProcedureParams procedureParams) throws IOException,
			DocumentException {
		super(workDir, input, procedureParams);
	}

	/**
	 * Sets the pseudopotential folder written into the inputs of the procedures made from now
	 * on.
	 * @param directory the folder (null: the preference)
	 */
	public static void setPseudoPotentialDirectory(String directory) {
		s_pseudoPotentialDirectory = directory;
	}

	/** @return the pseudopotential folder in use */
	static String getPseudoPotentialDirectory() {
		return s_pseudoPotentialDirectory != null ? s_pseudoPotentialDirectory
				: WELVITIXPreferences.getQEPseudoPotentialsPath();
	}

	@Override
	protected void preSetup(File tmpFolder, ProcedureData data, boolean forceRecreateInput) throws IOException {
		super.preSetup(tmpFolder, data, forceRecreateInput);
		this.forceRecreateInput = forceRecreateInput;

		String procID = m_procedureParams.getSelectedProcedure().getId();
		QECalcType[] calcTypes = KnownProcedures.MultiStepQE.getSteps(procID);
		if (calcTypes == null) {
			throw new IOException("Unknown Quantum ESPRESSO procedure " + procID);
		}
		String[] paths = m_procedureParams.getInputPaths();
		csFile = new File(paths[0]);
		List<ChemicalSample> samples = new ArrayList<>();
		for (String path : paths) {
			ChemicalSample cs = MoleculeIO.createChemicalSample(new File(path).getAbsolutePath());
			if (cs == null) {
				throw new IOException("Cannot read " + path);
			}
			samples.add(cs);
		}
		String pseudoDir = getPseudoPotentialDirectory();
		inputFiles = new ArrayList<>();
		for (QECalcType calcType : calcTypes) {
			inputFiles.addAll(CreateQEInputUtil.createInput(samples, calcType, pseudoDir, forceRecreateInput));
		}
		Set<String> potentials = new LinkedHashSet<>();
		for (File input : inputFiles) {
			FileUtils.copyFileToDirectory(input, tmpFolder);
			potentials.addAll(readPseudoPotentials(input));
		}
		// the pseudopotentials travel with the inputs (a remote server has not got the folder)
		if (pseudoDir != null) {
			for (String potential : potentials) {
				File file = new File(pseudoDir, potential);
				if (file.isFile()) {
					FileUtils.copyFileToDirectory(file, tmpFolder);
				} else {
					log.warn("pseudopotential " + file + " not found");
				}
			}
		}
		log.info("Quantum ESPRESSO inputs for " + csFile.getName() + ": " + inputFiles);
	}

	/**
	 * Reads the pseudopotential file names of the ATOMIC_SPECIES card (third word of each
	 * species line).
	 */
	static List<String> readPseudoPotentials(File input) throws IOException {
		List<String> result = new ArrayList<>();
		if (!input.isFile()) {
			return Collections.emptyList();
		}
		boolean inSpecies = false;
		for (String line : Files.readAllLines(input.toPath(), StandardCharsets.US_ASCII)) {
			String trimmed = line.trim();
			if (trimmed.toUpperCase().startsWith("ATOMIC_SPECIES")) {
				inSpecies = true;
				continue;
			}
			if (!inSpecies) {
				continue;
			}
			String[] words = trimmed.split("\\s+");
			if (words.length >= 3 && words[1].matches("[-+0-9.eEdD]+")) {
				result.add(words[2]);
			} else {
				break;
			}
		}
		return result;
	}

	@Override
	public void addNewItemsToProject() throws IOException {
		if (inputFiles == null || csFile == null) {
			return;
		}
		if (WELVITIXPreferences.getEdition() == Edition.JP) {
			File ioDir = Util.getIODir(csFile, false);
			if (ioDir.exists() && ioDir.isDirectory()) {
				ProjectExplorer.getInstance().addItemToProject(csFile.getPath(), ioDir, false);
			}
			return;
		}
		ProjectTreeModel tree = ProjectExplorer.getInstance().getProjectPaths();
		NewProjectItems newItems = new NewProjectItems();
		for (File inputFile : inputFiles) {
			DefaultProjectTreeNode fileNode = tree.getNode(inputFile);
			if (inputFile.exists() && fileNode == null) {
				newItems.add(new NewProjectItem(inputFile, null), true);
			}
		}
		if (newItems.size() > 0) {
			ProjectExplorer.getInstance().addItemsToProject(csFile.getPath(), newItems, false);
		}
	}

	/** @return true when the QE inputs were written again at setup */
	public boolean isForceReacreateInput() {
		return forceRecreateInput;
	}
}

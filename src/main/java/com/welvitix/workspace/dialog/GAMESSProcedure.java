/*
 * Prepares a GAMESS calculation before it runs. preSetup finds or builds the GAMESS input file for
 * the selected procedure, copies it into the temporary run folder and registers it with the
 * project explorer. For NEB, an existing main input plus trajectory file in the structure's I/O
 * directory becomes a restart input; otherwise a fresh input is generated from the input structure
 * (and, for NEB, a product structure). SURFACE or unknown calculation types get no input. preSetup
 * sets csFile and inputFile, which addNewItemsToProject reads, so preSetup must run first.
 */
package com.welvitix.workspace.dialog;

import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.gamess.CreateGAMESSInputUtil;
import com.commonplatform.dataio.gamess.GAMESSInput;
import com.commonplatform.dataio.gamess.GAMESSInputFileParser;
import com.commonplatform.dataio.gamess.GAMESSInputSection.KnownSections;
import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.plugin.ProcedureData;
import com.welvitix.CACheFileType;
import com.welvitix.Edition;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.KnownProcedures.GAMESSCalcType;
import com.welvitix.NewProjectItem;
import com.welvitix.NewProjectItems;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.ProcedureParams;
import com.welvitix.treemodel.DefaultProjectTreeNode;
import com.welvitix.treemodel.ProjectTreeModel;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.dom4j.DocumentException;

/**
 * Runs a GAMESS calculation
 * 
 */
public class GAMESSProcedure extends CACheProcedure {
	private static final long serialVersionUID = -9059037022564055308L;

	// True when previous GAMESS input file should be overwritten
	private boolean forceRecreateInput;
	/**
	 * Structure file from the first input path; addNewItemsToProject uses it to locate the I/O
	 * directory and as the parent path for new items.
	 */
	private File csFile;
	/**
	 * Input file found or created by preSetup; stays null when none was produced, and then nothing
	 * is copied or added to the project.
	 */
	private File inputFile;

	/**
	 * Constructor
	 * 
	 * @param procedureParams
	 * @param forceRecreate
	 *            true if a existing previous GAMESS input file should be
	 *            overwritten
	 * 
	 * @throws DocumentException
	 * @throws IOException
	 */
	public GAMESSProcedure(ProcedureParams procedureParams, boolean forceRecreate) throws IOException,
			DocumentException {
		super(procedureParams, IComputeEngine.TransferrableFiles.CSF, forceRecreate);
	}

	@Override
	protected void preSetup(File tmpFolder, ProcedureData data, boolean forceRecreateInput) throws IOException {
		super.preSetup(tmpFolder, data, forceRecreateInput);

		// Kept only for isForceReacreateInput; the parameter itself is also passed to createInput
		// below.
		this.forceRecreateInput = forceRecreateInput;

		// Locate existing input file or create a new one
		GAMESSCalcType calcType = GAMESSCalcType.forProcID(m_procedureParams.getSelectedProcedure().getId());
		// First parameter is input structure path (not file name)
		String csPath = m_procedureParams.getInputPaths()[0];
		// Get CS file
		csFile = new File(csPath);
		// Reset so a value from an earlier preSetup call is not reused when no input is found this
		// time.
		inputFile = null;

		if (calcType == GAMESSCalcType.NEB) {
			String inputName = calcType.getInputName(csFile.getName());
			File ioDir = Util.getIODir(csFile, false);
			// Find restart input
			File mainInputFile = new File(ioDir, inputName);
			String trajectoryName = Util.changeExtension(csFile.getName(), CACheFileType.GAMESS_TRJ);
			File trajectoryFile = new File(ioDir, trajectoryName);
			// A restart is built only when both the main input and the trajectory exist; otherwise
			// control falls through to generating a fresh input below.
			if (mainInputFile.exists() && trajectoryFile.exists()) {
				GAMESSInput mainInput = GAMESSInputFileParser.parse(mainInputFile);
				Map<KnownSections, List<String>> restartData = GAMESSInputFileParser
						.extractNEBRestart(trajectoryFile);
				List<String> nebSection = restartData.get(KnownSections.NEB);
				List<String> imagesxSection = restartData.get(KnownSections.IMAGESX);
				// A restart needs both the $NEB and $IMAGESX sections; if either is missing, setup
				// fails with an IOException instead of quietly generating a new input.
				if (nebSection == null || imagesxSection == null) {
					throw new IOException(String.format(
							"Trajectory file %s located but $NEB or $IMAGESX could not be extracted", trajectoryFile));
				}
				// Builds the restart from the parsed main input and the extracted sections,
				// targeting mainInputFile, which then serves as the run input and skips fresh
				// generation.
				CreateGAMESSInputUtil.createNEBRestart(mainInput, nebSection, imagesxSection, mainInputFile);
				inputFile = mainInputFile;
			}
		}

		if (inputFile == null && calcType != null && calcType != GAMESSCalcType.SURFACE) {
			// First parameter is input structure path
			ChemicalSample cs = MoleculeIO.createChemicalSample(csFile.getAbsolutePath());
			ChemicalSample productSample = null;
			if (calcType == GAMESSCalcType.NEB) {
				// NEB needs a second structure, read from the second input path as the product;
				// other types pass null.
				productSample = MoleculeIO.createChemicalSample(m_procedureParams.getInputPaths()[1]);
			}

			// Create input
			inputFile = CreateGAMESSInputUtil.createInput(cs, productSample, calcType,
					m_procedureParams.getSelectedProcedure(), forceRecreateInput);
		}

		// Same registration logic as addNewItemsToProject, except new items are attached under
		// csPath rather than csFile.getPath().
		if (inputFile != null) {
			// Copy new GAMESS input to temporary directory
			FileUtils.copyFileToDirectory(inputFile, tmpFolder);

			// JP edition adds the whole I/O directory to the project
			if (WELVITIXPreferences.getEdition() == Edition.JP) {
				File ioDir = Util.getIODir(csFile, false);
				if (ioDir.exists() && ioDir.isDirectory()) {
					ProjectExplorer.getInstance().addItemToProject(csFile.getPath(), ioDir, false);
				}
			} else {
				// Add file to tree
				ProjectTreeModel tree = ProjectExplorer.getInstance().getProjectPaths();
				NewProjectItems newItems = new NewProjectItems();
				DefaultProjectTreeNode fileNode = tree.getNode(inputFile);
				// Adds the file only if it exists and has no tree node yet, so repeated setup does
				// not create duplicate nodes.
				if (inputFile.exists() && fileNode == null) {
					newItems.add(new NewProjectItem(inputFile, null), true);
				}
				if (newItems.size() > 0) {
					ProjectExplorer.getInstance().addItemsToProject(csPath, newItems, false);
				}
			}
		}
	}

	@Override
	public void addNewItemsToProject() throws IOException {
		// Does nothing when preSetup produced no input file or has not run.
		if (inputFile != null) {
			// JP edition adds the whole I/O directory to the project
			if (WELVITIXPreferences.getEdition() == Edition.JP) {
				File ioDir = Util.getIODir(csFile, false);
				if (ioDir.exists() && ioDir.isDirectory()) {
					ProjectExplorer.getInstance().addItemToProject(csFile.getPath(), ioDir, false);
				}
			} else {
				// Add file to tree
				ProjectTreeModel tree = ProjectExplorer.getInstance().getProjectPaths();
				NewProjectItems newItems = new NewProjectItems();
				DefaultProjectTreeNode fileNode = tree.getNode(inputFile);
				if (inputFile.exists() && fileNode == null) {
					newItems.add(new NewProjectItem(inputFile, null), true);
				}
				if (newItems.size() > 0) {
					ProjectExplorer.getInstance().addItemsToProject(csFile.getPath(), newItems, false);
				}
			}
		}
	}

	public boolean isForceReacreateInput() {
		return forceRecreateInput;
	}

}

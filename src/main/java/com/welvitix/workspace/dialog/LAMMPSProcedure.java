/*
 * Prepares and cleans up a LAMMPS run for one chemical sample file. preSetup generates the LAMMPS
 * input files, copies the restart file named in the .lin file and any external potential files
 * into the run folder, and on a local Windows server can create a Docker container.
 * addNewItemsToProject adds the results to the project tree. postProcess stops and removes that
 * container. preSetup must run first, because it sets csFile, inputFiles and the stored container
 * that the other methods read.
 */
package com.welvitix.workspace.dialog;

import com.commonplatform.dataio.LAMMPSExternalPotentialsLibrary;
import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.lammps.CreateLAMMPSInputUtil;
import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.plugin.Procedure;
import com.commonplatform.plugin.ProcedureData;
import com.welvitix.CACheFileType;
import com.welvitix.DockerContainer;
import com.welvitix.Edition;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.KnownProcedures;
import com.welvitix.NewProjectItem;
import com.welvitix.NewProjectItems;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.LAMMPSPotential;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.ProcedureParams;
import com.welvitix.treemodel.DefaultProjectTreeNode;
import com.welvitix.treemodel.ProjectTreeModel;
import com.welvitix.util.CommandUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.dom4j.DocumentException;

public class LAMMPSProcedure extends CACheProcedure {
	private static final long serialVersionUID = -5733396444800479199L;
	private static final Logger log=LogManager.getLogger(LAMMPSProcedure.class);

	/**
	 * Set only in preSetup and stays false before it; read back through isForceReacreateInput.
	 */
	private boolean forceRecreateInput;
	private File csFile;
	/**
	 * Files created by CreateLAMMPSInputUtil in preSetup; the non-JP branch of
	 * addNewItemsToProject iterates this list, which is null until preSetup has run.
	 */
	private List<File> inputFiles;
	
	public LAMMPSProcedure(ProcedureParams procedureParams, boolean forceRecreate) throws IOException, DocumentException {
		super(procedureParams, IComputeEngine.TransferrableFiles.CSF, forceRecreate);
	}

	/**
	 * Use this procedure when creating an experiment, using procedure data
	 * to create input file that correspond with the procedure. Copy any
	 * restart file.
	 * @param tmpFolder
	 * @param data
	 * @throws IOException 
	 */
	@Override
	protected void preSetup(File tmpFolder, ProcedureData data, boolean forceRecreateInput) throws IOException {
		super.preSetup(tmpFolder, data, forceRecreateInput);
		
		this.forceRecreateInput=forceRecreateInput;
		
		// Maps the selected procedure id to a LAMMPS calculation type; a null result means the id
		// is not a LAMMPS procedure, and setup fails before any file is touched.
		KnownProcedures.LAMMPS calcType=KnownProcedures.LAMMPS.forProcID(m_procedureParams.getSelectedProcedure().getId());
		if (calcType==null) 
			throw new IOException("Unknown LAMMPS procedure");
		
		// Only the first input path is used; it is the chemical sample that the inputs, the .lin
		// file and the potential are all derived from.
		csFile=new File(m_procedureParams.getInputPaths()[0]);
		ChemicalSample cs =  MoleculeIO.createChemicalSample(csFile.getAbsolutePath());
		inputFiles=CreateLAMMPSInputUtil.createInputFiles(calcType,csFile, cs, forceRecreateInput);
		
		//copy any restart file
		File rstFile=null;
		// The restart file name comes from the .lin file tied to this calculation type and is
		// resolved in the sample's IO directory; with no name, rstFile stays null when passed to
		// copyToFolder.
		File linFile=Util.getAssociatedFile(csFile, calcType.getFullSuffix(CACheFileType.LAMMPS_LIN));
		String restartFileName=CreateLAMMPSInputUtil.getRestartFileNameFromLin(linFile);
		if (restartFileName!=null) {
			rstFile=new File(Util.getIODir(csFile, false), restartFileName);
		}
		CreateLAMMPSInputUtil.copyToFolder(calcType, csFile, rstFile, tmpFolder);
		
		//copy external potential files, if needed
		LAMMPSPotential potential = CreateLAMMPSInputUtil.getPotential(csFile);
		
		// Only external potentials need files; each is looked up by its toString name in the
		// library folder, and the first missing one aborts setup, leaving earlier copies in
		// tmpFolder.
		if (potential.getType() ==  LAMMPSPotential.Type.EXTERNAL) {
			for (LAMMPSPotential.External externalPotential : potential.getExternalPotentials()) {
				//copy potential
				File potentialFile = new File(LAMMPSExternalPotentialsLibrary.getExternalPotentialsFolder(), externalPotential.toString());
				if (potentialFile.exists())
					FileUtils.copyFileToDirectory(potentialFile, tmpFolder);
				else
					throw new IOException(String.format("External potential %s is required but not present",potentialFile.getAbsolutePath()));
			}
		}
		
		//create a docker container
		if (WELVITIXPreferences.isLAMMPSinDocker() 
				&& Util.isWindowsPlatform()
				&& Util.isLocalAddress(getProcedureParams().getServer())) {
			// Reached only when Docker is preferred, the platform is Windows and the server is
			// local; the container is named from a newly created procedure id.
			DockerContainer dockerContainer = new DockerContainer(Procedure.createProcedureID());
			String [] cmd = dockerContainer.getCreateContainerCommand(WELVITIXPreferences.getLAMMPSDockerImageName(), tmpFolder);
			CommandUtil util= new CommandUtil(null, cmd);
			util.execute(5000);
			
			// Creation counts as successful only when the command finished with exit code 0;
			// otherwise stderr lines, then stdout lines, are appended to the message and no
			// container is stored.
			if (util.getState() != CommandUtil.State.FINISHED || util.getExitValue() != 0) {
				String message = String.format("Failed to create a container for LAMMPS calculations with %s. Exit code %d, command state: %s", 
						WELVITIXPreferences.getLAMMPSDockerImageName(), util.getExitValue(), util.getState());
				for (String line : util.getStderr())
					message += "\n" + line;
				for (String line : util.getStdout())
					message += "\n" + line;
				throw new IOException(message);
			}
			log.info(String.format("Created a container for LAMMPS calculations: %s", dockerContainer.getContainerName()));
			// Stored so postProcess can later stop and remove this container.
			setDockerContainer(dockerContainer);
		}
	}
	
	@Override
	public void addNewItemsToProject() throws IOException {
		//JP edition adds the run folder; other editions add new input files not yet in the tree
		if (WELVITIXPreferences.getEdition()==Edition.JP) {
			// The run folder is added only when it exists as a directory; otherwise nothing is
			// added.
			File ioDir=Util.getIODir(csFile, false);
			if (ioDir.exists() && ioDir.isDirectory()) { //run folder exists
				ProjectExplorer.getInstance().addItemToProject(csFile.getPath(), ioDir, false);
			}
		}
		else {
			// Adds only input files that exist on disk and have no tree node yet, so repeated runs
			// do not duplicate entries; no call is made when none qualify.
			ProjectTreeModel tree=ProjectExplorer.getInstance().getProjectPaths();
			NewProjectItems newItems = new NewProjectItems();
			for (File inputFile : inputFiles) {
				DefaultProjectTreeNode fileNode = tree.getNode(inputFile);
				if (inputFile.exists() && fileNode==null) {
					newItems.add(new NewProjectItem(inputFile, null), true);
				}
			}
			if (newItems.size()>0) 
				ProjectExplorer.getInstance().addItemsToProject(csFile.getPath(), newItems, false);
		}
	}	
	
	@Override
	public void postProcess(PostProcessStage stage, boolean experimentFailed) {
		// Cleanup runs only at this stage, whether or not the experiment failed, and only if the
		// Docker preference is still on and preSetup stored a container.
		if (stage==PostProcessStage.SWING_CONNECTOR_WORKING_THREAD && WELVITIXPreferences.isLAMMPSinDocker()
				&& getDockerContainer()!=null) {
			DockerContainer dockerContainer=getDockerContainer();
			String [] cmd = dockerContainer.getStopContainerCommand();
			CommandUtil util= new CommandUtil(null, cmd);
			util.execute(20000);
			
			// Unlike creation, stopping is judged by state alone, not exit code; removal is tried
			// only after a finished stop, and failures are reported through fireNewOutput rather
			// than thrown.
			if (util.getState() != CommandUtil.State.FINISHED) {
				String message = String.format("Failed to stop the container used for LAMMPS calculations. Exit code %d, command state: %s", 
						util.getExitValue(), util.getState());
				fireNewOutput(message);
			}
			else {
				cmd = dockerContainer.getRemoveContainerCommand();
				util = new CommandUtil(null, cmd);
				util.execute();
				if (util.getState() != CommandUtil.State.FINISHED) {
					String message = String.format("Failed to remove the container used for LAMMPS calculations. Exit code %d, command state: %s", 
							util.getExitValue(), util.getState());
					fireNewOutput(message);
				}
				else {
					log.info(String.format("Removed a container that was used for LAMMPS calculations: %s", dockerContainer.getContainerName()));
				}
			}
		}
	}

	
	/**
	 * Returns the flag recorded by the most recent preSetup call, not the constructor's
	 * forceRecreate argument.
	 */
	public boolean isForceReacreateInput() {
		return forceRecreateInput;
	}
	
}

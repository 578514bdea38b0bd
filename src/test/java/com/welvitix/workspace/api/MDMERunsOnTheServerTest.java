package com.welvitix.workspace.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Random;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.WELVITIXMap;
import com.commonplatform.iplugin.IComputeEngine;
import com.welvitix.CACheFileType;
import com.welvitix.Protocol;
import com.welvitix.Util;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.BondType;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MapFrame;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.modelbuilders.ModelBuilder;
import com.welvitix.modelbuilders.cellbuilder.random.RandomBuilderWizard;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.IndexElement;
import com.welvitix.procedure.ManagedProcedure;
import com.welvitix.procedure.ManagedProcedures;
import com.welvitix.procedure.ProcedureParams;
import com.welvitix.queue.ssh.LocalSSHServer;
import com.welvitix.queue.ssh.WELVITIXOverSSHCalculationManager;
import com.welvitix.workspace.AnalysisHistResultDocument;
import com.welvitix.workspace.EstimationResultsMsgFileReader;
import com.welvitix.workspace.StartedWorkspace;
import com.welvitix.workspace.api.CalculationsAPI.SSHConnection;
import com.welvitix.workspace.dialog.MDRestartProcedure;
import com.welvitix.workspace.md.analysis.Method;
import com.welvitix.workspace.md.analysis.VoroFunc;
import com.welvitix.workspace.md.analysis.VoroFuncSettings;

/**
 * MD-ME experiments of a script folder run past the licence on the calculation server (the server
 * stand-in in the home of a local SSH server; locally every MD-ME run stops at the engine
 * licence): the files the program reads back after an estimate, a relaxation and a restart.
 */
public class MDMERunsOnTheServerTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@BeforeClass
	public static void application() throws Exception {
		StartedWorkspace.get();
	}

	/** A cell of six waters at 0.5 g/cm3 with ORGANIC potentials and MD-ME conditions, saved as cell.csf. */
	private File cell() throws Exception {
		ChemicalSample water = new ChemicalSample();
		water.setName("water");
		Atoms atoms = water.getAtomsTable();
		PartRef o = atoms.addAtom(8, new double[] { 0, 0, 0 }, null, 0, null);
		water.connectAtoms(o, atoms.addAtom(1, new double[] { 0.96, 0, 0 }, null, 0, null), BondType.Single);
		water.connectAtoms(o, atoms.addAtom(1, new double[] { -0.24, 0.93, 0 }, null, 0, null), BondType.Single);
		ChemicalSample cell = RandomBuilderWizard.packCell(Arrays.asList(water), Arrays.asList(6),
				ModelBuilder.boxForDensity(6 * ModelBuilder.getMass(water), 0.5, 1, 1, 90, 90, 90), 1.7, 5000,
				new Random(1), RandomBuilderWizard.RANDOM_ORIENTATION, "cell", null, null);
		CreateExperimentAPI.assignMDMEPotential(cell, "ORGANIC", "ORGANIC");
		CreateExperimentAPI.setupMDMEConditions(cell, "NTV", 1000, 1.0, 100, 100);
		File file = new File(m_temp.newFolder("script"), "cell.csf");
		cell.setPath(file.getAbsolutePath(), CACheFileType.CSF);
		MoleculeIO.save(cell);
		return file;
	}

	/** Stores an experiment of the procedure on the sample, as the scripts make them. */
	private static void experiment(File sample, String procedure) throws Exception {
		CreateExperimentAPI.createGeneralExperiment(CreateExperimentAPI.setupWorkdir(sample.getPath()), sample.getPath(), procedure);
	}

	/** Submits the waiting experiments as CalculationsAPI.submitRemotely does past its licence check and downloads them. */
	private static void run(SSHConnection connection, File folder) throws Exception {
		ManagedProcedures managed = new ManagedProcedures(folder);
		for (ManagedProcedure manProc : managed.getManagedProceduresSnapshot()) {
			if (manProc.getProcedure().getState().isCalculationReady()) {
				manProc.getProcedure().getProcedureParams().setServer(connection.getServer());
				new WELVITIXOverSSHCalculationManager(connection.getURI(), connection.getSessionManager()).submitJob(manProc.getProcedure());
				managed.serializeProcedures();
			}
		}
		for (int i = 0; i < 120 && !CalculationsAPI.download(connection, folder.getPath(), false); i++) {
			Thread.sleep(500);
		}
	}

	/** The estimate's results are read from its message file: the cut-off is half the cell's width. */
	@Test(timeout = 180000)
	public void estimateResultsAreReadFromTheMessageFile() throws Exception {
		afterRun("MDME_Estimate", (connection, sample) -> {
			EstimationResultsMsgFileReader reader = new EstimationResultsMsgFileReader(new File(Util.getIODir(sample, false), "MD-ME.msg"));
			double width = MoleculeIO.createChemicalSample(sample.getPath()).getMDBoxPart().getBox().getA();
			assertEquals(Math.floor(width / 2 * 100) / 100, reader.getEstimatedCutoffDistance(), 1e-9);
			assertTrue(reader.getEstimatedTimeStep() > 0 && reader.getEstimatedFourierSpaceCutoff() > 0);
		});
	}

	/** After a relaxation, CalculationsAPI reads whether it completed from its message file. */
	@Test(timeout = 180000)
	public void relaxationStatusIsReadFromTheMessageFile() throws Exception {
		afterRun("MDME_Relaxation", (connection, sample) -> {
			PrintStream out = System.out;
			ByteArrayOutputStream printed = new ByteArrayOutputStream();
			System.setOut(new PrintStream(printed, true, "UTF-8"));
			try {
				CalculationsAPI.checkMDMERelaxationStatus(sample.getParent());
			} finally {
				System.setOut(out);
			}
			assertTrue("no relaxation read: " + printed, printed.toString("UTF-8").matches("(?s).*cell\\.csf is (fully relaxed|not relaxed).*"));
		});
	}

	/** A test's steps on the server after a run of the cell. */
	private interface AfterRun {
		void run(SSHConnection connection, File sample) throws Exception;
	}

	/** Runs an experiment of the procedure on the cell on the server, then the test's steps there. */
	private void afterRun(String procedure, AfterRun steps) throws Exception {
		File sample = cell();
		experiment(sample, procedure);
		try (LocalSSHServer server = new LocalSSHServer(m_temp.newFolder("home"));
				SSHConnection connection = SSHConnection.connect(Protocol.SSH, server.getHost(), LocalSSHServer.LOGIN, LocalSSHServer.PASSWORD)) {
			run(connection, sample.getParentFile());
			steps.run(connection, sample);
		}
	}

	/** A restart after a general MD run goes on from the last frame of its map. */
	@Test(timeout = 180000)
	public void restartGoesOnFromTheLastFrame() throws Exception {
		afterRun("MDME_GeneralMD", (connection, sample) -> {
			WELVITIXMap first = new WELVITIXMap(Util.getPreviousMap(sample));
			CreateExperimentAPI.storeExperiment(new MDRestartProcedure(new ProcedureParams(new String[] { sample.getPath() },
					new IndexElement("Restart"), "localhost")));
			run(connection, sample.getParentFile());
			WELVITIXMap restart = new WELVITIXMap(Util.getPreviousMap(sample));
			assertTrue(!first.getSourceFile().equals(restart.getSourceFile()));
			// coordinates and velocities (after the six energies and cell values)
			MapFrame last = first.getFrame(first.getNumberOfFrames() - 1);
			for (int i = 6; i < last.size(); i++) {
				assertEquals("value " + i, last.valueAt(i), restart.getFrame(0).valueAt(i), 0);
			}
		});
	}

	/** Voronoi by Submit (its code, with the server set) returns the .vor that Execute writes with the same settings. */
	@Test(timeout = 180000)
	public void voronoiSubmitReturnsTheResultOfExecute() throws Exception {
		afterRun("MDME_GeneralMD", (connection, sample) -> {
			File map = Util.getPreviousMap(sample);
			VoroFuncSettings settings = new VoroFuncSettings(2, 8, 3, 4.0, 0.05, 30, 12);
			// the procedure and VOR.set of SubmitButton.submitProcedure, stored for the server
			CACheProcedure procedure = new CACheProcedure(new ProcedureParams(new String[] { map.getAbsolutePath() },
					new IndexElement("MDAnalysisUserDefined"), "localhost"), IComputeEngine.TransferrableFiles.EXTERNAL_MD_MAP);
			File set = new File(procedure.getWorkDir(), Method.VOR.name() + ".set");
			new VoroFunc(new WELVITIXMap(map), settings).writeSettings(set);
			procedure.getStep(0).addFile(set.getName(), IComputeEngine.TransferrableFiles.SETTINGS);
			CreateExperimentAPI.storeExperiment(procedure);
			run(connection, map.getParentFile());
			File submitted = new File(map.getParentFile(), "cell.io/Voronoimap.vor");
			assertTrue("no " + submitted, submitted.isFile());
			VoroFunc executed = new VoroFunc(new WELVITIXMap(map), settings);
			executed.calc(null);
			assertEquals(3, executed.getPolyhedronResults().size());
			assertEquals(FileUtils.readFileToString(executed.getResultFile(), "UTF-8"), FileUtils.readFileToString(submitted, "UTF-8"));
			// the submitted .vor opened as the Project Explorer opens it: its first step's (frame 2) histogram is Execute's
			AnalysisHistResultDocument opened = new AnalysisHistResultDocument();
			opened.open(null, submitted.getPath(), CACheFileType.VOR, null);
			int[] faces = executed.getPolyhedronResults().get(2);
			for (int i = 0; i < faces.length; i++) {
				assertEquals("polyhedra of " + (i + 4) + " faces", faces[i], opened.buildVoronoiResult(false, 1).getResult().get(i).y, 0);
			}
		});
	}
}

package com.welvitix.workspace.dialog.deepmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.dataio.MoleculeIO;
import com.commonplatform.dataio.deepmd.DeePMDTrainingConfig;
import com.commonplatform.iplugin.IComputeEngine;
import com.commonplatform.plugin.PluginManager;
import com.welvitix.KnownProcedures;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.install.KnownEngines;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.procedure.IndexElement;
import com.welvitix.procedure.ProcedureLibrary;
import com.welvitix.procedure.ProcedureParams;
import com.welvitix.workspace.StartedWorkspace;
import com.welvitix.workspace.dialog.QuantumESPRESSOProcedure;

/**
 * Through the DeePMD plug-in folder of the install (its Python scripts run on the ASE of
 * /usr/bin/python3): the NaCl cell is perturbed into training and validation samples stored in
 * the ASE database; they are labelled by the QE SCF experiment run by the QE engine's command (the
 * QE and DeePMD engines are licence-gated), whose pw.x outputs are stored, found consistent, converted into raw and npy training
 * data, and the training task built from them is trained by the DeePMD engine's command. The
 * structural selection of a later round keeps the requested number for DFT and discards the rest.
 */
public class DeePMDTrainingDataTest {

	private static final File PLUGIN = new File("install/Plugins/DeePMD").getAbsoluteFile();

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	private String m_python;

	/** method name and arguments of each listener call, in order */
	private final BlockingQueue<Object[]> m_calls = new ArrayBlockingQueue<Object[]>(100);

	private final DeePMDWorkerListener m_listener = (DeePMDWorkerListener) Proxy.newProxyInstance(
			getClass().getClassLoader(), new Class<?>[] { DeePMDWorkerListener.class }, (p, m, a) -> {
				if (!m.getName().endsWith("Output")) {
					List<Object> call = new ArrayList<Object>(Collections.singletonList(m.getName()));
					call.addAll(Arrays.asList(a));
					m_calls.add(call.toArray());
				}
				return null;
			});

	@Before
	public void setUp() {
		m_python = WELVITIXPreferences.getDeePMDPythonPath();
		WELVITIXPreferences.setDeePMDPythonPath("/usr/bin/python3");
	}

	@After
	public void tearDown() {
		WELVITIXPreferences.setDeePMDPythonPath(m_python);
	}

	private Object[] next(String expected) throws InterruptedException {
		Object[] call = m_calls.poll(120, TimeUnit.SECONDS);
		assertTrue("no " + expected, call != null);
		assertEquals(Arrays.toString(call), expected, call[0]);
		return call;
	}

	/** Perturbs the NaCl cell into samples of the workbook, as the dialog's Generate does. */
	private void generate(DeePMDTrainingWorkbook workbook, int training, int validation) throws Exception {
		ChemicalSample cell = MoleculeIO.createChemicalSample(new File("install/StartupProject/NaCl cell.csf").getAbsolutePath());
		workbook.getWorkdir().mkdirs();
		new GenerateInputWorker(null, m_listener, cell, training, validation, Arrays.asList(0.1, 0.2),
				workbook.getWorkdir(), PLUGIN).execute();
		Object[] call = next("samplesCreated");
		for (Object sample : (List<?>) call[1]) {
			workbook.addTrainingSample((DeePMDSample) sample);
		}
		for (Object sample : (List<?>) call[2]) {
			workbook.addValidationSample((DeePMDSample) sample);
		}
		workbook.save();
	}

	/**
	 * Labels a sample through the QE SCF experiment, as the training workbook creates it: the QE engine's command
	 * runs in its work folder (as the procedure manager starts it past the engine licence) and its outputs are
	 * brought back.
	 */
	private static void label(File csf) throws Exception {
		IndexElement scf = ProcedureLibrary.getCopy(0, true).getIndexElement(KnownProcedures.QECalcType.SCF.getProcID());
		CACheProcedure proc = new QuantumESPRESSOProcedure(new ProcedureParams(new String[] { csf.getAbsolutePath() }, scf, null), true);
		IComputeEngine engine = PluginManager.getInstance().getEngine(KnownEngines.QUANTUM_ESPRESSO);
		List<String> command = engine.getCommand(proc.getWorkDir(),
				proc.getStep(0).getFile(IComputeEngine.TransferrableFiles.SETTINGS), proc.getMainInputFileName(), 1);
		assertEquals(0, new ProcessBuilder(command).directory(proc.getWorkDir()).start().waitFor());
		String core = csf.getName().replace(".csf", "");
		proc.transferResults(false, Collections.singletonMap(new File(proc.getWorkDir(), core + ".scf.out"),
				IComputeEngine.TransferrableFiles.OUTPUT), new File(csf.getParentFile(), core).getPath(), proc.getResultTransfer());
	}

	@Test(timeout = 300000)
	public void samplesLabelledConvertedAndTrained() throws Exception {
		StartedWorkspace.get();
		DeePMDTrainingWorkbook workbook = new DeePMDTrainingWorkbook(new File(m_temp.getRoot(), "nacl.dpd"));
		generate(workbook, 3, 1);
		Map<Integer, DeePMDSample> samples = workbook.getSamples(true);
		assertEquals(4, samples.size());
		for (DeePMDSample sample : samples.values()) {
			label(sample.getLocation());
		}
		new DataStoreWorker(m_listener, PLUGIN, workbook.getWorkdir(), workbook.getDataFile()).execute();
		assertEquals(Integer.valueOf(0), next("storeDFTFinished")[1]);
		assertEquals(Collections.nCopies(4, ASEDB.Status.CALCULATED),
				new ArrayList<ASEDB.Status>(ASEDB.queryAll(PLUGIN, workbook.getWorkdir(), ASEDB.ASEDB_FILE_NAME).values()));
		new DataVerificationWorker(m_listener, PLUGIN, workbook.getWorkdir(), workbook.getDataFile()).execute();
		assertEquals("consistent", Integer.valueOf(0), next("dataVerificationFinished")[1]);

		List<File> training = new ArrayList<File>();
		workbook.getTrainingSamples(false).forEachRemaining(s -> training.add(s.getLocation()));
		List<File> validation = new ArrayList<File>();
		workbook.getValidationSamples(false).forEachRemaining(s -> validation.add(s.getLocation()));
		for (DataConversionWorker.Conversion conversion : DataConversionWorker.Conversion.values()) {
			new DataConversionWorker(m_listener, conversion, PLUGIN, workbook.getTrainingDirectory(), training,
					workbook.getValidationDirectory(), validation).execute();
			Object[] finished = next("conversionFinished");
			assertEquals(Integer.valueOf(0), finished[1]);
			if (conversion == DataConversionWorker.Conversion.QE_RAW) {
				assertEquals(Arrays.asList("Na", "Cl"), finished[2]);
			}
		}
		assertTrue(new File(workbook.getTrainingDirectory(), "set.000/force.npy").isFile());

		DeePMDTrainingConfig config = DeePMDTrainingConfig.create(DeePMDTrainingConfig.loadText(new File[] { PLUGIN }));
		config.setTypeMap(Arrays.asList("Na", "Cl"));
		new CreateTrainingTaskWorker(null, m_listener, "localhost", 1, workbook, config.toString()).execute();
		CACheProcedure proc = (CACheProcedure) next("trainingTaskCreated")[1];
		// the DeePMD engine's command in the experiment folder, as the procedure manager starts it past the engine licence
		IComputeEngine engine = PluginManager.getInstance().getEngine(KnownEngines.DEEPMD);
		List<String> command = engine.getCommand(proc.getWorkDir(),
				proc.getStep(0).getFile(IComputeEngine.TransferrableFiles.SETTINGS), proc.getMainInputFileName(), 1);
		Process run = new ProcessBuilder(command).directory(proc.getWorkDir()).redirectErrorStream(true).start();
		String output = new String(run.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(output, 0, run.waitFor());
		assertTrue(output, output.contains("3 training and 1 validation frames"));
		String model = new String(Files.readAllBytes(new File(proc.getWorkDir(), "frozen_model.pb").toPath()), StandardCharsets.UTF_8);
		assertTrue(model, model.contains("\"Na\"") && model.contains("\"Cl\""));
	}

	@Test(timeout = 300000)
	public void selectionKeepsTheRequestedNumberForDFT() throws Exception {
		DeePMDTrainingWorkbook workbook = new DeePMDTrainingWorkbook(new File(m_temp.getRoot(), "nacl.dpd"));
		generate(workbook, 3, 1);
		File workdir = workbook.getWorkdir();
		new DataSelectionWorker(m_listener, PLUGIN, workdir, 2).execute();
		assertEquals(Integer.valueOf(0), next("dataSelectionFinished")[1]);
		assertTrue(new File(workdir, DeePMDTrainingWorkbook.BEFORE_IMAGE_NAME).isFile());
		assertTrue(new File(workdir, DeePMDTrainingWorkbook.AFTER_IMAGE_NAME).isFile());
		Map<Integer, ASEDB.Status> status = ASEDB.queryAll(PLUGIN, workdir, ASEDB.TMP_ASE_DB);
		assertEquals(2, Collections.frequency(status.values(), ASEDB.Status.SELECTED_FOR_CALCULATION));
		assertEquals(2, Collections.frequency(status.values(), ASEDB.Status.DISCARDED));
	}

	@Test
	public void aSampleWithoutRowIDIsLoadedBack() throws Exception {
		DeePMDTrainingWorkbook workbook = new DeePMDTrainingWorkbook(new File(m_temp.getRoot(), "nacl.dpd"));
		workbook.addTrainingSample(new DeePMDSample(new File(workbook.getWorkdir(), "training_1.csf"), null));
		workbook.save();
		assertEquals(null, DeePMDTrainingWorkbook.load(workbook.getDataFile()).getTrainingSamples(false).next().getAseDBRowID());
	}
}

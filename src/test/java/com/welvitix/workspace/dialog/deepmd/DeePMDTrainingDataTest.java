package com.welvitix.workspace.dialog.deepmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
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
import com.welvitix.Util;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.chemicalsample.Atoms;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.install.KnownEngines;
import com.welvitix.procedure.CACheProcedure;
import com.welvitix.workspace.StartedWorkspace;

/**
 * Job 37 through the DeePMD plug-in folder of the install (its Python scripts run on the ASE of
 * /usr/bin/python3): the NaCl cell is perturbed into training and validation samples stored in
 * the ASE database; their SCF outputs (written here in pw.x form, as the QE step leaves them:
 * the QE and DeePMD engines are licence-gated) are stored, found consistent, converted into raw and npy training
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

	/** Writes the SCF output of a sample in pw.x form (alat units, Ry), its energy and forces from its geometry. */
	private static void writeScfOutput(File csf) throws Exception {
		Atoms atoms = MoleculeIO.createChemicalSample(csf.getAbsolutePath()).getAtomsTable();
		double alat = 5.64 / 0.52917721;
		StringBuilder positions = new StringBuilder();
		StringBuilder forces = new StringBuilder();
		double energy = -200.0;
		for (int i = 0; i < atoms.size(); i++) {
			double[] xyz = atoms.getAtomXYZ(i);
			String symbol = atoms.getAtomicNumber(i) == 11 ? "Na" : "Cl";
			positions.append(String.format(Locale.US, "  %5d  %-3s tau(%4d) = ( %11.7f %11.7f %11.7f )%n", i + 1, symbol, i + 1,
					xyz[0] / 5.64, xyz[1] / 5.64, xyz[2] / 5.64));
			forces.append(String.format(Locale.US, "     atom %4d type  %d   force = %14.8f %14.8f %14.8f%n", i + 1,
					symbol.equals("Na") ? 1 : 2, -0.01 * xyz[0], -0.01 * xyz[1], -0.01 * xyz[2]));
			energy -= 0.001 * (xyz[0] + xyz[1] + xyz[2]);
		}
		String text = "     Program PWSCF v.7.2 starts\n     bravais-lattice index     =            0\n"
				+ String.format(Locale.US, "     lattice parameter (alat)  = %12.4f  a.u.%n     celldm(1)= %11.6f  celldm(2)=   0.000000%n", alat, alat)
				+ "     number of atoms/cell      = " + atoms.size() + "\n     number of atomic types    =            2\n"
				+ "     crystal axes: (cart. coord. in units of alat)\n"
				+ "               a(1) = (   1.000000   0.000000   0.000000 )\n"
				+ "               a(2) = (   0.000000   1.000000   0.000000 )\n"
				+ "               a(3) = (   0.000000   0.000000   1.000000 )\n\n"
				+ "     number of k points=     1\n                       cart. coord. in units 2pi/alat\n"
				+ "        k(    1) = (   0.0000000   0.0000000   0.0000000), wk =   2.0000000\n\n"
				+ "     site n.     atom                  positions (alat units)\n" + positions
				+ "\n     End of self-consistent calculation\n\n"
				+ "          k = 0.0000 0.0000 0.0000 (  1000 PWs)   bands (ev):\n\n    -5.0000  -1.0000\n\n"
				+ String.format(Locale.US, "!    total energy              = %17.8f Ry%n%n", energy)
				+ "     Forces acting on atoms (cartesian axes, Ry/au):\n\n" + forces + "\n     JOB DONE.\n";
		Files.write(Util.getIODir(csf, true).toPath().resolve(csf.getName().replace(".csf", ".scf.out")), text.getBytes(StandardCharsets.US_ASCII));
	}

	@Test(timeout = 300000)
	public void samplesLabelledConvertedAndTrained() throws Exception {
		StartedWorkspace.get();
		DeePMDTrainingWorkbook workbook = new DeePMDTrainingWorkbook(new File(m_temp.getRoot(), "nacl.dpd"));
		generate(workbook, 3, 1);
		Map<Integer, DeePMDSample> samples = workbook.getSamples(true);
		assertEquals(4, samples.size());
		for (DeePMDSample sample : samples.values()) {
			writeScfOutput(sample.getLocation());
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
}

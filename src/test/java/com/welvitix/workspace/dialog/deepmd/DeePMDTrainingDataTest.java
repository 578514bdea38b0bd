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
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.welvitix.WELVITIXPreferences;

/**
 * Job 37 through the DeePMD plug-in folder of the install (its Python scripts run on the ASE of
 * /usr/bin/python3): the NaCl cell is perturbed into training and validation samples stored in
 * the ASE database and read back; the structural selection keeps the requested number for DFT
 * and discards the rest; the DFT results are stored and converted into the npy training data.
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

	@Test(timeout = 300000)
	public void samplesGeneratedStoredAndSelected() throws Exception {
		File workdir = m_temp.newFolder("work");
		com.welvitix.chemicalsample.ChemicalSample cell = com.commonplatform.dataio.MoleculeIO
				.createChemicalSample(new File("install/StartupProject/NaCl cell.csf").getAbsolutePath());
		new GenerateInputWorker(null, m_listener, cell, 3, 1, Arrays.asList(0.1, 0.2), workdir, PLUGIN).execute();
		Object[] call = next("samplesCreated");
		@SuppressWarnings("unchecked")
		List<DeePMDSample> training = (List<DeePMDSample>) call[1];
		@SuppressWarnings("unchecked")
		List<DeePMDSample> validation = (List<DeePMDSample>) call[2];
		assertEquals(3, training.size());
		assertEquals(1, validation.size());
		DeePMDSample v = validation.get(0);
		assertEquals(new File(workdir, "validation_" + v.getAseDBRowID() + ".csf"), v.getLocation());
		String roundTrip = new String(Files.readAllBytes(new File(workdir, "_roundtrip_" + v.getLocation().getName()).toPath()),
				StandardCharsets.UTF_8);
		assertEquals(8, roundTrip.split("\tNa\t|\tCl\t").length - 1);
		Map<Integer, ASEDB.Status> status = ASEDB.queryAll(PLUGIN, workdir, ASEDB.ASEDB_FILE_NAME);
		assertEquals(4, status.size());
		assertEquals(Collections.singleton(ASEDB.Status.SELECTED_FOR_CALCULATION), status.values().stream().collect(java.util.stream.Collectors.toSet()));

		new DataSelectionWorker(m_listener, PLUGIN, workdir, 2).execute();
		assertEquals(Integer.valueOf(0), next("dataSelectionFinished")[1]);
		assertTrue(new File(workdir, DeePMDTrainingWorkbook.BEFORE_IMAGE_NAME).isFile());
		assertTrue(new File(workdir, DeePMDTrainingWorkbook.AFTER_IMAGE_NAME).isFile());
		status = ASEDB.queryAll(PLUGIN, workdir, ASEDB.TMP_ASE_DB);
		assertEquals(2, Collections.frequency(status.values(), ASEDB.Status.SELECTED_FOR_CALCULATION));
		assertEquals(2, Collections.frequency(status.values(), ASEDB.Status.DISCARDED));
	}
}

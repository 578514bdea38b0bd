package com.welvitix.workspace.dialog.deepmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.welvitix.WELVITIXPreferences;

/**
 * The DeePMD training workbook's conversion step. DataConversionWorker stages each
 * sample's QE SCF output into the training and validation folders and runs the plug-in's
 * conversion script in each (the DeePMD Python host is outside: a shell stands in for the
 * interpreter and the script), streams its output and reads the atom type list it reports.
 */
public class DeePMDConversionTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	private String m_python;

	@Before
	public void setUp() {
		m_python = WELVITIXPreferences.getDeePMDPythonPath();
		WELVITIXPreferences.setDeePMDPythonPath("sh");
	}

	@After
	public void tearDown() {
		WELVITIXPreferences.setDeePMDPythonPath(m_python);
	}

	private File sample(File dir, String name) throws Exception {
		File csf = new File(dir, name + ".csf");
		Files.write(csf.toPath(), new byte[0]);
		File io = new File(dir, name + ".io");
		io.mkdir();
		Files.write(new File(io, name + ".scf.out").toPath(), ("! total energy = -1.0 Ry " + name + "\n").getBytes());
		return csf;
	}

	@Test
	public void qeOutputsConvertedInBothFolders() throws Exception {
		File plugin = m_temp.newFolder("plugin");
		Files.write(new File(plugin, "run_ase.py").toPath(),
				("ls *.scf.out | wc -l | tr -d ' ' | sed 's/^/outputs /'\n"
						+ "echo \"Atom type mapping: {'O': 0, 'H': 1}\"\n").getBytes());
		File samples = m_temp.newFolder("samples");
		File training = m_temp.newFolder("training");
		File validation = m_temp.newFolder("validation");
		List<File> trainingSamples = Arrays.asList(sample(samples, "t1"), sample(samples, "t2"));
		List<File> validationSamples = Arrays.asList(sample(samples, "v1"));

		final List<String> output = new CopyOnWriteArrayList<String>();
		final Object[] finished = new Object[2];
		final CountDownLatch latch = new CountDownLatch(1);
		DeePMDWorkerListener listener = (DeePMDWorkerListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { DeePMDWorkerListener.class }, (p, m, a) -> {
					if (m.getName().equals("scriptOutput")) {
						@SuppressWarnings("unchecked")
						List<String> lines = (List<String>) a[0];
						output.addAll(lines);
					} else if (m.getName().equals("conversionFinished")) {
						finished[0] = a[0];
						finished[1] = a[1];
						latch.countDown();
					} else if (m.getName().equals("conversionFailed")) {
						finished[0] = a[0];
						latch.countDown();
					}
					return null;
				});
		DataConversionWorker worker = new DataConversionWorker(listener, DataConversionWorker.Conversion.QE_RAW,
				plugin, training, trainingSamples, validation, validationSamples);
		worker.execute();
		assertTrue("conversion did not end", latch.await(20, TimeUnit.SECONDS));
		assertEquals(Integer.valueOf(0), finished[0]);
		assertEquals(Arrays.asList("O", "H"), finished[1]);
		assertTrue(new File(training, "t2.scf.out").isFile());
		assertTrue(new File(validation, "v1.scf.out").isFile());
		// published lines reach the listener on the event thread, possibly after done()
		for (int i = 0; i < 40 && !output.contains("outputs 1"); i++) {
			Thread.sleep(50);
		}
		assertTrue(output.toString(), output.contains("outputs 2") && output.contains("outputs 1"));
	}

	@Test
	public void aMissingQEOutputIsReported() throws Exception {
		File csf = new File(m_temp.newFolder("samples"), "t1.csf");
		Files.write(csf.toPath(), new byte[0]);
		final CountDownLatch failed = new CountDownLatch(1);
		DeePMDWorkerListener listener = (DeePMDWorkerListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { DeePMDWorkerListener.class }, (p, m, a) -> {
					if (m.getName().equals("conversionFailed")) {
						failed.countDown();
					}
					return null;
				});
		new DataConversionWorker(listener, DataConversionWorker.Conversion.QE_RAW, m_temp.newFolder("plugin"),
				m_temp.newFolder("training"), Arrays.asList(csf), m_temp.newFolder("validation"), Arrays.<File>asList())
				.execute();
		assertTrue("no conversionFailed", failed.await(20, TimeUnit.SECONDS));
	}
}

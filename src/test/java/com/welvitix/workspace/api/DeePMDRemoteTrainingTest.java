package com.welvitix.workspace.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.dataio.deepmd.DeePMDTrainingConfig;
import com.commonplatform.plugin.ProcedureState;
import com.jcraft.jsch.JSchException;
import com.welvitix.Protocol;
import com.welvitix.procedure.ManagedProcedure;
import com.welvitix.procedure.ManagedProcedures;
import com.welvitix.queue.ssh.LocalSSHServer;
import com.welvitix.queue.ssh.WELVITIXOverSSHCalculationManager;
import com.welvitix.workspace.StartedWorkspace;
import com.welvitix.workspace.api.CalculationsAPI.SSHConnection;
import com.welvitix.workspace.dialog.deepmd.CreateTrainingTaskWorker;
import com.welvitix.workspace.dialog.deepmd.DeePMDTrainingWorkbook;
import com.welvitix.workspace.dialog.deepmd.DeePMDWorkerListener;

/**
 * DeePMDAPI.main past its licence: the training task of a script folder is submitted over SSH to the
 * calculation server (stubs/server/welvitix in the home of a local SSH server, pointed at by DEEPMD_HOST) and
 * polled with CalculationsAPI.download, whose DeePMDTrainingMonitor prints the training's output until the model
 * comes back.
 */
public class DeePMDRemoteTrainingTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	/**
	 * The training task of a script folder, built by the dialog's worker and stored as create_training_task does
	 * (from the plug-in's configuration, without a type map, as DeePMDAPI.main builds it), with the given training
	 * steps and the loss shown every so many steps.
	 */
	private File trainingTask(String folder, int steps, int display) throws Exception {
		StartedWorkspace.get();
		File workdir = m_temp.newFolder(folder);
		DeePMDTrainingWorkbook workbook = DeePMDAPI.get_workbook(workdir.getPath(), true);
		// two NaCl frames, of the npy training data the conversion writes
		for (File data : new File[] { workbook.getTrainingDirectory(), workbook.getValidationDirectory() }) {
			Process p = new ProcessBuilder("/usr/bin/python3", "-c", "import numpy as np, os\n"
					+ "os.makedirs('set.000')\nopen('type.raw', 'w').write('0\\n1\\n')\n"
					+ "np.save('set.000/coord.npy', np.array([[0, 0, 0, 2.8, 0, 0], [0, 0, 0, 2.9, 0, 0]]))\n"
					+ "np.save('set.000/box.npy', np.tile(np.eye(3).reshape(9) * 10, (2, 1)))\n"
					+ "np.save('set.000/energy.npy', np.array([-5.1, -5.0]))\n"
					+ "np.save('set.000/force.npy', np.array([[0.1, 0, 0, -0.1, 0, 0], [-0.1, 0, 0, 0.1, 0, 0]]))\n")
					.directory(data).inheritIO().start();
			assertEquals(0, p.waitFor());
		}
		String text = DeePMDTrainingConfig.loadText(new File[] { new File("install/Plugins/DeePMD") });
		DeePMDTrainingConfig config = DeePMDTrainingConfig.create(text.replace("\"numb_steps\": 1000",
				"\"numb_steps\": " + steps).replace("\"disp_freq\": 100", "\"disp_freq\": " + display));
		DeePMDWorkerListener ignored = (DeePMDWorkerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { DeePMDWorkerListener.class }, (p, m, a) -> null);
		CreateTrainingTaskWorker worker = new CreateTrainingTaskWorker(null, ignored, "localhost", 4, workbook,
				config.toString());
		worker.execute();
		CreateExperimentAPI.storeExperiment(worker.get());
		return workdir;
	}

	/** Submits the stored experiments as CalculationsAPI.submitRemotely does past its feature check. */
	private static void submit(SSHConnection connection, File workdir) throws Exception {
		ManagedProcedures managedProcedures = new ManagedProcedures(workdir);
		for (ManagedProcedure manProc : managedProcedures.getManagedProceduresSnapshot()) {
			manProc.getProcedure().getProcedureParams().setServer(connection.getServer());
			new WELVITIXOverSSHCalculationManager(connection.getURI(), connection.getSessionManager())
					.submitJob(manProc.getProcedure());
			managedProcedures.serializeProcedures();
		}
	}

	/** Polls as DeePMDAPI.main does until the download reports the end; returns what the monitor printed. */
	private static String poll(SSHConnection connection, File workdir) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			for (int i = 0; i < 200; i++) {
				if (CalculationsAPI.download(connection, workdir.getPath(), false, new DeePMDAPI.DeePMDTrainingMonitor())) {
					return printed.toString("UTF-8");
				}
				Thread.sleep(500);
			}
		} finally {
			System.setOut(out);
		}
		throw new AssertionError("no end of the training: " + printed.toString("UTF-8"));
	}

	private static ProcedureState state(File workdir) {
		return new ManagedProcedures(workdir).get(0).getProcedure().getState();
	}

	@Test(timeout = 300000)
	public void trainsOnTheServerAndStreamsItsOutput() throws Exception {
		File workdir = trainingTask("work", 1000, 100);
		try (LocalSSHServer server = new LocalSSHServer(m_temp.newFolder("home"))) {
			System.setProperty("DEEPMD_HOST", server.getHost());
			try {
				SSHConnection.connect(Protocol.SSH, System.getProperty("DEEPMD_HOST"), "sampleuser", "wrong password");
				fail("a wrong password is refused");
			} catch (JSchException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("Auth fail"));
			}
			try (SSHConnection connection = SSHConnection.connect(Protocol.SSH, System.getProperty("DEEPMD_HOST"),
					"sampleuser", "xxxxxxxx")) {
				submit(connection, workdir);
				String printed = poll(connection, workdir);
				assertTrue(printed, printed.contains("batch       0 training: rmse_e")
						&& printed.contains("batch    1000 training: rmse_e") && printed.contains("saved frozen_model.pb"));
			}
		} finally {
			System.clearProperty("DEEPMD_HOST");
		}
		assertEquals(ProcedureState.FINISHED, state(workdir));
		File model = new File(workdir, "workflow.io/frozen_model.pb");
		assertTrue(FileUtils.readFileToString(model, StandardCharsets.UTF_8).contains("\"type_1\""));
		assertTrue(new File(workdir, "workflow.io/lcurve.out").isFile());
	}

	@Test(timeout = 300000)
	public void aFailedTrainingShowsWhyAndAStoppedOneIsCancelled() throws Exception {
		File failing = trainingTask("failing", 1000, 100);
		File endless = trainingTask("endless", 100000000, 100000000);
		// the experiment lost its training data: the training stops with an error
		FileUtils.deleteDirectory(new File(new ManagedProcedures(failing).get(0).getProcedure().getWorkDir(), "training/set.000"));
		try (LocalSSHServer server = new LocalSSHServer(m_temp.newFolder("home"));
				SSHConnection connection = SSHConnection.connect(Protocol.SSH, server.getHost(), "sampleuser", "xxxxxxxx")) {
			submit(connection, failing);
			String printed = poll(connection, failing);
			assertTrue(printed, printed.contains("no training data in ['/WELVITIX/training']"));
			assertEquals(ProcedureState.FAILED, state(failing));

			submit(connection, endless);
			assertFalse(CalculationsAPI.download(connection, endless.getPath(), false));
			CalculationsAPI.send_stop_remotely(connection, endless.getPath());
			poll(connection, endless);
			assertEquals(ProcedureState.CANCELLED, state(endless));
		}
	}
}

package com.welvitix.workspace.window3d.actions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welvitix.install.License;
import com.welvitix.install.WELVITIXLicense;
import com.welvitix.workspace.StartedWorkspace;
import com.welvitix.workspace.api.gui.PythonCallback;
import com.welvitix.workspace.api.gui.PythonScript;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jep.JepException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Behind the PYTHON licence check (demo mode stops File &gt; Run script at its notice): the
 * script the menu item would run goes through PythonScript on its own thread; it opens a sample
 * of the startup project through WorkspaceAPI, moves an atom and saves it; a script with an error
 * reports it to the callback, which shows it as the program's error message.
 */
public class RunPythonScriptTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	/** @return {error, done} as the callback received them */
	private Object[] run(String name, String text) throws Exception {
		File script = m_temp.newFile(name);
		Files.write(script.toPath(), text.getBytes(StandardCharsets.UTF_8));
		final Object[] result = new Object[2];
		final CountDownLatch latch = new CountDownLatch(1);
		Thread thread = new Thread(new PythonScript(script, new PythonCallback() {
			@Override
			public void error(Throwable e) {
				result[0] = e;
				latch.countDown();
			}

			@Override
			public void done(Object value) {
				result[1] = Boolean.TRUE;
				latch.countDown();
			}
		}), script.getName() + " Python script");
		thread.start();
		assertTrue("the script reports back", latch.await(120, TimeUnit.SECONDS));
		return result;
	}

	@Test(timeout = 300000)
	public void scriptOpensChangesAndSavesASample() throws Exception {
		assertTrue(WELVITIXLicense.isDemoMode());
		assertFalse("demo mode has no Python scripting", WELVITIXLicense.isFeatureLicensed(License.Feature.PYTHON));
		StartedWorkspace.get();

		File csf = new File(m_temp.getRoot(), "ethanol.csf");
		Files.copy(new File("install/StartupProject/ethanol.csf").toPath(), csf.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Object[] result = run("move.py", "from java.io import File\n"
				+ "from com.welvitix.workspace.api.gui import WorkspaceAPI\n"
				+ "ws = WorkspaceAPI.getInstance()\n"
				+ "f = File(r'" + csf.getAbsolutePath() + "')\n"
				+ "window = WorkspaceAPI.openDocument(ws, f)\n"
				+ "atoms = WorkspaceAPI.getChemicalSample(window).getAtomsTable()\n"
				+ "atoms.moveAtom(atoms.getPartRef(0), 0.5, 0.0, 0.0)\n"
				+ "assert WorkspaceAPI.save(window)\n");
		assertNull("no error: " + result[0], result[0]);
		assertTrue(result[1] != null);
		String saved = new String(Files.readAllBytes(csf.toPath()), StandardCharsets.UTF_8);
		assertTrue(saved, saved.contains("\t6\tC\t0.5 0 0\t"));

		result = run("broken.py", "x = 1\nprint(undefined_name)\n");
		assertTrue("an error, not done", result[1] == null && result[0] instanceof JepException);
		String message = ((Throwable) result[0]).getMessage();
		assertTrue(message, message.contains("NameError") && message.contains("broken.py\", line 2"));
	}
}

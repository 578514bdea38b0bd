package com.welvitix.workspace.window3d.actions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.welvitix.ResourceManager;
import com.welvitix.install.License;
import com.welvitix.install.WELVITIXLicense;
import com.welvitix.workspace.api.gui.PythonCallback;
import com.welvitix.workspace.api.gui.PythonScript;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 9, the side before Jep: in demo mode the PYTHON feature is not licensed, so File &gt; Run
 * script stops at its notice; a script run where the Jep native library is missing reports an
 * UnsatisfiedLinkError naming jep (the branch of W3DFileRunScriptAction.error that shows
 * PYTHON_NO_JEP), and with Jep present the script runs and reports done.
 */
public class RunPythonScriptTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	@Test
	public void scriptRunReportsMissingJepOrDone() throws Exception {
		assertTrue(WELVITIXLicense.isDemoMode());
		assertFalse("demo mode has no Python scripting", WELVITIXLicense.isFeatureLicensed(License.Feature.PYTHON));

		File out = new File(m_temp.getRoot(), "out.txt");
		File script = m_temp.newFile("write.py");
		Files.write(script.toPath(), ("open(r'" + out.getAbsolutePath() + "', 'w').write('ran')\n").getBytes());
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
		assertTrue("the script reports back", latch.await(60, TimeUnit.SECONDS));

		if (result[1] != null) {
			assertTrue("the script ran", out.isFile());
			return;
		}
		Throwable e = (Throwable) result[0];
		assertNotNull(e);
		assertTrue("missing Jep shows as a link error: " + e, e instanceof UnsatisfiedLinkError);
		assertTrue(e.getMessage(), e.getMessage().indexOf("jep") > 0);
		assertTrue(ResourceManager.getMessage("PYTHON_NO_JEP", e.getMessage()).contains(e.getMessage()));
	}
}

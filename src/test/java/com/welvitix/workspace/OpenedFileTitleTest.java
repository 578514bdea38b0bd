package com.welvitix.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.Explorers.ui.ProjectExplorer;

/**
 * A sample opened from a file records that file as its input file, and its window is
 * titled with the file's path (Workspace.showWindow).
 */
public class OpenedFileTitleTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test(timeout = 120000)
	public void openedSampleWindowIsTitledWithItsFile() throws Exception {
		final Workspace ws = StartedWorkspace.get();
		final File project = m_folder.newFolder("Titles");
		final File sample = new File(project, "ethanol.csf");
		Files.copy(new File("install/StartupProject/ethanol.csf").toPath(), sample.toPath(), StandardCopyOption.REPLACE_EXISTING);
		SwingUtilities.invokeAndWait(() -> {
			ProjectExplorer.getInstance().displayProject(project);
			try {
				ws.openChemicalSampleInThread(sample.getAbsolutePath());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		final ChemicalSampleChildWindow[] found = new ChemicalSampleChildWindow[1];
		for (int i = 0; i < 50 && found[0] == null; i++) {
			SwingUtilities.invokeAndWait(() -> {
				for (MDIChildWindow w : ws.getMainFrame().getAllChildWindows()) {
					if (w instanceof ChemicalSampleChildWindow && w.isVisible()
							&& sample.getAbsolutePath().equals(((ChemicalSampleChildWindow) w).getChemicalSample().getInputFilePath())) {
						found[0] = (ChemicalSampleChildWindow) w;
					}
				}
			});
			Thread.sleep(100);
		}
		final ChemicalSampleChildWindow window = found[0];
		assertNotNull("a window on a sample read from " + sample, window);
		assertEquals(sample.getAbsolutePath(), window.getTitle());
		SwingUtilities.invokeAndWait(() -> {
			window.getDocument().setModified(false);
			window.close();
		});
	}
}

package com.welvitix.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.Assume;
import org.junit.Test;

import com.commonplatform.dataio.Project.Project;
import com.commonplatform.framework.mdi.DocumentTemplate;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.Explorers.ui.ProjectExplorerEvent;
import com.welvitix.install.WELVITIXLicense;
import com.welvitix.treemodel.DefaultProjectTreeNode;
import com.welvitix.workspace.chemicalspreadsheet.ADMETTemplate;
import com.welvitix.workspace.chemicalspreadsheet.MDTemplate;
import com.welvitix.workspace.chemicalspreadsheet.ProjectLeaderWindowTemplate;
import com.welvitix.workspace.chemicalspreadsheet.QSARTemplate;
import com.welvitix.workspace.cheminfospreadsheet.ChemInformaticsTemplate;
import com.welvitix.workspace.conformation3d.Conformation3DWindowTemplate;
import com.welvitix.workspace.conformationanalysis.ConformationAnalysisWindowTemplate;
import com.welvitix.workspace.dialog.LicenseDataDialog;
import com.welvitix.workspace.dialog.StartupDialog;
import com.welvitix.workspace.map3d.Map3DWindowTemplate;
import com.welvitix.workspace.sequence.SequenceTemplate;
import com.welvitix.workspace.spectra.SpectraTemplateIR;
import com.welvitix.workspace.spectra.SpectraTemplateNMR;
import com.welvitix.workspace.spectra.SpectraTemplatePhonon;
import com.welvitix.workspace.spectra.SpectraTemplateRaman;
import com.welvitix.workspace.spectra.SpectraTemplateUV;
import com.welvitix.workspace.workbook.WorkbookTemplate;

/**
 * The start of the program as its users start it: {@link Workspace#main(String[])} with the
 * install folder of the repository, answered like a user answers the start dialogs ("Run demo" in
 * the licence dialog, OK on the demo-mode message, Open on the startup project). Then the main
 * frame is shown, every document template is registered, demo mode is set, and a sample of the
 * startup project opened from the Project Explorer shows in a 3D window. It needs a display (run
 * under Xvfb in CI); without one it is skipped.
 */
public class WorkspaceStartTest {

	private static final long START_TIMEOUT_MS = 180000;

	static {
		// keep the user's own settings (a stored licence, recent projects) out of the test when
		// the preferences are not in use yet in this JVM
		if (System.getProperty("java.util.prefs.userRoot") == null) {
			try {
				System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("wsprefs").toString());
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Answers given to the start dialogs. */
	private static final List<String> s_answered = new ArrayList<String>();

	/** The user folder of the started program, null until it started. */
	private static File s_user;

	/**
	 * Starts the program once for the tests of this class, answering the start dialogs.
	 */
	private static synchronized void start() throws Exception {
		Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		if (s_user != null) {
			return;
		}
		File install = new File("install").getAbsoluteFile();
		assertTrue("install folder of the repository", new File(install, "StartupProject").isDirectory());
		File user = Files.createTempDirectory("wsuser").toFile();
		System.setProperty("CACHE_PATH", install.getPath());
		System.setProperty("CACHE_USER_PATH", user.getPath());
		// no MPICH installation notice
		System.setProperty("WELVITIX_TESTING", "true");

		final Throwable[] failure = new Throwable[1];
		Thread starter = new Thread(() -> {
			try {
				Workspace.main(new String[] { "NO_SPLASH" });
			} catch (Throwable t) {
				failure[0] = t;
			}
		}, "Workspace.main");
		starter.setDaemon(true);
		starter.start();

		long deadline = System.currentTimeMillis() + START_TIMEOUT_MS;
		while (starter.isAlive() && System.currentTimeMillis() < deadline) {
			String unexpected = answerDialogs(s_answered);
			if (unexpected != null) {
				fail("Unexpected dialog during the start: " + unexpected);
			}
			Thread.sleep(200);
		}
		assertTrue("the start did not end; answered " + s_answered, !starter.isAlive());
		assertNull("Workspace.main threw " + failure[0], failure[0]);
		s_user = user;
	}

	@Test(timeout = 300000)
	public void startsInDemoModeWithItsWindowAndTemplates() throws Exception {
		start();
		assertTrue("the licence dialog was answered with Run demo: " + s_answered, s_answered.contains("Run demo"));

		final Workspace workspace = Workspace.getInstance();
		assertNotNull(workspace);
		assertNotNull(workspace.getMainFrame());
		assertTrue(workspace.getMainFrame().isShowing());
		assertTrue(WELVITIXLicense.isDemoMode());

		DocumentTemplate[] templates = { new Conformation3DWindowTemplate(), new Workspace3DWindowTemplate(),
				new ConformationAnalysisWindowTemplate(), new WorkbookTemplate(), new SequenceTemplate(),
				new SpectraTemplateIR(), new SpectraTemplateRaman(), new SpectraTemplatePhonon(), new SpectraTemplateUV(),
				new SpectraTemplateNMR(), new ProcedureStatusWindowTemplate(), new Map3DWindowTemplate(),
				new ProjectLeaderWindowTemplate(), new ChemInformaticsTemplate(), new ADMETTemplate(), new QSARTemplate(),
				new MDTemplate(), new TextWindowTemplate() };
		for (DocumentTemplate template : templates) {
			assertNotNull("template " + template.getName() + " registered", workspace.findDocumentTemplate(template.getName()));
		}

		// the startup project was copied to the user's projects and opened from the startup dialog
		Project project = ProjectExplorer.getInstance().getActiveProject();
		assertNotNull("the startup project is open", project);
		assertEquals("StartupProject", project.getName());
	}

	@Test(timeout = 300000)
	public void opensASampleOfTheStartupProjectIn3D() throws Exception {
		start();
		final Workspace workspace = Workspace.getInstance();
		// a double click on a sample in the Project Explorer opens it in a 3D window
		final File sample = new File(new File(new File(s_user, "Projects"), "StartupProject"), "ethanol.csf");
		assertTrue(sample.isFile());
		SwingUtilities.invokeAndWait(() -> {
			DefaultProjectTreeNode node = ProjectExplorer.getInstance().getProjectPaths().getNode(sample);
			assertNotNull("tree node of " + sample, node);
			workspace.getMainFrame().itemDoubleClicked(new ProjectExplorerEvent(node));
		});
		Workspace3DChildWindow window = null;
		long windowDeadline = System.currentTimeMillis() + 60000;
		while (window == null && System.currentTimeMillis() < windowDeadline) {
			String unexpected = answerDialogs(s_answered);
			if (unexpected != null) {
				fail("Unexpected dialog while opening " + sample.getName() + ": " + unexpected);
			}
			window = find3DWindow(workspace);
			Thread.sleep(200);
		}
		assertNotNull("a 3D window on " + sample.getName(), window);
		assertEquals(9, window.getDocument() instanceof ChemicalSampleDocument
				? ((ChemicalSampleDocument) window.getDocument()).getChemicalSample().getAtomsTable().size() : -1);
	}

	private static Workspace3DChildWindow find3DWindow(final Workspace workspace) throws Exception {
		final Workspace3DChildWindow[] found = new Workspace3DChildWindow[1];
		SwingUtilities.invokeAndWait(() -> {
			for (MDIChildWindow w : workspace.getMainFrame().getAllChildWindows()) {
				if (w instanceof Workspace3DChildWindow && w.isVisible()) {
					found[0] = (Workspace3DChildWindow) w;
				}
			}
		});
		return found[0];
	}

	/**
	 * Answers the dialogs of the start the way a user does: "Run demo" in the licence dialog, OK
	 * on the demo-mode message, Open in the startup dialog.
	 *
	 * @return the text of a dialog that is none of these, or null
	 */
	private static String answerDialogs(List<String> answered) throws Exception {
		final String[] unexpected = new String[1];
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				if (!(w instanceof Dialog) || !w.isShowing()) {
					continue;
				}
				if (w instanceof LicenseDataDialog) {
					if (click(w, "Run demo")) {
						answered.add("Run demo");
					}
				} else if (w instanceof StartupDialog) {
					if (click(w, com.welvitix.ResourceManager.getResource("BUTTON_OPEN"))) {
						answered.add("Open");
					}
				} else if (text(w).contains("demo mode")) {
					if (click(w, "OK")) {
						answered.add("demo OK");
					}
				} else if (String.valueOf(((Dialog) w).getTitle()).startsWith("Copying")) {
					continue; // the progress of copying the startup project
				} else if (findOptionPane(w) != null || text(w).length() > 0) {
					unexpected[0] = ((Dialog) w).getTitle() + ": " + text(w);
				}
			}
		});
		return unexpected[0];
	}

	private static boolean click(Container c, String label) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && label.equals(((AbstractButton) child).getText())
					&& child.isShowing() && child.isEnabled()) {
				((AbstractButton) child).doClick();
				return true;
			}
			if (child instanceof Container && click((Container) child, label)) {
				return true;
			}
		}
		return false;
	}

	private static JOptionPane findOptionPane(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JOptionPane) {
				return (JOptionPane) child;
			}
			if (child instanceof Container) {
				JOptionPane p = findOptionPane((Container) child);
				if (p != null) {
					return p;
				}
			}
		}
		return null;
	}

	private static String text(Container c) {
		StringBuilder sb = new StringBuilder();
		for (Component child : c.getComponents()) {
			if (child instanceof javax.swing.JLabel) {
				sb.append(((javax.swing.JLabel) child).getText()).append(' ');
			} else if (child instanceof JTextComponent) {
				sb.append(((JTextComponent) child).getText()).append(' ');
			}
			if (child instanceof Container) {
				sb.append(text((Container) child));
			}
		}
		return sb.toString().trim();
	}
}

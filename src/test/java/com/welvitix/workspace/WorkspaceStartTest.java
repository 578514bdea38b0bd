package com.welvitix.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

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

	/** Answers given to the dialogs while a sample opens. */
	private final List<String> m_answered = new ArrayList<String>();

	@Test(timeout = 300000)
	public void startsInDemoModeWithItsWindowAndTemplates() throws Exception {
		StartedWorkspace.get();
		assertTrue("the licence dialog was answered with Run demo: " + StartedWorkspace.ANSWERED,
				StartedWorkspace.ANSWERED.contains("Run demo"));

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
		final Workspace workspace = StartedWorkspace.get();
		File user = new File(System.getProperty("CACHE_USER_PATH"));
		// a double click on a sample in the Project Explorer opens it in a 3D window
		final File sample = new File(new File(new File(user, "Projects"), "StartupProject"), "ethanol.csf");
		assertTrue(sample.isFile());
		SwingUtilities.invokeAndWait(() -> {
			DefaultProjectTreeNode node = ProjectExplorer.getInstance().getProjectPaths().getNode(sample);
			assertNotNull("tree node of " + sample, node);
			workspace.getMainFrame().itemDoubleClicked(new ProjectExplorerEvent(node));
		});
		Workspace3DChildWindow window = null;
		long windowDeadline = System.currentTimeMillis() + 60000;
		while (window == null && System.currentTimeMillis() < windowDeadline) {
			String unexpected = StartedWorkspace.answerDialogs(m_answered);
			if (unexpected != null) {
				fail("Unexpected dialog while opening " + sample.getName() + ": " + unexpected);
			}
			window = find3DWindow(workspace);
			Thread.sleep(200);
		}
		assertNotNull("a 3D window on " + sample.getName(), window);
		assertEquals(9, window.getDocument() instanceof ChemicalSampleDocument
				? window.getDocument().getChemicalSample().getAtomsTable().size() : -1);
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
}

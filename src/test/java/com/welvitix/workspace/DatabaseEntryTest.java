package com.welvitix.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.commonplatform.database.Database;
import com.commonplatform.database.HitList;
import com.commonplatform.dataio.Project.Project;
import com.commonplatform.framework.mdi.MDIChildWindow;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.commonplatform.idatabase.IDatabaseItem;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.SamplePart;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;

/**
 * An entry of a hit list of a chemical database, retrieved in the database explorer,
 * opens as a new 3D model titled "database - entry" with the entry's structure and its data
 * fields as molecular properties.
 */
public class DatabaseEntryTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	private File m_before;

	@BeforeClass
	public static void application() throws Exception {
		TestWorkspace.setUp();
	}

	@After
	public void restore() throws Exception {
		SwingUtilities.invokeAndWait(() -> ProjectExplorer.getInstance().displayProject(m_before));
	}

	@Test
	public void hitListEntryOpensAsModelWithItsProperties() throws Exception {
		// an active project, so the model opens editable (no viewer-mode notice)
		Project shown = ProjectExplorer.getInstance().getActiveProject();
		m_before = shown == null || shown.isArchived() ? null : shown.getFile();
		File project = m_folder.newFolder("Project");
		SwingUtilities.invokeAndWait(() -> ProjectExplorer.getInstance().displayProject(project));
		File sdf = m_folder.newFile("solvents.sdf");
		String water = "water\n  test\n\n  3  2  0  0  0  0  0  0  0  0999 V2000\n"
				+ "    0.0000    0.0000    0.1170 O   0  0  0  0  0  0  0  0  0  0  0  0\n"
				+ "    0.0000    0.7570   -0.4680 H   0  0  0  0  0  0  0  0  0  0  0  0\n"
				+ "    0.0000   -0.7570   -0.4680 H   0  0  0  0  0  0  0  0  0  0  0  0\n"
				+ "  1  2  1  0  0  0  0\n  1  3  1  0  0  0  0\nM  END\n> <Name>\nwater\n\n> <BP>\n100\n\n$$$$\n";
		String methane = "methane\n  test\n\n  1  0  0  0  0  0  0  0  0  0999 V2000\n"
				+ "    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\nM  END\n> <Name>\nmethane\n\n> <BP>\n-161\n\n$$$$\n";
		Files.write(sdf.toPath(), (methane + water).getBytes(StandardCharsets.ISO_8859_1));
		final Database db = new Database(sdf, "Solvents");
		assertTrue(db.load());
		HitList hits = db.search("Name", "wat");
		assertEquals(1, hits.getList().size());
		final IDatabaseItem item = hits.getList().get(0);

		final Workspace ws = Workspace.getInstance();
		SwingUtilities.invokeAndWait(() -> ws.getMainFrame().itemRetrieved(db, item));
		String title = "Solvents - " + item.getLabel();
		MDIChildWindow found = null;
		StringBuilder titles = new StringBuilder();
		for (MDIChildWindow w : ws.getMainFrame().getAllChildWindows()) {
			titles.append('[').append(w.getTitle()).append(']');
			if (w.getTitle() != null && w.getTitle().startsWith(title)) {
				found = w;
			}
		}
		final MDIChildWindow window = found;
		assertNotNull("a window titled " + title + " among " + titles, window);
		ChemicalSample cs = ((ChemicalSampleChildWindow) window).getChemicalSample();
		assertEquals(3, cs.getAtomsTable().size());
		assertEquals(2, cs.getBondsTable().size());
		SamplePart props = cs.getSamplePart(DataDictionary.MOLPROPERTIES);
		assertEquals(2, props.size());
		assertEquals("BP", props.getProperty("molprop_name").getAsString(1));
		assertEquals("100", props.getProperty("molprop_value").getAsString(1));

		// closed without the save question (the model is new and unsaved)
		SwingUtilities.invokeAndWait(() -> {
			window.getDocument().setModified(false);
			window.close();
		});
	}
}

package com.commonplatform.dataio.Project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.welvitix.CACheException;

/**
 * A project folder with items opens and lists them; a locked project refuses new items.
 */
public class ProjectTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void projectFolderOpensAndListsItems() throws Exception {
		File root = m_folder.newFolder("Study");
		Project created = Project.createFromPath(root.getPath(), false);
		assertTrue(new File(root, Project.INDEX_FILE).exists());
		assertFalse(created.isArchived());
		Files.write(new File(root, "water.csf").toPath(), "CSF\t1\n".getBytes());
		File sub = new File(root, "Results");
		sub.mkdir();
		Files.write(new File(sub, "run.map").toPath(), "x".getBytes());
		// a spreadsheet's internal folder is not an item
		File internal = ChemicalSpreadsheetItem.getInternalFolder(new File(root, "sheet.css"));
		Files.write(new File(internal, "s1.csf").toPath(), "x".getBytes());

		assertTrue(Project.isValid(root.getPath()));
		Project project = Project.open(root.getPath(), null);
		SortedSet<ProjectObject> items = project.getItems();
		List<String> names = new ArrayList<String>();
		for (ProjectObject item : items) {
			names.add(item.getName());
		}
		assertEquals(2, items.size());
		assertEquals("Results", names.get(0)); // folders first
		assertEquals("water.csf", names.get(1));
		assertEquals(3, project.getAllItems().size());
		assertNotNull(project.getItem("Results" + File.separator + "run.map"));
		assertTrue(project.contains(new File(root, "water.csf").getPath()));
		assertNull(project.getItem("missing.csf"));
		assertTrue(ChemicalSpreadsheetItem.isLocatedInInternalFolder(new File(internal, "s1.csf")));
	}

	@Test(expected = CACheException.class)
	public void lockedProjectRefusesItems() throws Exception {
		File root = m_folder.newFolder("Locked");
		Project project = Project.createFromPath(root.getPath(), false);
		project.setLocked(true);
		project.save();
		Project reopened = Project.open(root.getPath(), null);
		assertTrue(reopened.isLocked());
		reopened.addItem(m_folder.newFile("extra.csf"));
	}
}

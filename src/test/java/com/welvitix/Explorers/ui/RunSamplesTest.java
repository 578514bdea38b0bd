package com.welvitix.Explorers.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.welvitix.DocumentType;
import com.welvitix.NewProjectItem;
import com.welvitix.NewProjectItems;
import com.welvitix.treemodel.DefaultProjectTreeNode;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Project Explorer side: the samples selected in the tree (those of selected folders
 * included, other files left out) are what "Run Procedure..." hands to Workspace.runSamples; the
 * item is off when no sample is selected or the project is archived.
 */
public class RunSamplesTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	private File m_before;

	@After
	public void tearDown() throws Exception {
		SwingUtilities.invokeAndWait(() -> ProjectExplorer.getInstance().displayProject(m_before));
	}

	@Test
	public void selectedSamplesGoToTheRun() throws Exception {
		ProjectExplorer explorer = ProjectExplorer.getInstance();
		m_before = explorer.getActiveProject() == null || explorer.getActiveProject().isArchived() ? null
				: explorer.getActiveProject().getFile();
		File folder = m_temp.newFolder("Runs");
		File set = new File(folder, "Set1");
		set.mkdirs();
		Files.write(new File(folder, "a.csf").toPath(), "a".getBytes());
		Files.write(new File(folder, "notes.txt").toPath(), "n".getBytes());
		Files.write(new File(set, "b.csf").toPath(), "b".getBytes());
		Files.write(new File(set, "c.csf").toPath(), "c".getBytes());
		File archive = new File(m_temp.getRoot(), "Old.zip");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
			zip.putNextEntry(new ZipEntry("d.csf"));
			zip.write("d".getBytes());
			zip.closeEntry();
		}

		SwingUtilities.invokeAndWait(() -> {
			explorer.displayProject(folder);
			explorer.getTreeControl().setSelectionPaths(new TreePath[] { path(explorer, new File(folder, "a.csf")),
					path(explorer, new File(folder, "notes.txt")), path(explorer, set), path(explorer, new File(set, "b.csf")) });
			List<File> samples = explorer.selectedSamples();
			assertEquals(Arrays.asList(new File(folder, "a.csf").getAbsoluteFile(), new File(set, "b.csf").getAbsoluteFile(),
					new File(set, "c.csf").getAbsoluteFile()), samples);
			assertTrue(runItem(explorer).isEnabled());

			explorer.getTreeControl().setSelectionPath(path(explorer, new File(folder, "notes.txt")));
			assertFalse("no sample selected", runItem(explorer).isEnabled());

			explorer.displayProject(archive);
			explorer.getTreeControl().setSelectionRow(0);
			assertTrue("an archived project's samples are not run", explorer.selectedSamples().isEmpty());
		});
	}

	/**
	 * The DeePMD dialog's Generate adds the samples written to the workbook's work folder
	 * under the workbook's file node; they stay where they are and show in their folder.
	 */
	@Test
	public void samplesAddedUnderAFileNodeGoToItsFolder() throws Exception {
		ProjectExplorer explorer = ProjectExplorer.getInstance();
		m_before = explorer.getActiveProject() == null || explorer.getActiveProject().isArchived() ? null
				: explorer.getActiveProject().getFile();
		File folder = m_temp.newFolder("Train");
		File dpd = new File(folder, "nacl.dpd");
		Files.write(dpd.toPath(), "{}".getBytes());
		File sample = new File(folder, "nacl/s1.csf");
		SwingUtilities.invokeAndWait(() -> explorer.displayProject(folder));
		sample.getParentFile().mkdirs();
		Files.write(sample.toPath(), "s".getBytes());
		NewProjectItems items = new NewProjectItems();
		items.add(new NewProjectItem(sample, DocumentType.CELL), true);

		SwingUtilities.invokeAndWait(() -> {
			try {
				explorer.addItemsToProject(explorer.getProjectPaths().getNode(dpd), items, false, true);
			} catch (IOException e) {
				throw new AssertionError(e);
			}
			assertTrue(dpd.isFile());
			assertEquals(path(explorer, sample), explorer.getTreeControl().getSelectionPath());
		});
	}

	private static TreePath path(ProjectExplorer explorer, File file) {
		DefaultProjectTreeNode node = explorer.getProjectPaths().getNode(file);
		assertNotNull(file.getPath(), node);
		return new TreePath(node.getPath());
	}

	private static JMenuItem runItem(ProjectExplorer explorer) {
		JPopupMenu popup = new JPopupMenu();
		explorer.fillPopup(popup);
		for (Component c : popup.getComponents()) {
			if (c instanceof JMenuItem && ResourceManager.getString("PROJECT_RUN_SAMPLES").equals(((JMenuItem) c).getText())) {
				return (JMenuItem) c;
			}
		}
		throw new AssertionError("no Run Procedure item");
	}
}

package com.welvitix.treemodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.commonplatform.dataio.Project.Project;

import java.io.File;
import java.nio.file.Files;

import javax.swing.tree.TreePath;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The project tree mirrors the project folder: finding, renaming, deleting and copying nodes
 * acts on the files.
 */
public class ProjectTreeModelTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	private File m_folder;

	private ProjectTreeModel m_model;

	@Before
	public void setUp() throws Exception {
		m_folder = m_temp.newFolder("Demo");
		Files.write(new File(m_folder, "a.csf").toPath(), "a".getBytes());
		File sub = new File(m_folder, "Set1");
		sub.mkdirs();
		Files.write(new File(sub, "b.csf").toPath(), "b".getBytes());
		Project project = Project.createFromPath(m_folder.getPath(), false);
		m_model = new ProjectTreeModel(new ProjectNode(project));
	}

	@Test
	public void findsNodesByFileAndOrdersFoldersFirst() {
		DefaultProjectTreeNode b = m_model.getNode(new File(m_folder, "Set1/b.csf"));
		assertNotNull(b);
		assertEquals("b.csf", b.toString());
		assertEquals(m_folder.getAbsoluteFile(), b.getProject().getFile());
		assertTrue(m_model.getRoot().getChildAt(0) instanceof ProjectFolderItemNode);
		assertNull(m_model.getNode(new File(m_folder, "missing.csf")));
	}

	@Test
	public void renameAndDeleteChangeTheDisk() {
		DefaultProjectTreeNode a = m_model.getNode(new File(m_folder, "a.csf"));
		File renamed = m_model.rename(a, "c.csf");
		assertEquals(new File(m_folder, "c.csf").getAbsoluteFile(), renamed.getAbsoluteFile());
		assertTrue(renamed.exists());
		assertSame(a, m_model.getNode(renamed));

		m_model.delete(a);
		assertFalse(renamed.exists());
		assertNull(m_model.getNode(renamed));
	}

	@Test
	public void copyNodesIntoAFolder() throws Exception {
		DefaultProjectTreeNode a = m_model.getNode(new File(m_folder, "a.csf"));
		DefaultProjectTreeNode set = m_model.getNode(new File(m_folder, "Set1"));
		m_model.copyNodes(new TreePath[] { new TreePath(a.getPath()) }, new TreePath(set.getPath()), false, false, true);
		File copy = new File(m_folder, "Set1/a.csf");
		assertTrue(copy.exists());
		assertNotNull(m_model.getNode(copy));
		assertTrue(new File(m_folder, "a.csf").exists());
	}

	private static void assertSame(Object expected, Object actual) {
		org.junit.Assert.assertSame(expected, actual);
	}
}

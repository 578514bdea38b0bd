package com.welvitix.workspace.workbook.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.commonplatform.dataio.Project.Project;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.Explorers.ui.ProjectMRUList;
import com.welvitix.treemodel.DefaultProjectTreeNode;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.menus.WorkspaceMenu;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A project is opened in the Project Explorer and put first in the recent list, File &gt;
 * Close Project closes it (viewer mode follows), the recent list reopens it, and an archived
 * (zipped) project opens in viewer mode, its items not renamed in place.
 */
public class ProjectLifecycleTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	private File m_before;

	@After
	public void tearDown() throws Exception {
		SwingUtilities.invokeAndWait(() -> ProjectExplorer.getInstance().displayProject(m_before));
	}

	@Test
	public void openCloseReopenAndArchivedViewerMode() throws Exception {
		if (Workspace.getInstance() == null) {
			new Workspace();
		}
		Project shown = ProjectExplorer.getInstance().getActiveProject();
		m_before = shown == null || shown.isArchived() ? null : shown.getFile();

		File folder = m_temp.newFolder("Alpha");
		Files.write(new File(folder, "a.csf").toPath(), "a".getBytes());
		final String path = folder.getAbsolutePath();
		SwingUtilities.invokeAndWait(() -> {
			try {
				Project project = ProjectExplorer.getInstance().displayProject(new File(path));
				assertNotNull(project);
				ProjectMRUList.add(path);
				assertEquals(path, ProjectMRUList.getMostRecent());
				assertFalse("a folder project is edited", WorkspaceMenu.isViewerMode());
				DefaultProjectTreeNode a = ProjectExplorer.getInstance().getProjectPaths().getNode(new File(folder, "a.csf"));
				assertNotNull(a);
				assertTrue(ProjectExplorer.getInstance().getTreeControl().isPathEditable(new TreePath(a.getPath())));

				// File > Close Project
				new WSFileProjectCloseAction(null, "FILE_CLOSE_PROJECT", "FILE_CLOSE_PROJECT")
						.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "close"));
				assertNull(ProjectExplorer.getInstance().getActiveProject());
				assertTrue("no project: viewer mode", WorkspaceMenu.isViewerMode());

				// reopened from the recent list
				Project again = ProjectExplorer.getInstance().displayProject(new File(ProjectMRUList.getMostRecent()));
				assertEquals(folder.getAbsoluteFile(), again.getFile().getAbsoluteFile());
				assertFalse(WorkspaceMenu.isViewerMode());
			} finally {
				ProjectMRUList.remove(path);
			}
		});

		File archive = new File(m_temp.getRoot(), "Beta.zip");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
			zip.putNextEntry(new ZipEntry("b.csf"));
			zip.write("b".getBytes());
			zip.closeEntry();
		}
		SwingUtilities.invokeAndWait(() -> {
			Project archived = ProjectExplorer.getInstance().displayProject(archive);
			assertNotNull(archived);
			assertTrue(archived.isArchived());
			assertTrue("an archived project is only viewed", WorkspaceMenu.isViewerMode());
			DefaultProjectTreeNode b = ProjectExplorer.getInstance().getProjectPaths().getNode(new File(archive, "b.csf"));
			assertNotNull(b);
			assertFalse("its items are not renamed",
					ProjectExplorer.getInstance().getTreeControl().isPathEditable(new TreePath(b.getPath())));
		});
	}
}

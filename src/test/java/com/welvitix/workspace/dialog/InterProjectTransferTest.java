package com.welvitix.workspace.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.commonplatform.dataio.Project.Project;
import com.welvitix.Explorers.ui.ProjectExplorer;
import com.welvitix.Explorers.ui.ProjectTree;
import com.welvitix.treemodel.DefaultProjectTreeNode;
import com.welvitix.treemodel.ProjectNode;
import com.welvitix.treemodel.ProjectTreeModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.datatransfer.Clipboard;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The inter-project transfer dialog shows the active project's tree; items copied out of
 * it and pasted (Ctrl+C, Ctrl+V) into another project's tree are copied into that project's folder. An archived
 * project takes no items.
 */
public class InterProjectTransferTest {

	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();

	private File m_before;

	@After
	public void tearDown() throws Exception {
		SwingUtilities.invokeAndWait(() -> ProjectExplorer.getInstance().displayProject(m_before));
	}

	@Test
	public void copiesItemsIntoTheOtherProject() throws Exception {
		Project shown = ProjectExplorer.getInstance().getActiveProject();
		m_before = shown == null || shown.isArchived() ? null : shown.getFile();
		final File left = m_temp.newFolder("Left");
		Files.write(new File(left, "a.csf").toPath(), "sample a".getBytes());
		final File right = m_temp.newFolder("Right");
		final File archive = new File(m_temp.getRoot(), "Old.zip");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
			zip.putNextEntry(new ZipEntry("c.csf"));
			zip.write("c".getBytes());
			zip.closeEntry();
		}

		SwingUtilities.invokeAndWait(() -> {
			ProjectExplorer.getInstance().displayProject(left);
			InterProjectTransferDialog dialog = new InterProjectTransferDialog(null);
			try {
				ProjectTree leftTree = findTree(dialog.getContentPane());
				assertNotNull("the active project is shown on the left", leftTree);
				ProjectTreeModel leftModel = (ProjectTreeModel) leftTree.getModel();
				DefaultProjectTreeNode a = leftModel.getNode(new File(left, "a.csf"));
				assertNotNull(a);
				leftTree.setSelectionPath(new TreePath(a.getPath()));
				Clipboard clipboard = new Clipboard("test");
				leftTree.getTransferHandler().exportToClipboard(leftTree, clipboard, TransferHandler.COPY);

				// the right side, as the dialog builds it for a selected project
				ProjectTree rightTree = new ProjectTree();
				rightTree.setModel(new ProjectTreeModel(new ProjectNode(Project.open(right.getPath(), null))));
				rightTree.setSelectionRow(0);
				// Ctrl+V in the right tree
				assertTrue(rightTree.getTransferHandler().importData(new TransferHandler.TransferSupport(rightTree, clipboard.getContents(null))));
				File copy = new File(right, "a.csf");
				assertTrue(copy.isFile());
				assertTrue(new File(left, "a.csf").isFile());
				assertNotNull(((ProjectTreeModel) rightTree.getModel()).getNode(copy));

				ProjectTree archivedTree = new ProjectTree();
				archivedTree.setModel(new ProjectTreeModel(new ProjectNode(Project.open(archive.getPath(), null))));
				archivedTree.setSelectionRow(0);
				assertFalse(archivedTree.getTransferHandler().importData(new TransferHandler.TransferSupport(archivedTree, clipboard.getContents(null))));
			} finally {
				dialog.dispose();
			}
		});
	}

	private static ProjectTree findTree(Container container) {
		for (Component c : container.getComponents()) {
			if (c instanceof ProjectTree) {
				return (ProjectTree) c;
			}
			if (c instanceof Container) {
				ProjectTree t = findTree((Container) c);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}

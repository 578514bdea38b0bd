package com.welvitix.Explorers.ui;

import com.commonplatform.dataio.Project.FragmentLibrary;
import com.jidesoft.docking.DockContext;
import com.welvitix.CACheException;
import com.welvitix.treemodel.DefaultProjectTreeNode;
import com.welvitix.treemodel.ProjectNode;

import java.io.File;
import java.io.IOException;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Library Explorer: the user's fragment library (a project in the user folder, first copied
 * from the reference library of the installation) in a docked tree. Its items can be imported
 * into the active project, and restored from the reference library.
 */
public class WritableLibraryExplorer extends ProjectExplorer {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LogManager.getLogger(WritableLibraryExplorer.class);

	private static WritableLibraryExplorer m_library;

	/**
	 * @return the library explorer
	 */
	public static WritableLibraryExplorer getInstance() {
		if (m_library == null) {
			m_library = new WritableLibraryExplorer();
		}
		return m_library;
	}

	private WritableLibraryExplorer() {
		super("WELVITIXLibraryExplorer", ResourceManager.getString("LIBRARY_EXPLORER_TITLE"));
		getContext().setInitMode(DockContext.STATE_HIDDEN);
		loadLibrary();
	}

	/**
	 * Shows the user's library when it exists.
	 */
	private void loadLibrary() {
		if (!FragmentLibrary.LIBRARY_PROJECT.isDirectory()) {
			return;
		}
		try {
			ProjectNode node = new ProjectNode(FragmentLibrary.open(FragmentLibrary.LIBRARY_PROJECT.getAbsolutePath()));
			setTreeModel(newModel(node));
			m_tree.expandPath(new TreePath(node));
		} catch (CACheException e) {
			logger.error("loadLibrary() --> cannot open the fragment library", e);
		}
	}

	/**
	 * Shows the frame, reading the library when it was not there before.
	 */
	@Override
	public void showFrame(boolean visible) {
		if (visible && !(m_model.getRoot() instanceof ProjectNode)) {
			loadLibrary();
		}
		super.showFrame(visible);
	}

	/**
	 * One library only.
	 */
	@Override
	protected boolean isMultiProject() {
		return false;
	}

	/**
	 * Copies a library item into the active project of the Project Explorer (into its selected
	 * folder when there is one) and opens it; with no project, the item is opened from the library.
	 * @param path the path of the library node
	 * @throws IOException when the item cannot be copied
	 */
	public void importIntoProject(TreePath path) throws IOException {
		DefaultProjectTreeNode node = (DefaultProjectTreeNode) path.getLastPathComponent();
		File source = node.getFilePath();
		if (source == null || !source.exists()) {
			return;
		}
		ProjectExplorer explorer = ProjectExplorer.getInstance();
		DefaultProjectTreeNode target = explorer.getActiveProjectNode();
		TreePath selected = explorer.getTreeControl().getSelectionPath();
		if (selected != null && ((DefaultProjectTreeNode) selected.getLastPathComponent()).getProject() == explorer.getActiveProject()) {
			DefaultProjectTreeNode candidate = (DefaultProjectTreeNode) selected.getLastPathComponent();
			target = candidate.getAllowsChildren() ? candidate : (DefaultProjectTreeNode) candidate.getParent();
		}
		if (target == null || !isWritable(target)) {
			fireItemDoubleClicked(new ProjectExplorerEvent(node));
			return;
		}
		File copy = new File(target.getFilePath(), source.getName());
		if (copy.exists()) {
			int choice = JOptionPane.showConfirmDialog(this, ResourceManager.getString("LIBRARY_REPLACE_ITEM") + "\n" + copy,
					ResourceManager.getString("LIBRARY_EXPLORER_TITLE"), JOptionPane.YES_NO_OPTION);
			if (choice != JOptionPane.YES_OPTION) {
				return;
			}
		}
		if (source.isDirectory()) {
			FileUtils.copyDirectory(source, copy);
		} else {
			FileUtils.copyFile(source, copy);
		}
		explorer.addItemsToProject(target, copy, null, true);
	}

	/**
	 * Replaces the selected items with their copies in the reference library.
	 */
	protected void restoreSelected() {
		File userRoot = FragmentLibrary.LIBRARY_PROJECT.getAbsoluteFile();
		File referenceRoot = FragmentLibrary.REFERENCE_LIBRARY_PROJECT.getAbsoluteFile();
		for (DefaultProjectTreeNode node : selectedNodes()) {
			File file = node.getFilePath();
			if (file == null) {
				continue;
			}
			String relative = userRoot.toPath().relativize(file.getAbsoluteFile().toPath()).toString();
			File reference = relative.isEmpty() ? referenceRoot : new File(referenceRoot, relative);
			if (!reference.exists()) {
				continue;
			}
			try {
				if (reference.isDirectory()) {
					FileUtils.copyDirectory(reference, file);
				} else {
					FileUtils.copyFile(reference, file);
				}
				if (node.getAllowsChildren()) {
					node.loadChildren();
					m_model.nodeStructureChanged(node);
				}
				fireItemRestored(new ProjectExplorerEvent(node));
			} catch (IOException e) {
				logger.error("restoreSelected() --> cannot restore " + file, e);
			}
		}
	}

	@Override
	protected void fillPopup(JPopupMenu popup) {
		JMenuItem importItem = new JMenuItem(ResourceManager.getString("LIBRARY_IMPORT_ITEM"));
		importItem.addActionListener(e -> {
			TreePath[] paths = m_tree.getSelectionPaths();
			if (paths == null) {
				return;
			}
			for (TreePath path : paths) {
				try {
					importIntoProject(path);
				} catch (IOException ex) {
					logger.error("importIntoProject() --> failed", ex);
					JOptionPane.showMessageDialog(this, ex.getMessage(), ResourceManager.getString("LIBRARY_EXPLORER_TITLE"),
							JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		JMenuItem restore = new JMenuItem(ResourceManager.getString("LIBRARY_RESTORE_ITEM"));
		restore.addActionListener(e -> restoreSelected());
		popup.add(importItem);
		popup.add(restore);
		popup.addSeparator();
		super.fillPopup(popup);
	}
}

package com.welvitix.treemodel;

import com.commonplatform.dataio.Project.CompositeFileItem;
import com.commonplatform.dataio.Project.Project;
import com.commonplatform.dataio.Project.ProjectItem;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The model of a project tree. Its nodes mirror the files and folders of the project on disk:
 * deleting, adding and copying nodes changes the disk too.
 */
public class ProjectTreeModel extends DefaultTreeModel {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LogManager.getLogger(ProjectTreeModel.class);

	/**
	 * @param root the root node (a project, or a folder holding projects)
	 */
	public ProjectTreeModel(DefaultProjectTreeNode root) {
		super(root, true);
	}

	/**
	 * @return the root node
	 */
	@Override
	public DefaultProjectTreeNode getRoot() {
		return (DefaultProjectTreeNode) super.getRoot();
	}

	/**
	 * @return the project of the root node, or null
	 */
	public Project getProject() {
		DefaultProjectTreeNode root = getRoot();
		return root == null ? null : root.getProject();
	}

	/**
	 * @param file a file or folder
	 * @return the node showing it, or null when the tree does not show it
	 */
	public DefaultProjectTreeNode getNode(File file) {
		if (file == null || getRoot() == null) {
			return null;
		}
		File target = file.getAbsoluteFile();
		DefaultProjectTreeNode node = getRoot();
		while (node != null) {
			File nodeFile = node.getFilePath();
			if (nodeFile != null && nodeFile.getAbsoluteFile().equals(target)) {
				return node;
			}
			DefaultProjectTreeNode next = null;
			Enumeration<TreeNode> children = node.children();
			while (children.hasMoreElements()) {
				TreeNode child = children.nextElement();
				if (!(child instanceof DefaultProjectTreeNode)) {
					continue;
				}
				DefaultProjectTreeNode c = (DefaultProjectTreeNode) child;
				File childFile = c.getFilePath();
				if (childFile == null) {
					continue;
				}
				String childPath = childFile.getAbsolutePath();
				if (target.getPath().equals(childPath) || target.getPath().startsWith(childPath + File.separator)) {
					next = c;
					break;
				}
			}
			node = next;
		}
		return null;
	}

	/**
	 * Inserts a node under a parent, keeping folders first and names in order. A file's node takes
	 * no children: the node goes beside it, as its file does.
	 * @param node the new node
	 * @param parent its parent
	 */
	public void addNode(ProjectItemNode node, DefaultProjectTreeNode parent) {
		if (!parent.getAllowsChildren() && parent.getParent() instanceof DefaultProjectTreeNode) {
			parent = (DefaultProjectTreeNode) parent.getParent();
		}
		DefaultProjectTreeNode existing = getNode(node.getFilePath());
		if (existing != null && existing.getParent() == parent) {
			removeNodeFromParent(existing);
		}
		insertNodeInto(node, parent, parent.getInsertIndex(node));
	}

	/**
	 * Deletes the file or folder of a node from the disk and removes the node.
	 * @param node the node; the root is never deleted
	 */
	public void delete(DefaultProjectTreeNode node) {
		if (node == null || node.getParent() == null) {
			return;
		}
		File file = node.getFilePath();
		if (file != null && file.exists()) {
			try {
				FileUtils.forceDelete(file);
			} catch (IOException e) {
				logger.error("delete() --> cannot delete " + file, e);
			}
		}
		Project project = node.getProject();
		if (project != null) {
			project.setModified(true);
		}
		removeNodeFromParent(node);
	}

	/**
	 * Copies (or moves) the files of nodes into the folder of a target node and shows them there.
	 * @param sources the paths of the nodes copied (of this tree or another)
	 * @param target the path of the target node; a file node stands for its folder
	 * @param move true to delete the sources after copying
	 * @param overwrite true to replace files of the same name; otherwise such sources are skipped
	 * @param recursive true to copy the contents of folders too
	 * @throws IOException when a file cannot be copied
	 */
	public void copyNodes(TreePath[] sources, TreePath target, boolean move, boolean overwrite, boolean recursive)
			throws IOException {
		DefaultProjectTreeNode parent = (DefaultProjectTreeNode) target.getLastPathComponent();
		if (!parent.getAllowsChildren()) {
			parent = (DefaultProjectTreeNode) parent.getParent();
		}
		File folder = parent.getFilePath();
		for (TreePath path : sources) {
			DefaultProjectTreeNode source = (DefaultProjectTreeNode) path.getLastPathComponent();
			File sourceFile = source.getFilePath();
			if (sourceFile == null || !sourceFile.exists() || source.getParent() == null) {
				continue;
			}
			File targetFile = new File(folder, sourceFile.getName());
			if (targetFile.getAbsoluteFile().equals(sourceFile.getAbsoluteFile())) {
				continue;
			}
			if (targetFile.exists()) {
				if (!overwrite) {
					continue;
				}
				FileUtils.forceDelete(targetFile);
			}
			if (sourceFile.isDirectory()) {
				if (recursive) {
					FileUtils.copyDirectory(sourceFile, targetFile);
				} else if (!targetFile.mkdirs()) {
					throw new IOException("Cannot create " + targetFile);
				}
			} else {
				FileUtils.copyFile(sourceFile, targetFile);
			}
			if (move) {
				FileUtils.forceDelete(sourceFile);
				if (source.getRoot() == getRoot()) {
					removeNodeFromParent(source);
				}
			}
			ProjectItem item = targetFile.isDirectory() ? new CompositeFileItem(targetFile) : new ProjectItem(targetFile);
			addNode(DefaultProjectTreeNode.createNode(item, parent.getFilter()), parent);
		}
		Project project = parent.getProject();
		if (project != null) {
			project.setModified(true);
		}
	}

	/**
	 * Renames the file or folder of a node when its name is edited in the tree.
	 */
	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
		Object last = path.getLastPathComponent();
		if (last instanceof DefaultProjectTreeNode && newValue != null) {
			rename((DefaultProjectTreeNode) last, newValue.toString());
		}
	}

	/**
	 * Renames the file or folder of a node on disk and shows the new name.
	 * @param node the node
	 * @param newName the new file name
	 * @return the renamed file, or null when the node is a project, the name is empty, unchanged
	 *         or taken, or the disk refused the rename
	 */
	public File rename(DefaultProjectTreeNode node, String newName) {
		File oldFile = node.getFilePath();
		String name = newName == null ? "" : newName.trim();
		if (node instanceof ProjectNode || oldFile == null || name.isEmpty() || name.equals(oldFile.getName()) || name.contains(File.separator)) {
			return null;
		}
		File newFile = new File(oldFile.getParentFile(), name);
		if (newFile.exists() && !newFile.getAbsolutePath().equalsIgnoreCase(oldFile.getAbsolutePath())) {
			logger.warn("rename() --> " + newFile + " exists");
			return null;
		}
		if (!oldFile.renameTo(newFile)) {
			logger.warn("rename() --> cannot rename " + oldFile + " to " + newFile);
			return null;
		}
		node.setUserObject(newFile.isDirectory() ? new CompositeFileItem(newFile) : new ProjectItem(newFile));
		if (node.getAllowsChildren()) {
			node.loadChildren();
			nodeStructureChanged(node);
		} else {
			nodeChanged(node);
		}
		Project project = node.getProject();
		if (project != null) {
			project.setModified(true);
		}
		return newFile;
	}
}

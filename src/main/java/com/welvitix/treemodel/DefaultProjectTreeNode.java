package com.welvitix.treemodel;

import com.commonplatform.dataio.Project.Project;
import com.commonplatform.dataio.Project.ProjectItem;
import com.commonplatform.dataio.Project.ProjectObject;

import java.io.File;
import java.util.SortedSet;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A node of a project tree: its user object is the {@link ProjectItem} (a file, a folder or the
 * project itself) that it shows. Folder nodes are filled from the disk through
 * {@link #loadChildren()}, keeping the objects accepted by the node's filter.
 */
public abstract class DefaultProjectTreeNode extends DefaultMutableTreeNode implements Comparable<DefaultProjectTreeNode> {

	private static final long serialVersionUID = 1L;

	/** The filter of the children, or null for all. */
	private final IProjectObjectFilter m_filter;

	/**
	 * @param item the item shown
	 * @param allowsChildren true for folders and projects
	 * @param filter the filter of the children, or null
	 */
	protected DefaultProjectTreeNode(ProjectItem item, boolean allowsChildren, IProjectObjectFilter filter) {
		super(item, allowsChildren);
		m_filter = filter;
	}

	/**
	 * @return the item shown (for a project node, the project)
	 */
	public ProjectItem getProjectItem() {
		return (ProjectItem) getUserObject();
	}

	/**
	 * @return the file or folder of the item
	 */
	public File getFilePath() {
		ProjectItem item = getProjectItem();
		return item == null ? null : item.getFile();
	}

	/**
	 * @return the project the node belongs to: the user object of the nearest project node up
	 *         the tree, or null
	 */
	public Project getProject() {
		TreeNode node = this;
		while (node != null) {
			if (node instanceof DefaultProjectTreeNode) {
				Object item = ((DefaultProjectTreeNode) node).getUserObject();
				if (item instanceof Project) {
					return (Project) item;
				}
			}
			node = node.getParent();
		}
		return null;
	}

	/**
	 * @return the filter of the children, or null
	 */
	public IProjectObjectFilter getFilter() {
		return m_filter;
	}

	/**
	 * Rebuilds the children from the disk: one node per object accepted by the filter, folders
	 * filled in turn.
	 */
	public void loadChildren() {
		removeAllChildren();
		if (!getAllowsChildren()) {
			return;
		}
		SortedSet<ProjectObject> items = getProjectItem().getItems();
		if (items == null) {
			return;
		}
		for (ProjectObject object : items) {
			if (!(object instanceof ProjectItem) || (m_filter != null && !m_filter.accept(object))) {
				continue;
			}
			add(createNode((ProjectItem) object, m_filter));
		}
	}

	/**
	 * @param item a file or folder
	 * @param filter the filter of a folder's children
	 * @return a folder node (filled) or an item node
	 */
	public static ProjectItemNode createNode(ProjectItem item, IProjectObjectFilter filter) {
		if (item.isFolder()) {
			ProjectFolderItemNode folder = new ProjectFolderItemNode(item, filter);
			folder.loadChildren();
			return folder;
		}
		return new ProjectItemNode(item);
	}

	/**
	 * @return the index where a child of this name would be inserted to keep the order: folders
	 *         first, then by name ignoring case
	 */
	public int getInsertIndex(DefaultProjectTreeNode child) {
		int i = 0;
		while (i < getChildCount()) {
			TreeNode other = getChildAt(i);
			if (other instanceof DefaultProjectTreeNode && child.compareTo((DefaultProjectTreeNode) other) < 0) {
				break;
			}
			i++;
		}
		return i;
	}

	/**
	 * Folders first, then by name ignoring case.
	 */
	@Override
	public int compareTo(DefaultProjectTreeNode other) {
		boolean folder = getAllowsChildren();
		if (folder != other.getAllowsChildren()) {
			return folder ? -1 : 1;
		}
		return toString().compareToIgnoreCase(other.toString());
	}

	/**
	 * @return the name of the file or folder
	 */
	@Override
	public String toString() {
		File file = getFilePath();
		return file == null ? "" : file.getName();
	}
}

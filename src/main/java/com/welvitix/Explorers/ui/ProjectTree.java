package com.welvitix.Explorers.ui;

import com.commonplatform.dataio.Project.CompositeFileItem;
import com.commonplatform.dataio.Project.Project;
import com.commonplatform.dataio.Project.ProjectItem;
import com.commonplatform.framework.ui.IconFactory;
import com.welvitix.CACheFileType;
import com.welvitix.treemodel.DefaultProjectTreeNode;
import com.welvitix.treemodel.ProjectNode;
import com.welvitix.treemodel.ProjectTreeModel;

import java.awt.Component;
import java.awt.Font;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A tree of the files and folders of a project ({@link ProjectTreeModel}). Items open in a window
 * are shown in bold, modified ones with a star. Nodes can be dragged out (as tree paths and as
 * files) and files and nodes dropped on a folder are copied (or moved) into it; pasted ones
 * (Ctrl+C, Ctrl+V) are copied into the selected folder.
 */
public class ProjectTree extends JTree {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LogManager.getLogger(ProjectTree.class);

	/**
	 * Creates a tree whose root is shown.
	 */
	public ProjectTree() {
		this(true);
	}

	/**
	 * @param rootVisible true to show the root node
	 */
	public ProjectTree(boolean rootVisible) {
		super(new ProjectTreeModel(null));
		setRootVisible(rootVisible);
		setShowsRootHandles(true);
		setCellRenderer(new Renderer());
		getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		setTransferHandler(new TreeTransferHandler());
		setInvokesStopCellEditing(true);
		ToolTipManager.sharedInstance().registerComponent(this);
	}

	/**
	 * Selects the node of a file, expanding its parents and scrolling to it.
	 * @param file the file
	 */
	public void selectNode(File file) {
		if (!(getModel() instanceof ProjectTreeModel)) {
			return;
		}
		DefaultProjectTreeNode node = ((ProjectTreeModel) getModel()).getNode(file);
		if (node != null) {
			TreePath path = new TreePath(node.getPath());
			setSelectionPath(path);
			scrollPathToVisible(path);
		}
	}

	/**
	 * Only files and folders of a project that takes changes are renamed in place: not the
	 * project itself, nor the items of an archived or locked project.
	 */
	@Override
	public boolean isPathEditable(TreePath path) {
		if (!super.isPathEditable(path) || !(path.getLastPathComponent() instanceof DefaultProjectTreeNode)) {
			return false;
		}
		DefaultProjectTreeNode node = (DefaultProjectTreeNode) path.getLastPathComponent();
		Project project = node.getProject();
		return !(node instanceof ProjectNode) && node.getParent() != null
				&& (project == null || (!project.isArchived() && !project.isLocked()));
	}

	/**
	 * @return the full path of the file under the mouse
	 */
	@Override
	public String getToolTipText(MouseEvent e) {
		TreePath path = getPathForLocation(e.getX(), e.getY());
		if (path != null && path.getLastPathComponent() instanceof DefaultProjectTreeNode) {
			File file = ((DefaultProjectTreeNode) path.getLastPathComponent()).getFilePath();
			return file == null ? null : file.getAbsolutePath();
		}
		return null;
	}

	/**
	 * @param node a node
	 * @return the resource path of its icon
	 */
	static String iconOf(DefaultProjectTreeNode node) {
		if (node instanceof ProjectNode) {
			return IconFactoryExplorers.PROJECT;
		}
		if (node.getAllowsChildren()) {
			return IconFactoryExplorers.FOLDER_ICON;
		}
		File file = node.getFilePath();
		String name = file == null ? "" : file.getName();
		if (CACheFileType.CSF.matches(name)) {
			return IconFactoryExplorers.MOLECULE;
		}
		if (CACheFileType.CSS.matches(name) || CACheFileType.ADM.matches(name) || CACheFileType.CIS.matches(name)) {
			return IconFactoryExplorers.SPREADSHEET;
		}
		if (CACheFileType.MAP.matches(name) || CACheFileType.SIM.matches(name)) {
			return IconFactoryExplorers.MAP;
		}
		return IconFactoryExplorers.FILE;
	}

	/** Draws a node with the icon of its type, in bold when open, with a star when modified. */
	private static class Renderer extends DefaultTreeCellRenderer {

		private static final long serialVersionUID = 1L;

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			setFont(tree.getFont());
			if (value instanceof DefaultProjectTreeNode) {
				DefaultProjectTreeNode node = (DefaultProjectTreeNode) value;
				ProjectItem item = node.getProjectItem();
				setIcon(IconFactory.getImageIcon(iconOf(node)));
				if (item != null) {
					if (item.isOpen()) {
						setFont(tree.getFont().deriveFont(Font.BOLD));
					}
					if (item.isModified() && !node.getAllowsChildren()) {
						setText(getText() + " *");
					}
				}
			}
			return this;
		}
	}

	/** Drags nodes out and takes nodes and files dropped on folders. */
	private class TreeTransferHandler extends TransferHandler {

		private static final long serialVersionUID = 1L;

		@Override
		public int getSourceActions(JComponent c) {
			return COPY_OR_MOVE;
		}

		@Override
		protected Transferable createTransferable(JComponent c) {
			TreePath[] paths = getSelectionPaths();
			return paths == null ? null : new ProjectTreeTransferable(paths);
		}

		@Override
		public boolean canImport(TransferSupport support) {
			if (!(getModel() instanceof ProjectTreeModel)) {
				return false;
			}
			if (!support.isDataFlavorSupported(ProjectTreeTransferable.INFO_FLAVOR)
					&& !support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				return false;
			}
			TreePath target = targetOf(support);
			if (target == null || !(target.getLastPathComponent() instanceof DefaultProjectTreeNode)) {
				return false;
			}
			// archived and locked projects take no items
			Project project = ((DefaultProjectTreeNode) target.getLastPathComponent()).getProject();
			return project == null || (!project.isArchived() && !project.isLocked());
		}

		/** @return the drop path, or for a paste (Ctrl+V) the selected path */
		private TreePath targetOf(TransferSupport support) {
			return support.isDrop() ? ((JTree.DropLocation) support.getDropLocation()).getPath() : getSelectionPath();
		}

		@Override
		@SuppressWarnings("unchecked")
		public boolean importData(TransferSupport support) {
			if (!canImport(support)) {
				return false;
			}
			ProjectTreeModel model = (ProjectTreeModel) getModel();
			TreePath target = targetOf(support);
			try {
				if (support.isDataFlavorSupported(ProjectTreeTransferable.INFO_FLAVOR)) {
					TreePath[] paths = (TreePath[]) support.getTransferable().getTransferData(ProjectTreeTransferable.INFO_FLAVOR);
					boolean move = support.isDrop() && support.getDropAction() == MOVE
							&& ((DefaultProjectTreeNode) paths[0].getLastPathComponent()).getRoot() == model.getRoot();
					model.copyNodes(paths, target, move, false, true);
				} else {
					List<File> files = (List<File>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
					DefaultProjectTreeNode parent = (DefaultProjectTreeNode) target.getLastPathComponent();
					if (!parent.getAllowsChildren()) {
						parent = (DefaultProjectTreeNode) parent.getParent();
					}
					for (File file : files) {
						File copy = new File(parent.getFilePath(), file.getName());
						if (copy.exists()) {
							continue;
						}
						if (file.isDirectory()) {
							FileUtils.copyDirectory(file, copy);
						} else {
							FileUtils.copyFile(file, copy);
						}
						ProjectItem item = copy.isDirectory() ? new CompositeFileItem(copy) : new ProjectItem(copy);
						model.addNode(DefaultProjectTreeNode.createNode(item, parent.getFilter()), parent);
					}
				}
				expandPath(target);
				return true;
			} catch (Exception e) {
				logger.error("importData() --> drop failed", e);
				return false;
			}
		}
	}
}

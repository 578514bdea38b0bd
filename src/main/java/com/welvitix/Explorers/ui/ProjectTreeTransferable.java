package com.welvitix.Explorers.ui;

import com.welvitix.treemodel.DefaultProjectTreeNode;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * The nodes dragged from a project tree: as tree paths within the program
 * ({@link #INFO_FLAVOR}) and as a list of files for other programs.
 */
public class ProjectTreeTransferable implements Transferable {

	/** Flavor of the dragged tree paths (TreePath[]), within this program. */
	public static final DataFlavor INFO_FLAVOR = makeFlavor();

	private final TreePath[] m_paths;

	/**
	 * @param paths the paths of the dragged nodes
	 */
	public ProjectTreeTransferable(TreePath[] paths) {
		m_paths = paths == null ? new TreePath[0] : paths.clone();
	}

	private static DataFlavor makeFlavor() {
		try {
			return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=\"" + TreePath[].class.getName() + "\"",
					"Project tree paths", ProjectTreeTransferable.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { INFO_FLAVOR, DataFlavor.javaFileListFlavor };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return INFO_FLAVOR.equals(flavor) || DataFlavor.javaFileListFlavor.equals(flavor);
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (INFO_FLAVOR.equals(flavor)) {
			return m_paths.clone();
		}
		if (DataFlavor.javaFileListFlavor.equals(flavor)) {
			List<File> files = new ArrayList<File>();
			for (TreePath path : m_paths) {
				Object node = path.getLastPathComponent();
				if (node instanceof DefaultProjectTreeNode && ((DefaultProjectTreeNode) node).getFilePath() != null) {
					files.add(((DefaultProjectTreeNode) node).getFilePath());
				}
			}
			return files;
		}
		throw new UnsupportedFlavorException(flavor);
	}
}

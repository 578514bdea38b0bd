package com.welvitix.workspace.md.potential.editor;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.tree.TreePath;

/**
 * Class facilitates access to tree path's transferable object to import data
 * to the DnD receiver.
 */
public class PotentialTreeTransferable implements Transferable{

	/**
	 * Initializes a new instance of PotentialTreeTransferable
	 * @param path Tree path
	 */
	public PotentialTreeTransferable(TreePath[] path) {
		m_TreePath = path;
	}

	/**
	 * Gets tree path
	 * @return Tree path
	 */
	public TreePath[] getTreePath() {
		return m_TreePath;
	}

	/**
	 * Gets possible data flavors
	 */
	public DataFlavor[] getTransferDataFlavors() {
		return m_Flavors;
	}

	/**
	 * Checks whether a specific data flavor is supported
	 * @param df Data flavor
	 * @return TRUE if data flavor is supported, FALSE otherwise
	 */
	public boolean isDataFlavorSupported(DataFlavor df) {
		// Only INFO_FLAVOR matches. A null flavor throws NullPointerException here.
		return df.equals(INFO_FLAVOR);
	}

	/**
	 * Gets transferred data for a specific data flavor
	 * @param df Data flavor
	 * @return Transferred data
	 * @throws IOException Error during data transfer
	 * @throws UnsupportedFlavorException Unsupported data flavor
	 */
	public Object getTransferData(DataFlavor df) 
	throws UnsupportedFlavorException, IOException {
		// Hands back the very array given to the constructor, not a copy, so later changes to it
		// are visible to the receiver.
		if (df.equals(INFO_FLAVOR))
			return m_TreePath;
		else 
			throw new UnsupportedFlavorException(df);
	}

	/**
	 * Public so drop targets can test for this flavor and request the tree paths with it; every
	 * other flavor is refused.
	 */
	public static final DataFlavor INFO_FLAVOR = new DataFlavor(PotentialTreeTransferable.class,
			"PotentialTreePath");
	/**
	 * One array shared by all instances and returned as is from getTransferDataFlavors.
	 */
	static DataFlavor[] m_Flavors = { INFO_FLAVOR };
	protected TreePath[] m_TreePath;

}

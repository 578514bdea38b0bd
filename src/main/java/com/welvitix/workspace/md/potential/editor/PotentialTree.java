package com.welvitix.workspace.md.potential.editor;

import com.commonplatform.framework.ui.JTreeEx;

import java.awt.datatransfer.Transferable;

import javax.swing.tree.TreePath;

/**
 * Tree component for potential editor dialog that provides support for drag and
 * drop for structured information contained in each node.
 */
public class PotentialTree extends JTreeEx {

	private static final long serialVersionUID = 1L;

	/**
	 * A drag carries the dragged paths themselves, which a drop target can read only through
	 * PotentialTreeTransferable.INFO_FLAVOR.
	 */
	@Override
	protected Transferable getTransferable(TreePath[] path) {
		return new PotentialTreeTransferable(path);
	}
}

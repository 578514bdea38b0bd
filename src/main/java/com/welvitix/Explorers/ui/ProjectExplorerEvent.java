package com.welvitix.Explorers.ui;

import com.welvitix.treemodel.DefaultProjectTreeNode;

import java.io.File;
import java.util.EventObject;

/**
 * An event of a project explorer about one node of its tree.
 */
public class ProjectExplorerEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final boolean m_display;

	private final boolean m_savePlacement;

	/**
	 * An event that asks neither to display the item nor to save the window placement.
	 * @param node the node concerned
	 */
	public ProjectExplorerEvent(DefaultProjectTreeNode node) {
		this(node, false, false);
	}

	/**
	 * @param node the node concerned
	 * @param display true when a new item should be opened
	 * @param savePlacement true when the windows' placement of a closing project should be saved
	 */
	public ProjectExplorerEvent(DefaultProjectTreeNode node, boolean display, boolean savePlacement) {
		super(node);
		m_display = display;
		m_savePlacement = savePlacement;
	}

	/**
	 * @return the node concerned
	 */
	public DefaultProjectTreeNode getNode() {
		return (DefaultProjectTreeNode) getSource();
	}

	/**
	 * @return the file or folder of the node
	 */
	public File getFile() {
		return getNode().getFilePath();
	}

	/**
	 * @return true when a new item should be opened
	 */
	public boolean isDisplay() {
		return m_display;
	}

	/**
	 * @return true when the windows' placement of a closing project should be saved
	 */
	public boolean isSavePlacement() {
		return m_savePlacement;
	}
}

package com.welvitix.treemodel;

import com.commonplatform.database.Database;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The node of a database in the database explorers; its children are its queries and hit lists.
 */
public class DatabaseNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	/**
	 * @param database the database
	 */
	public DatabaseNode(Database database) {
		super(database, true);
	}

	/**
	 * @return the database
	 */
	public Database getDatabase() {
		return (Database) getUserObject();
	}

	@Override
	public String toString() {
		return getDatabase() == null ? "" : getDatabase().getDisplayName();
	}
}

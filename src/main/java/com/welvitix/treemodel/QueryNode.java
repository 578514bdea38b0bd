package com.welvitix.treemodel;

import com.commonplatform.database.Database;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The node of a stored query of a database.
 */
public class QueryNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	private final Database m_database;

	/**
	 * @param database the database queried
	 * @param query the text of the query
	 */
	public QueryNode(Database database, String query) {
		super(query, false);
		m_database = database;
	}

	/**
	 * @return the database queried
	 */
	public Database getDatabase() {
		return m_database;
	}

	/**
	 * @return the text of the query
	 */
	public String getQuery() {
		return (String) getUserObject();
	}
}

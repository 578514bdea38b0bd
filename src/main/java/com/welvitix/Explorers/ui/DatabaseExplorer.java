package com.welvitix.Explorers.ui;

import com.commonplatform.database.Database;
import com.commonplatform.database.HitList;
import com.commonplatform.database.MergedHitList;
import com.commonplatform.framework.ui.DockableFrameEx;
import com.jidesoft.docking.DockContext;
import com.commonplatform.idatabase.IDatabaseItem;
import com.welvitix.treemodel.DatabaseNode;
import com.welvitix.treemodel.HitListItemNode;
import com.welvitix.treemodel.HitListNode;
import com.welvitix.treemodel.MergedHitListNode;
import com.welvitix.treemodel.QueryNode;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The Database Explorer: a docked tree of the databases, their queries, hit lists and hits. A
 * click on a database or query, or a double click on a hit list or hit, is passed to the
 * listeners (the main frame opens hits and hit lists).
 */
public class DatabaseExplorer extends DockableFrameEx {

	private static final long serialVersionUID = 1L;

	private static DatabaseExplorer m_instance;

	private final DefaultMutableTreeNode m_root = new DefaultMutableTreeNode(ResourceManager.getString("DATABASES"));

	private final DefaultTreeModel m_model = new DefaultTreeModel(m_root);

	private final JTree m_tree = new JTree(m_model);

	private final EventListenerList m_listeners = new EventListenerList();

	/**
	 * @return the explorer
	 */
	public static DatabaseExplorer getInstance() {
		if (m_instance == null) {
			m_instance = new DatabaseExplorer();
		}
		return m_instance;
	}

	private DatabaseExplorer() {
		super();
		setKey("WELVITIXDatabaseExplorer");
		setTitle(ResourceManager.getString("DATABASE_EXPLORER_TITLE"));
		m_tree.setRootVisible(false);
		m_tree.setShowsRootHandles(true);
		m_tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				TreePath path = m_tree.getPathForLocation(e.getX(), e.getY());
				if (path != null) {
					nodeClicked(path.getLastPathComponent(), e.getClickCount());
				}
			}
		});
		getContext().setInitSide(DockContext.DOCK_SIDE_EAST);
		getContext().setInitMode(DockContext.STATE_HIDDEN);
		getContentPane().add(new JScrollPane(m_tree));
		setPreferredSize(new Dimension(250, 300));
	}

	/** Passes a click to the listeners. */
	void nodeClicked(Object node, int clickCount) {
		for (DatabaseExplorerListener l : m_listeners.getListeners(DatabaseExplorerListener.class)) {
			if (node instanceof DatabaseNode) {
				l.itemClicked((DatabaseNode) node);
			} else if (node instanceof QueryNode) {
				l.itemClicked((QueryNode) node);
			} else if (clickCount == 2 && node instanceof HitListNode) {
				l.openList((HitListNode) node);
			} else if (clickCount == 2 && node instanceof MergedHitListNode) {
				l.openList((MergedHitListNode) node);
			} else if (clickCount == 2 && node instanceof HitListItemNode) {
				l.itemClicked((HitListItemNode) node);
			}
		}
	}

	/**
	 * @param listener a listener of the tree
	 */
	public void addListener(DatabaseExplorerListener listener) {
		m_listeners.add(DatabaseExplorerListener.class, listener);
	}

	/**
	 * Shows a database (once).
	 * @param database the database
	 * @return its node
	 */
	public DatabaseNode addDatabase(Database database) {
		for (int i = 0; i < m_root.getChildCount(); i++) {
			DatabaseNode node = (DatabaseNode) m_root.getChildAt(i);
			if (node.getDatabase() == database) {
				return node;
			}
		}
		DatabaseNode node = new DatabaseNode(database);
		m_model.insertNodeInto(node, m_root, m_root.getChildCount());
		m_tree.expandPath(new TreePath(m_root));
		return node;
	}

	/**
	 * Shows a hit list and its hits under its database.
	 * @param database the database searched
	 * @param hitList the hit list
	 * @param hits the items found
	 * @return the node of the hit list
	 */
	public HitListNode addHitList(Database database, HitList hitList, List<IDatabaseItem> hits) {
		DatabaseNode parent = addDatabase(database);
		HitListNode node = new HitListNode(hitList);
		for (IDatabaseItem hit : hits) {
			node.add(new HitListItemNode(hitList, hit));
		}
		m_model.insertNodeInto(node, parent, parent.getChildCount());
		m_tree.expandPath(new TreePath(parent.getPath()));
		return node;
	}

	/**
	 * Shows a merged hit list at the top of the tree.
	 * @param hitList the merged hit list
	 * @return its node
	 */
	public MergedHitListNode addHitList(MergedHitList hitList) {
		MergedHitListNode node = new MergedHitListNode(hitList);
		m_model.insertNodeInto(node, m_root, m_root.getChildCount());
		return node;
	}
}

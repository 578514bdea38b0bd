package com.welvitix.Explorers.ui;

import com.commonplatform.database.Database;
import com.commonplatform.database.DatabaseManager;
import com.commonplatform.database.HitList;
import com.commonplatform.database.MergedHitList;
import com.commonplatform.framework.ui.DockableFrameEx;
import com.jidesoft.docking.DockContext;
import com.commonplatform.idatabase.IDatabaseItem;
import com.welvitix.treemodel.DatabaseNode;
import com.welvitix.treemodel.HitListItemNode;
import com.welvitix.treemodel.HitListNode;
import com.welvitix.treemodel.MergedHitListNode;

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
 * The Database Browser: a docked tree of the registered databases ({@link DatabaseManager}), their
 * saved hit lists and the hits, filled again each time it is shown. Selecting a database, a hit
 * list or a hit, and double-clicking a hit (retrieving it), is passed to the listeners (the main
 * frame opens retrieved hits); double-clicking a hit list opens it for the listeners that are also
 * {@link DatabaseExplorerListener}s.
 */
public class DatabaseBrowser extends DockableFrameEx {

	private static final long serialVersionUID = 1L;

	private static DatabaseBrowser m_instance;

	private final DefaultMutableTreeNode m_root = new DefaultMutableTreeNode(ResourceManager.getString("DATABASES"));

	private final DefaultTreeModel m_model = new DefaultTreeModel(m_root);

	private final JTree m_tree = new JTree(m_model);

	private final EventListenerList m_listeners = new EventListenerList();

	/**
	 * @return the browser
	 */
	public static DatabaseBrowser getInstance() {
		if (m_instance == null) {
			m_instance = new DatabaseBrowser();
		}
		return m_instance;
	}

	private DatabaseBrowser() {
		super();
		setKey("WELVITIXDatabaseBrowser");
		setTitle(ResourceManager.getString("DATABASE_BROWSER_TITLE"));
		m_tree.setRootVisible(false);
		m_tree.setShowsRootHandles(true);
		m_tree.addTreeSelectionListener(e -> {
			if (e.getPath() != null && e.isAddedPath()) {
				selected(e.getPath().getLastPathComponent());
			}
		});
		m_tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				TreePath path = m_tree.getPathForLocation(e.getX(), e.getY());
				Object node = path == null || e.getClickCount() != 2 ? null : path.getLastPathComponent();
				if (node instanceof HitListItemNode) {
					retrieved((HitListItemNode) node);
				} else if (node instanceof HitListNode || node instanceof MergedHitListNode) {
					opened((DefaultMutableTreeNode) node);
				}
			}
		});
		getContext().setInitSide(DockContext.DOCK_SIDE_EAST);
		getContext().setInitMode(DockContext.STATE_HIDDEN);
		getContentPane().add(new JScrollPane(m_tree));
		setPreferredSize(new Dimension(250, 300));
	}

	private DatabaseBrowserListener[] listeners() {
		return m_listeners.getListeners(DatabaseBrowserListener.class);
	}

	/** Passes a selection to the listeners. */
	void selected(Object node) {
		for (DatabaseBrowserListener l : listeners()) {
			if (node instanceof DatabaseNode) {
				l.databaseSelected(((DatabaseNode) node).getDatabase());
			} else if (node instanceof HitListNode) {
				l.hitListSelected(((HitListNode) node).getHitList());
			} else if (node instanceof MergedHitListNode) {
				l.hitListSelected(((MergedHitListNode) node).getHitList());
			} else if (node instanceof HitListItemNode) {
				HitListItemNode.Entry entry = ((HitListItemNode) node).getItem();
				l.itemChanged(databaseOf(node), entry.getItem());
			}
		}
	}

	/** Passes a retrieved hit to the listeners. */
	void retrieved(HitListItemNode node) {
		for (DatabaseBrowserListener l : listeners()) {
			l.itemRetrieved(databaseOf(node), node.getItem().getItem());
		}
	}

	/** Passes a hit list to open to the listeners that open lists. */
	void opened(DefaultMutableTreeNode node) {
		for (DatabaseExplorerListener l : m_listeners.getListeners(DatabaseExplorerListener.class)) {
			if (node instanceof HitListNode) {
				l.openList((HitListNode) node);
			} else {
				l.openList((MergedHitListNode) node);
			}
		}
	}

	/**
	 * Shows the frame filled with the registered databases and their saved hit lists, or hides it.
	 * @param visible true to show the frame
	 */
	@Override
	public void showFrame(boolean visible) {
		if (visible) {
			showRegister(DatabaseManager.getInstance());
		}
		super.showFrame(visible);
	}

	/**
	 * Fills the tree with the databases of a register and their saved hit lists.
	 * @param manager the register
	 */
	void showRegister(DatabaseManager manager) {
		m_root.removeAllChildren();
		m_model.nodeStructureChanged(m_root);
		for (Database database : manager.getDatabases()) {
			addDatabase(database);
		}
		for (HitList hitList : manager.getHitLists()) {
			addHitList(hitList.getDatabase(), hitList, hitList.getList().getItems());
		}
	}

	/** @return the database above a node, or null */
	private static Database databaseOf(Object node) {
		Object n = node;
		while (n instanceof DefaultMutableTreeNode) {
			if (n instanceof DatabaseNode) {
				return ((DatabaseNode) n).getDatabase();
			}
			n = ((DefaultMutableTreeNode) n).getParent();
		}
		return null;
	}

	/**
	 * @param listener a listener of the browser; when it is also a {@link DatabaseExplorerListener}
	 *            it opens the hit lists double-clicked
	 */
	public void addListener(DatabaseBrowserListener listener) {
		m_listeners.add(DatabaseBrowserListener.class, listener);
		if (listener instanceof DatabaseExplorerListener) {
			m_listeners.add(DatabaseExplorerListener.class, (DatabaseExplorerListener) listener);
		}
	}

	/**
	 * Shows a database (once).
	 * @param database the database
	 * @return its node
	 */
	public DatabaseNode addDatabase(Database database) {
		for (int i = 0; i < m_root.getChildCount(); i++) {
			if (m_root.getChildAt(i) instanceof DatabaseNode && ((DatabaseNode) m_root.getChildAt(i)).getDatabase() == database) {
				return (DatabaseNode) m_root.getChildAt(i);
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

/*
 * Stand-in for com.jidesoft.docking.DockableFrame of the commercial JIDE Docking Framework (not
 * served by any registry). Part of the project's own small docking layer: a titled panel that a
 * DockingManager docks at one side of the main frame's workspace.
 */
package com.jidesoft.docking;

import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.docking.event.DockableFrameListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.EventListenerList;

/**
 * A panel with a title bar (title and a hide button) and a content pane. Components added to the
 * frame itself, and the layout set on it, go to the content pane, as with a JFrame. The frame's
 * placement (side, hidden state, size) is kept in its {@link DockContext}; showing and hiding go
 * through the {@link DockingManager} that holds it.
 */
public class DockableFrame extends JPanel {
	private static final long serialVersionUID = 1L;

	private String m_key;
	private String m_title;
	private Icon m_icon;
	private final DockContext m_context = new DockContext();
	private int m_dockableSides = DockContext.DOCK_SIDE_ALL;
	private DockingManager m_dockingManager;
	private final EventListenerList m_listeners = new EventListenerList();
	private final JPanel m_titleBar;
	private final JLabel m_titleLabel;
	private final JPanel m_contentPane;
	private boolean m_redirect = false;
	private boolean m_active = false;

	/**
	 * Creates a frame without key; the key is set later with setKey.
	 */
	public DockableFrame() {
		this(null, null);
	}

	/**
	 * Creates a frame whose key is also its title.
	 */
	public DockableFrame(String key) {
		this(key, null);
	}

	/**
	 * Creates a frame whose key is also its title, with an icon for the title bar.
	 */
	public DockableFrame(String key, Icon icon) {
		super(new BorderLayout());
		m_key = key;
		m_title = key;
		m_icon = icon;
		m_titleLabel = new JLabel(key == null ? "" : key, icon, JLabel.LEADING);
		m_titleLabel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		JButton hide = new JButton("\u00d7");
		hide.setMargin(new Insets(0, 4, 0, 4));
		hide.setFocusable(false);
		hide.setBorderPainted(false);
		hide.setContentAreaFilled(false);
		hide.setToolTipText("Hide");
		hide.addActionListener(e -> {
			if (m_dockingManager != null)
				m_dockingManager.hideFrame(getKey());
		});
		m_titleBar = new JPanel(new BorderLayout());
		m_titleBar.setBackground(UIManager.getColor("InternalFrame.inactiveTitleBackground"));
		m_titleBar.add(m_titleLabel, BorderLayout.CENTER);
		m_titleBar.add(hide, BorderLayout.EAST);
		m_titleBar.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				if (m_dockingManager == null)
					return;
				if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
					if (m_dockingManager.isShowGripper())
						showSidePopup(e);
				} else {
					m_dockingManager.activateFrame(getKey());
				}
			}
		});
		m_contentPane = new JPanel(new BorderLayout());
		super.addImpl(m_titleBar, BorderLayout.NORTH, -1);
		super.addImpl(m_contentPane, BorderLayout.CENTER, -1);
		setBorder(BorderFactory.createEtchedBorder());
		m_redirect = true;
	}

	private void showSidePopup(MouseEvent e) {
		JPopupMenu popup = new JPopupMenu();
		String[] names = { "Dock Top", "Dock Bottom", "Dock Right", "Dock Left" };
		int[] sides = { DockContext.DOCK_SIDE_NORTH, DockContext.DOCK_SIDE_SOUTH, DockContext.DOCK_SIDE_EAST,
				DockContext.DOCK_SIDE_WEST };
		for (int i = 0; i < sides.length; i++) {
			final int side = sides[i];
			JMenuItem item = new JMenuItem(names[i]);
			item.setEnabled(isDockableAt(side) && m_context.getCurrentDockSide() != side);
			item.addActionListener(a -> m_dockingManager.dockFrame(getKey(), side));
			popup.add(item);
		}
		popup.addSeparator();
		JMenuItem hide = new JMenuItem("Hide");
		hide.addActionListener(a -> m_dockingManager.hideFrame(getKey()));
		popup.add(hide);
		popup.show(e.getComponent(), e.getX(), e.getY());
	}

	/** Returns the key that names the frame in its docking manager and in saved layouts. */
	public String getKey() {
		return m_key;
	}

	/** Sets the key; the title follows it while no title was set. */
	public void setKey(String key) {
		if (m_title == null || m_title.equals(m_key))
			setTitle(key);
		m_key = key;
	}

	/** Returns the title shown in the title bar. */
	public String getTitle() {
		return m_title;
	}

	/** Sets the title shown in the title bar. */
	public void setTitle(String title) {
		m_title = title;
		m_titleLabel.setText(title == null ? "" : title);
	}

	/** Returns the title bar icon. */
	public Icon getFrameIcon() {
		return m_icon;
	}

	/** Sets the title bar icon. */
	public void setFrameIcon(Icon icon) {
		m_icon = icon;
		m_titleLabel.setIcon(icon);
	}

	/** Returns the placement state of the frame. */
	public DockContext getContext() {
		return m_context;
	}

	/**
	 * Sets the sides the frame may dock at (DOCK_SIDE_* constants or'ed together). A frame whose
	 * initial side is not allowed starts at the first allowed side.
	 */
	public void setDockable(int sides) {
		m_dockableSides = sides & DockContext.DOCK_SIDE_ALL;
	}

	/** Returns the sides the frame may dock at. */
	public int getDockableSides() {
		return m_dockableSides;
	}

	/** Returns true if the frame may dock at the given side. */
	public boolean isDockableAt(int side) {
		return m_dockableSides == 0 || (m_dockableSides & side) != 0;
	}

	/** Returns the content pane; the frame's own add and setLayout calls go to it too. */
	public Container getContentPane() {
		return m_contentPane;
	}

	/** Returns the title bar panel. */
	public JPanel getTitleBar() {
		return m_titleBar;
	}

	/** Returns the docking manager holding the frame, or null before it is added. */
	public DockingManager getDockingManager() {
		return m_dockingManager;
	}

	/** Called by the docking manager when the frame is added to or removed from it. */
	public void setDockingManager(DockingManager manager) {
		m_dockingManager = manager;
	}

	/** Returns true while the frame is hidden (also before it is added to a docking manager). */
	public boolean isHidden() {
		return m_context.isHidden();
	}

	/** Returns true while the frame is the active frame of its docking manager. */
	public boolean isActive() {
		return m_active;
	}

	/** Called by the docking manager; paints the title bar as active or inactive. */
	void setActive(boolean active) {
		m_active = active;
		m_titleBar.setBackground(UIManager.getColor(active ? "InternalFrame.activeTitleBackground"
				: "InternalFrame.inactiveTitleBackground"));
		m_titleLabel.setForeground(UIManager.getColor(active ? "InternalFrame.activeTitleForeground"
				: "InternalFrame.inactiveTitleForeground"));
		m_titleBar.repaint();
	}

	/** Adds a listener for the frame's events. */
	public void addDockableFrameListener(DockableFrameListener listener) {
		m_listeners.add(DockableFrameListener.class, listener);
	}

	/** Removes a listener for the frame's events. */
	public void removeDockableFrameListener(DockableFrameListener listener) {
		m_listeners.remove(DockableFrameListener.class, listener);
	}

	/** Returns the listeners for the frame's events. */
	public DockableFrameListener[] getDockableFrameListeners() {
		return m_listeners.getListeners(DockableFrameListener.class);
	}

	/** Sends an event of the given kind (a DockableFrameEvent.DOCKABLE_FRAME_* constant) to the listeners. */
	public void fireDockableFrameEvent(int id) {
		DockableFrameEvent event = new DockableFrameEvent(this, id);
		for (DockableFrameListener l : getDockableFrameListeners()) {
			switch (id) {
			case DockableFrameEvent.DOCKABLE_FRAME_ADDED: l.dockableFrameAdded(event); break;
			case DockableFrameEvent.DOCKABLE_FRAME_REMOVED: l.dockableFrameRemoved(event); break;
			case DockableFrameEvent.DOCKABLE_FRAME_SHOWN: l.dockableFrameShown(event); break;
			case DockableFrameEvent.DOCKABLE_FRAME_HIDDEN: l.dockableFrameHidden(event); break;
			case DockableFrameEvent.DOCKABLE_FRAME_ACTIVATED: l.dockableFrameActivated(event); break;
			case DockableFrameEvent.DOCKABLE_FRAME_DEACTIVATED: l.dockableFrameDeactivated(event); break;
			default: break;
			}
		}
	}

	/** Removes the frame from its docking manager and empties it. */
	public void dispose() {
		if (m_dockingManager != null)
			m_dockingManager.removeFrame(getKey());
		m_contentPane.removeAll();
	}

	@Override
	protected void addImpl(Component comp, Object constraints, int index) {
		if (m_redirect)
			m_contentPane.add(comp, constraints, index);
		else
			super.addImpl(comp, constraints, index);
	}

	@Override
	public void setLayout(LayoutManager mgr) {
		if (m_redirect)
			m_contentPane.setLayout(mgr);
		else
			super.setLayout(mgr);
	}

	@Override
	public void remove(Component comp) {
		if (m_redirect && comp.getParent() == m_contentPane)
			m_contentPane.remove(comp);
		else
			super.remove(comp);
	}

	@Override
	public void removeAll() {
		if (m_redirect)
			m_contentPane.removeAll();
		else
			super.removeAll();
	}

	@Override
	public String toString() {
		return "DockableFrame[" + m_key + "]";
	}
}

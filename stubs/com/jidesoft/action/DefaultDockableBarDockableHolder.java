/*
 * Stand-in for com.jidesoft.action.DefaultDockableBarDockableHolder of the commercial JIDE Action
 * Framework (not served by any registry). Part of the project's own small docking layer: a JFrame
 * that holds a DockingManager (dockable frames around a workspace) and a DockableBarManager
 * (command bars above them).
 */
package com.jidesoft.action;

import com.jidesoft.docking.DockingManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.HeadlessException;

import javax.swing.JFrame;

/**
 * Main frame with docking. Its content pane has the bar area at the north and the docking
 * manager's main container at the centre; the south is left free (for a status bar). The
 * application puts its desktop into {@code getDockingManager().getWorkspace()}.
 */
public class DefaultDockableBarDockableHolder extends JFrame {
	private static final long serialVersionUID = 1L;

	private final DockingManager m_dockingManager;
	private final DockableBarManager m_dockableBarManager;

	/** Creates an untitled holder. */
	public DefaultDockableBarDockableHolder() throws HeadlessException {
		this("");
	}

	/** Creates a holder with a title. */
	public DefaultDockableBarDockableHolder(String title) throws HeadlessException {
		super(title);
		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		m_dockableBarManager = new DockableBarManager();
		m_dockingManager = new DockingManager(content);
		m_dockingManager.setLayoutBarStore(m_dockableBarManager);
		content.add(m_dockableBarManager.getBarArea(), BorderLayout.NORTH);
		content.add(m_dockingManager.getMainContainer(), BorderLayout.CENTER);
	}

	/** Returns the docking manager of the dockable frames. */
	public DockingManager getDockingManager() {
		return m_dockingManager;
	}

	/** Returns the manager of the command bars. */
	public DockableBarManager getDockableBarManager() {
		return m_dockableBarManager;
	}
}

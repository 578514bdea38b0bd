/*
 * Stand-in for com.jidesoft.action.CommandBar of the commercial JIDE Action Framework (not served
 * by any registry; jide-oss has only com.jidesoft.swing). Part of the project's own small docking
 * layer: a menu bar that also takes tool buttons and separators, held by a DockableBarManager.
 */
package com.jidesoft.action;

import java.awt.Dimension;

import javax.swing.JMenuBar;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * A bar of menus and tool buttons with a key (its name in the DockableBarManager), a title and
 * the placement it starts with. Shown and hidden with setVisible or through the manager.
 */
public class CommandBar extends JMenuBar {
	private static final long serialVersionUID = 1L;

	private String m_key;
	private String m_title;
	private int m_initSide = DockableBarManager.DOCK_SIDE_NORTH;
	private int m_initMode = DockableBarManager.STATE_HORI_DOCKED;
	private int m_initIndex = 0;
	private boolean m_hidable = true;

	/** Creates a bar without key. */
	public CommandBar() {
		this(null, null);
	}

	/** Creates a bar whose key is also its title. */
	public CommandBar(String key) {
		this(key, key);
	}

	/** Creates a bar with a key and a title. */
	public CommandBar(String key, String title) {
		m_key = key;
		m_title = title;
		if (key != null)
			super.setName(key);
	}

	/** Returns the key that names the bar in its DockableBarManager. */
	public String getKey() {
		return m_key;
	}

	/** Sets the key that names the bar in its DockableBarManager. */
	public void setKey(String key) {
		m_key = key;
	}

	/** Returns the title. */
	public String getTitle() {
		return m_title;
	}

	/** Sets the title. */
	public void setTitle(String title) {
		m_title = title;
	}

	/** Returns the side the bar starts at (DockableBarManager.DOCK_SIDE_*). */
	public int getInitSide() {
		return m_initSide;
	}

	/** Sets the side the bar starts at (DockableBarManager.DOCK_SIDE_*). */
	public void setInitSide(int side) {
		m_initSide = side;
	}

	/** Returns the mode the bar starts in (DockableBarManager.STATE_*). */
	public int getInitMode() {
		return m_initMode;
	}

	/** Sets the mode the bar starts in (DockableBarManager.STATE_*); STATE_HIDDEN starts it hidden. */
	public void setInitMode(int mode) {
		m_initMode = mode;
	}

	/** Returns the order of the bar among the bars at its side. */
	public int getInitIndex() {
		return m_initIndex;
	}

	/** Sets the order of the bar among the bars at its side. */
	public void setInitIndex(int index) {
		m_initIndex = index;
	}

	/** Returns true if the user may hide the bar. */
	public boolean isHidable() {
		return m_hidable;
	}

	/** Sets whether the user may hide the bar. */
	public void setHidable(boolean hidable) {
		m_hidable = hidable;
	}

	/** Returns true while the bar is hidden. */
	public boolean isHidden() {
		return !isVisible();
	}

	/** Adds a vertical separator after the last item. */
	public void addSeparator() {
		JSeparator sep = new JSeparator(SwingConstants.VERTICAL);
		Dimension d = new Dimension(8, 20);
		sep.setPreferredSize(d);
		sep.setMaximumSize(d);
		add(sep);
	}
}

/*
 * Stand-in for com.jidesoft.action.DockableBarManager of the commercial JIDE Action Framework
 * (not served by any registry). Part of the project's own small docking layer: it holds the
 * CommandBars of a main frame in a bar area above the docked frames.
 */
package com.jidesoft.action;

import com.jidesoft.docking.DockingManager;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Keeps command bars by key and lays them out, one row each, in the bar area
 * ({@link #getBarArea()}), ordered by their initial index. Bars are shown and hidden by key; their
 * hidden state is saved and loaded with the docking manager's layouts.
 */
public class DockableBarManager implements DockingManager.LayoutBarStore {

	/** Bar side: top of the frame. */
	public static final int DOCK_SIDE_NORTH = 1;
	/** Bar side: bottom of the frame (this layer puts every bar in the top area). */
	public static final int DOCK_SIDE_SOUTH = 2;
	/** Bar mode: hidden. */
	public static final int STATE_HIDDEN = 1;
	/** Bar mode: docked horizontally. */
	public static final int STATE_HORI_DOCKED = 2;

	private final Map<String, CommandBar> m_bars = new LinkedHashMap<String, CommandBar>();
	private final JPanel m_barArea = new JPanel();

	/** Creates a manager with an empty bar area. */
	public DockableBarManager() {
		m_barArea.setLayout(new BoxLayout(m_barArea, BoxLayout.Y_AXIS));
	}

	/** Returns the panel the bars are shown in; the holder puts it at the top of the frame. */
	public JComponent getBarArea() {
		return m_barArea;
	}

	/**
	 * Adds a bar under its key (its name if it has no key); a bar with the same key is replaced.
	 * The bar starts hidden if its initial mode is STATE_HIDDEN.
	 */
	public void addDockableBar(CommandBar bar) {
		if (bar == null)
			return;
		String key = keyOf(bar);
		if (m_bars.containsKey(key))
			removeDockableBar(key);
		m_bars.put(key, bar);
		bar.setVisible(bar.getInitMode() != STATE_HIDDEN);
		relayout();
	}

	/** Removes the bar with this key. */
	public void removeDockableBar(String key) {
		if (m_bars.remove(key) != null)
			relayout();
	}

	/** Returns the bar with this key, or null. */
	public CommandBar getDockableBar(String key) {
		return key == null ? null : m_bars.get(key);
	}

	/** Returns all bars, in the order they were added. */
	public Collection<CommandBar> getAllDockableBars() {
		return new ArrayList<CommandBar>(m_bars.values());
	}

	/** Returns the keys of all bars, in the order they were added. */
	public List<String> getAllDockableBarNames() {
		return new ArrayList<String>(m_bars.keySet());
	}

	/** Shows the bar with this key. */
	public void showDockableBar(String key) {
		setBarVisible(key, true);
	}

	/** Hides the bar with this key. */
	public void hideDockableBar(String key) {
		setBarVisible(key, false);
	}

	/** Returns true if a bar with this key exists and is hidden. */
	public boolean isDockableBarHidden(String key) {
		CommandBar bar = getDockableBar(key);
		return bar != null && !bar.isVisible();
	}

	/** Removes every bar. */
	public void removeAllDockableBars() {
		m_bars.clear();
		relayout();
	}

	@Override
	public void saveBarState(Properties props) {
		for (Map.Entry<String, CommandBar> e : m_bars.entrySet())
			props.setProperty("bar." + e.getKey() + ".hidden", Boolean.toString(!e.getValue().isVisible()));
	}

	@Override
	public void loadBarState(Properties props) {
		for (Map.Entry<String, CommandBar> e : m_bars.entrySet()) {
			String hidden = props.getProperty("bar." + e.getKey() + ".hidden");
			if (hidden != null)
				e.getValue().setVisible(!Boolean.parseBoolean(hidden));
		}
		relayout();
	}

	private void setBarVisible(String key, boolean visible) {
		CommandBar bar = getDockableBar(key);
		if (bar == null || bar.isVisible() == visible)
			return;
		bar.setVisible(visible);
		relayout();
	}

	private void relayout() {
		m_barArea.removeAll();
		List<CommandBar> bars = new ArrayList<CommandBar>(m_bars.values());
		bars.sort(Comparator.comparingInt(CommandBar::getInitIndex));
		for (CommandBar bar : bars) {
			bar.setAlignmentX(Component.LEFT_ALIGNMENT);
			m_barArea.add(bar);
		}
		m_barArea.revalidate();
		m_barArea.repaint();
	}

	private static String keyOf(CommandBar bar) {
		if (bar.getKey() != null)
			return bar.getKey();
		return bar.getName() != null ? bar.getName() : "Bar" + System.identityHashCode(bar);
	}
}

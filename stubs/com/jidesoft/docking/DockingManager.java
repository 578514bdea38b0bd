/*
 * Stand-in for com.jidesoft.docking.DockingManager of the commercial JIDE Docking Framework (not
 * served by any registry). The project's own small docking layer on Swing: dockable frames docked
 * at the four sides of a central workspace, shown, hidden and toggled, with layouts saved to and
 * loaded from files by name.
 */
package com.jidesoft.docking;

import com.jidesoft.docking.event.DockableFrameEvent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds the dockable frames of one main frame. The main container (see {@link #getMainContainer()})
 * shows the workspace (see {@link #getWorkspace()}, where the application puts its desktop) in the
 * middle, and the frames that are not hidden at the north, south, east and west sides, stacked
 * when several share a side, with split dividers to resize them.
 * <p>
 * Layouts are Java properties files named {@code <name>.layout} in the layout directory (by default
 * {@code <user.home>/.docking/<profile key>}); the layout {@value #DEFAULT_LAYOUT} is the one that
 * {@link #saveLayoutData()} and {@link #loadLayoutData()} use. A layout file holds, for each frame key,
 * {@code frame.<key>.side} (a DockContext.DOCK_SIDE_* value), {@code frame.<key>.hidden},
 * {@code frame.<key>.size} and {@code frame.<key>.index}, and, for each command bar key of the
 * attached {@link LayoutBarStore}, {@code bar.<key>.hidden}. Frames a layout does not name keep their
 * current placement.
 */
public class DockingManager {
	private static final Logger logger = LogManager.getLogger(DockingManager.class);

	/** Name of the layout saved and loaded by saveLayoutData/loadLayoutData. */
	public static final String DEFAULT_LAYOUT = "default";
	/** File name extension of saved layouts. */
	public static final String LAYOUT_EXTENSION = ".layout";

	private static final int[] SIDES = { DockContext.DOCK_SIDE_NORTH, DockContext.DOCK_SIDE_SOUTH,
			DockContext.DOCK_SIDE_EAST, DockContext.DOCK_SIDE_WEST };

	/**
	 * Something besides the frames whose state goes into the layout files (the command bars of the
	 * holder's DockableBarManager).
	 */
	public interface LayoutBarStore {
		/** Writes the state of the bars into the properties, under keys starting "bar.". */
		void saveBarState(Properties props);

		/** Reads the state of the bars back from the properties. */
		void loadBarState(Properties props);
	}

	private final Map<String, DockableFrame> m_frames = new LinkedHashMap<String, DockableFrame>();
	private final JPanel m_mainContainer = new JPanel(new BorderLayout());
	private final JPanel m_workspace = new JPanel(new BorderLayout());
	private final Container m_rootContainer;
	private String m_profileKey = "default";
	private File m_layoutDirectory = null;
	private boolean m_showGripper = false;
	private DockableFrame m_activeFrame = null;
	private LayoutBarStore m_barStore = null;
	private int m_addCount = 0;
	private final PropertyChangeListener m_focusListener = evt -> updateActiveFrame((Component) evt.getNewValue());

	/**
	 * Creates a docking manager for a main frame; the caller puts {@link #getMainContainer()} into
	 * the root container (normally its content pane, at the centre).
	 */
	public DockingManager(Container rootContainer) {
		m_rootContainer = rootContainer;
		m_workspace.setName("DockingWorkspace");
		m_mainContainer.add(m_workspace, BorderLayout.CENTER);
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("focusOwner",
				m_focusListener);
	}

	/** Returns the container the manager was created for. */
	public Container getRootContainer() {
		return m_rootContainer;
	}

	/** Returns the panel that holds the workspace and the docked frames. */
	public JComponent getMainContainer() {
		return m_mainContainer;
	}

	/** Returns the workspace: the area between the docked frames, where the desktop goes. */
	public JComponent getWorkspace() {
		return m_workspace;
	}

	/** Sets the bar store whose state is saved and loaded with the layouts. */
	public void setLayoutBarStore(LayoutBarStore store) {
		m_barStore = store;
	}

	/**
	 * Adds a frame, docked at its context's initial side (or the first side it may dock at). It is
	 * shown or hidden as it was shown or hidden before it was added; otherwise it is shown unless its
	 * initial mode is hidden or auto-hide. A frame with the same key replaces the earlier one.
	 */
	public void addFrame(DockableFrame frame) {
		if (frame == null)
			return;
		if (frame.getKey() == null)
			frame.setKey("Frame" + (m_addCount + 1));
		DockableFrame old = m_frames.get(frame.getKey());
		if (old != null && old != frame)
			removeFrame(old.getKey());
		DockContext ctx = frame.getContext();
		int side = ctx.getInitSide();
		if (!frame.isDockableAt(side))
			side = firstAllowedSide(frame);
		ctx.setCurrentDockSide(side);
		if (ctx.getIndex() < 0)
			ctx.setIndex(m_addCount);
		m_addCount++;
		ctx.setHidden(ctx.isHiddenSet() ? ctx.isHidden() : ctx.isInitHidden());
		frame.setVisible(!ctx.isHidden());
		frame.setDockingManager(this);
		m_frames.put(frame.getKey(), frame);
		relayout();
		frame.fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_ADDED);
		if (!ctx.isHidden())
			frame.fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_SHOWN);
	}

	/** Removes the frame with this key. */
	public void removeFrame(String key) {
		DockableFrame frame = m_frames.remove(key);
		if (frame == null)
			return;
		if (m_activeFrame == frame)
			setActiveFrame(null);
		frame.setDockingManager(null);
		frame.getContext().setHidden(true);
		relayout();
		frame.fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_REMOVED);
	}

	/** Returns the frame with this key, or null. */
	public DockableFrame getFrame(String key) {
		return m_frames.get(key);
	}

	/** Returns the keys of all frames, in the order they were added. */
	public List<String> getAllFrameNames() {
		return new ArrayList<String>(m_frames.keySet());
	}

	/** Returns all frames, in the order they were added. */
	public Collection<DockableFrame> getAllFrames() {
		return new ArrayList<DockableFrame>(m_frames.values());
	}

	/** Shows the frame with this key at its current side. */
	public void showFrame(String key) {
		setFrameHidden(m_frames.get(key), false);
	}

	/** Hides the frame with this key. */
	public void hideFrame(String key) {
		setFrameHidden(m_frames.get(key), true);
	}

	/** Shows the frame with this key if hidden, hides it otherwise. */
	public void toggleFrame(String key) {
		DockableFrame frame = m_frames.get(key);
		if (frame != null)
			setFrameHidden(frame, !frame.isHidden());
	}

	/** Shows the frame with this key and gives it the focus. */
	public void activateFrame(String key) {
		DockableFrame frame = m_frames.get(key);
		if (frame == null)
			return;
		if (frame.isHidden())
			setFrameHidden(frame, false);
		setActiveFrame(frame);
		frame.getContentPane().requestFocusInWindow();
	}

	/** Returns the active frame, or null. */
	public DockableFrame getActiveFrame() {
		return m_activeFrame;
	}

	/** Returns the key of the active frame, or null. */
	public String getActiveFrameKey() {
		return m_activeFrame == null ? null : m_activeFrame.getKey();
	}

	/**
	 * Docks the frame with this key at another side (a DockContext.DOCK_SIDE_* value it may dock
	 * at) and shows it.
	 */
	public void dockFrame(String key, int side) {
		DockableFrame frame = m_frames.get(key);
		if (frame == null || !frame.isDockableAt(side))
			return;
		frame.getContext().setCurrentDockSide(side);
		setFrameHidden(frame, false);
		relayout();
	}

	/** Sets whether the title bars (the grippers) of the frames are shown. */
	public void setShowGripper(boolean show) {
		m_showGripper = show;
	}

	/**
	 * Returns true if grippers are shown: a right click on a frame's title bar then offers to dock
	 * it at another side.
	 */
	public boolean isShowGripper() {
		return m_showGripper;
	}

	/** Sets the profile key: the layouts of each profile are kept apart. */
	public void setProfileKey(String key) {
		m_profileKey = (key == null || key.isEmpty()) ? "default" : key;
	}

	/** Returns the profile key. */
	public String getProfileKey() {
		return m_profileKey;
	}

	/** Sets the directory the named layouts are kept in (null: the per-profile default). */
	public void setLayoutDirectory(String directory) {
		m_layoutDirectory = directory == null ? null : new File(directory);
	}

	/** Returns the directory the named layouts of the current profile are kept in. */
	public File getLayoutDirectory() {
		if (m_layoutDirectory != null)
			return m_layoutDirectory;
		return new File(new File(System.getProperty("user.home"), ".docking"), safeName(m_profileKey));
	}

	/** Returns the names of the saved layouts, sorted, the default layout first. */
	public List<String> getAvailableLayouts() {
		List<String> names = new ArrayList<String>();
		File[] files = getLayoutDirectory().listFiles((dir, name) -> name.endsWith(LAYOUT_EXTENSION));
		if (files == null)
			return names;
		for (File f : files) {
			String n = f.getName();
			names.add(n.substring(0, n.length() - LAYOUT_EXTENSION.length()));
		}
		names.sort(Comparator.comparing((String s) -> !DEFAULT_LAYOUT.equals(s)).thenComparing(s -> s));
		return names;
	}

	/** Saves the current layout as the default layout of the profile. */
	public void saveLayoutData() {
		saveLayoutDataAs(DEFAULT_LAYOUT);
	}

	/** Saves the current layout under a name. */
	public void saveLayoutDataAs(String layoutName) {
		File dir = getLayoutDirectory();
		if (!dir.isDirectory() && !dir.mkdirs()) {
			logger.error("Cannot create layout directory " + dir);
			return;
		}
		saveLayoutDataToFile(new File(dir, safeName(layoutName) + LAYOUT_EXTENSION).getPath());
	}

	/** Saves the current layout to a file. Returns false if it cannot be written. */
	public boolean saveLayoutDataToFile(String path) {
		Properties props = new Properties();
		for (DockableFrame f : m_frames.values()) {
			DockContext c = f.getContext();
			String p = "frame." + f.getKey() + ".";
			props.setProperty(p + "side", Integer.toString(c.getCurrentDockSide()));
			props.setProperty(p + "hidden", Boolean.toString(c.isHidden()));
			props.setProperty(p + "index", Integer.toString(c.getIndex()));
			int size = currentSize(f);
			if (size > 0)
				props.setProperty(p + "size", Integer.toString(size));
		}
		if (m_barStore != null)
			m_barStore.saveBarState(props);
		try (OutputStream out = new FileOutputStream(path)) {
			props.store(out, "docking layout");
			return true;
		} catch (IOException e) {
			logger.error("Cannot save layout to " + path, e);
			return false;
		}
	}

	/** Loads the default layout of the profile (the initial placement if there is none). */
	public void loadLayoutData() {
		loadLayoutDataFrom(DEFAULT_LAYOUT);
	}

	/** Loads the layout saved under a name (the initial placement if there is none). */
	public void loadLayoutDataFrom(String layoutName) {
		File f = new File(getLayoutDirectory(), safeName(layoutName) + LAYOUT_EXTENSION);
		if (!loadLayoutDataFromFile(f.getPath()))
			resetToDefault();
	}

	/**
	 * Loads a layout from a file. If it cannot be read, the frames go back to their initial
	 * placement and false is returned. A layout loaded while the profile has no default layout
	 * yet (the first start, from the install folder's layout) becomes the profile's default, so
	 * it is listed among the available layouts from then on.
	 */
	public boolean loadLayoutDataFromFile(String path) {
		Properties props = new Properties();
		if (path == null || !new File(path).isFile()) {
			logger.info("No layout file " + path + "; using the initial placement");
			resetToDefault();
			return false;
		}
		try (InputStream in = new FileInputStream(path)) {
			props.load(in);
		} catch (IOException | IllegalArgumentException e) {
			logger.error("Cannot read layout " + path, e);
			resetToDefault();
			return false;
		}
		applyLayout(props);
		if (!new File(getLayoutDirectory(), safeName(DEFAULT_LAYOUT) + LAYOUT_EXTENSION).isFile())
			saveLayoutData();
		return true;
	}

	/** Deletes the layout saved under a name. */
	public void removeLayout(String layoutName) {
		File f = new File(getLayoutDirectory(), safeName(layoutName) + LAYOUT_EXTENSION);
		if (f.isFile() && !f.delete())
			logger.error("Cannot delete layout " + f);
	}

	/** Puts every frame back at its initial side and mode. */
	public void resetToDefault() {
		for (DockableFrame f : m_frames.values()) {
			DockContext c = f.getContext();
			int side = f.isDockableAt(c.getInitSide()) ? c.getInitSide() : firstAllowedSide(f);
			c.setCurrentDockSide(side);
			c.setDockedSize(-1);
			changeHidden(f, c.isInitHidden());
		}
		relayout();
	}

	/** Rebuilds the docked sides after frames were added, moved, shown or hidden. */
	public void relayout() {
		// Rebuilding takes the focus owner out of the window for a moment, which drops the focus:
		// it is given back afterwards (to the workspace when its frame was hidden), so the main
		// frame's key bindings keep working.
		Component focus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		boolean inside = focus != null && SwingUtilities.isDescendingFrom(focus, m_mainContainer);
		m_mainContainer.removeAll();
		Component center = m_workspace;
		// north and south wrap the workspace first, then east and west wrap the result
		center = wrap(center, sideComponent(DockContext.DOCK_SIDE_NORTH), DockContext.DOCK_SIDE_NORTH);
		center = wrap(center, sideComponent(DockContext.DOCK_SIDE_SOUTH), DockContext.DOCK_SIDE_SOUTH);
		center = wrap(center, sideComponent(DockContext.DOCK_SIDE_WEST), DockContext.DOCK_SIDE_WEST);
		center = wrap(center, sideComponent(DockContext.DOCK_SIDE_EAST), DockContext.DOCK_SIDE_EAST);
		m_mainContainer.add(center, BorderLayout.CENTER);
		m_mainContainer.revalidate();
		m_mainContainer.repaint();
		if (inside) {
			Component target = focus.isShowing() ? focus
					: m_workspace.getComponentCount() > 0 ? m_workspace.getComponent(0) : m_workspace;
			target.requestFocusInWindow();
		}
	}

	private void applyLayout(Properties props) {
		for (DockableFrame f : m_frames.values()) {
			DockContext c = f.getContext();
			String p = "frame." + f.getKey() + ".";
			int side = parseInt(props.getProperty(p + "side"), c.getCurrentDockSide());
			if (Arrays.stream(SIDES).anyMatch(s -> s == side) && f.isDockableAt(side))
				c.setCurrentDockSide(side);
			c.setDockedSize(parseInt(props.getProperty(p + "size"), c.getDockedSize()));
			c.setIndex(parseInt(props.getProperty(p + "index"), c.getIndex()));
			String hidden = props.getProperty(p + "hidden");
			if (hidden != null)
				changeHidden(f, Boolean.parseBoolean(hidden));
		}
		if (m_barStore != null)
			m_barStore.loadBarState(props);
		relayout();
	}

	private void setFrameHidden(DockableFrame frame, boolean hidden) {
		if (frame == null || frame.isHidden() == hidden)
			return;
		changeHidden(frame, hidden);
		relayout();
	}

	private void changeHidden(DockableFrame frame, boolean hidden) {
		boolean was = frame.isHidden();
		if (hidden) {
			int size = currentSize(frame);
			if (size > 0)
				frame.getContext().setDockedSize(size);
			if (m_activeFrame == frame)
				setActiveFrame(null);
		}
		frame.getContext().setHidden(hidden);
		frame.setVisible(!hidden);
		if (was != hidden)
			frame.fireDockableFrameEvent(hidden ? DockableFrameEvent.DOCKABLE_FRAME_HIDDEN
					: DockableFrameEvent.DOCKABLE_FRAME_SHOWN);
	}

	private void setActiveFrame(DockableFrame frame) {
		if (frame == m_activeFrame)
			return;
		DockableFrame old = m_activeFrame;
		m_activeFrame = frame;
		if (old != null) {
			old.setActive(false);
			old.fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_DEACTIVATED);
		}
		if (frame != null) {
			frame.setActive(true);
			frame.fireDockableFrameEvent(DockableFrameEvent.DOCKABLE_FRAME_ACTIVATED);
		}
	}

	private void updateActiveFrame(Component focusOwner) {
		if (focusOwner == null)
			return;
		for (DockableFrame f : m_frames.values()) {
			if (!f.isHidden() && SwingUtilities.isDescendingFrom(focusOwner, f)) {
				setActiveFrame(f);
				return;
			}
		}
		// the focus went elsewhere in the same window (the workspace, a toolbar)
		if (SwingUtilities.isDescendingFrom(focusOwner, SwingUtilities.getWindowAncestor(m_mainContainer)))
			setActiveFrame(null);
	}

	private Component sideComponent(int side) {
		List<DockableFrame> frames = new ArrayList<DockableFrame>();
		for (DockableFrame f : m_frames.values())
			if (!f.isHidden() && f.getContext().getCurrentDockSide() == side)
				frames.add(f);
		if (frames.isEmpty())
			return null;
		frames.sort(Comparator.comparingInt(f -> f.getContext().getIndex()));
		boolean vertical = DockContext.isVerticalSide(side);
		Component stack = frames.get(frames.size() - 1);
		for (int i = frames.size() - 2; i >= 0; i--) {
			JSplitPane split = new JSplitPane(vertical ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT,
					true, frames.get(i), stack);
			split.setResizeWeight(1.0 / (frames.size() - i));
			split.setBorder(null);
			stack = split;
		}
		int size = 0;
		for (DockableFrame f : frames) {
			int s = f.getContext().getDockedSize();
			if (s <= 0) {
				Dimension pref = f.getPreferredSize();
				s = vertical ? pref.width : pref.height;
			}
			size = Math.max(size, s);
		}
		if (stack instanceof JComponent)
			((JComponent) stack).putClientProperty("dockSize", Integer.valueOf(Math.max(size, 50)));
		return stack;
	}

	private Component wrap(Component center, Component sideComp, int side) {
		if (sideComp == null)
			return center;
		boolean vertical = DockContext.isVerticalSide(side);
		boolean first = side == DockContext.DOCK_SIDE_NORTH || side == DockContext.DOCK_SIDE_WEST;
		int size = ((Integer) ((JComponent) sideComp).getClientProperty("dockSize")).intValue();
		SideSplit split = new SideSplit(vertical ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT,
				first ? sideComp : center, first ? center : sideComp, first, size);
		split.setResizeWeight(first ? 0.0 : 1.0);
		return split;
	}

	private int currentSize(DockableFrame f) {
		if (f.isHidden() || f.getWidth() == 0)
			return f.getContext().getDockedSize();
		return DockContext.isVerticalSide(f.getContext().getCurrentDockSide()) ? f.getWidth() : f.getHeight();
	}

	private static int firstAllowedSide(DockableFrame frame) {
		for (int s : new int[] { DockContext.DOCK_SIDE_WEST, DockContext.DOCK_SIDE_EAST,
				DockContext.DOCK_SIDE_SOUTH, DockContext.DOCK_SIDE_NORTH })
			if (frame.isDockableAt(s))
				return s;
		return DockContext.DOCK_SIDE_WEST;
	}

	private static int parseInt(String s, int dflt) {
		if (s == null)
			return dflt;
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private static String safeName(String name) {
		String n = name == null ? DEFAULT_LAYOUT : name.trim();
		n = n.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f]", "_");
		return n.isEmpty() || n.startsWith(".") ? "_" + n : n;
	}

	/**
	 * Split pane between the workspace and one docked side; it puts its divider at the side's size
	 * the first time it is laid out with a real size.
	 */
	private static class SideSplit extends JSplitPane {
		private static final long serialVersionUID = 1L;
		private final boolean m_sideFirst;
		private final int m_size;
		private boolean m_placed = false;

		SideSplit(int orientation, Component left, Component right, boolean sideFirst, int size) {
			super(orientation, true, left, right);
			m_sideFirst = sideFirst;
			m_size = size;
			setBorder(null);
		}

		@Override
		public void doLayout() {
			int total = getOrientation() == HORIZONTAL_SPLIT ? getWidth() : getHeight();
			if (!m_placed && total > 0) {
				m_placed = true;
				int size = Math.min(m_size, total / 2);
				setDividerLocation(m_sideFirst ? size : total - size - getDividerSize());
			}
			super.doLayout();
		}
	}
}

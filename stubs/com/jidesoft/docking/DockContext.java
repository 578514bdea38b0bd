/*
 * Stand-in for com.jidesoft.docking.DockContext of the commercial JIDE Docking Framework (not
 * served by any registry). Part of the project's own small docking layer.
 */
package com.jidesoft.docking;

/**
 * Placement state of one {@link DockableFrame}: the side and mode it starts in, the side it is
 * docked at now, whether it is hidden, its size across the side and its order on that side.
 */
public class DockContext {

	/** Docked at the top of the workspace. */
	public static final int DOCK_SIDE_NORTH = 1;
	/** Docked at the bottom of the workspace. */
	public static final int DOCK_SIDE_SOUTH = 2;
	/** Docked at the right of the workspace. */
	public static final int DOCK_SIDE_EAST = 4;
	/** Docked at the left of the workspace. */
	public static final int DOCK_SIDE_WEST = 8;
	/** All four sides. */
	public static final int DOCK_SIDE_ALL = DOCK_SIDE_NORTH | DOCK_SIDE_SOUTH | DOCK_SIDE_EAST | DOCK_SIDE_WEST;

	/** Starts hidden. */
	public static final int STATE_HIDDEN = 1;
	/** Starts docked and shown. */
	public static final int STATE_FRAMEDOCKED = 2;
	/** Starts hidden and is shown on demand (this layer has no auto-hide strip). */
	public static final int STATE_AUTOHIDE = 4;
	/** Starts floating; this layer docks it at its initial side instead. */
	public static final int STATE_FLOATING = 8;

	private int m_initSide = DOCK_SIDE_WEST;
	private int m_initMode = STATE_FRAMEDOCKED;
	private int m_initIndex = -1;
	private int m_currentSide = -1;
	private boolean m_hidden = true;
	private boolean m_hiddenSet = false;
	private int m_size = -1;
	private int m_index = -1;

	/** Returns the side the frame starts at. */
	public int getInitSide() {
		return m_initSide;
	}

	/**
	 * Sets the side the frame starts at (one DOCK_SIDE_* constant).
	 */
	public void setInitSide(int side) {
		m_initSide = side;
	}

	/** Returns the mode the frame starts in. */
	public int getInitMode() {
		return m_initMode;
	}

	/**
	 * Sets the mode the frame starts in (one STATE_* constant).
	 */
	public void setInitMode(int mode) {
		m_initMode = mode;
	}

	/** Returns the order the frame starts at on its side (-1: order of adding). */
	public int getInitIndex() {
		return m_initIndex;
	}

	/** Sets the order the frame starts at on its side. */
	public void setInitIndex(int index) {
		m_initIndex = index;
	}

	/** Returns the side the frame is docked at now (its initial side until it is placed). */
	public int getCurrentDockSide() {
		return m_currentSide < 0 ? m_initSide : m_currentSide;
	}

	/** Sets the side the frame is docked at now. */
	public void setCurrentDockSide(int side) {
		m_currentSide = side;
	}

	/** Returns true while the frame is hidden. */
	public boolean isHidden() {
		return m_hidden;
	}

	/** Sets the hidden state (the docking manager keeps it). */
	public void setHidden(boolean hidden) {
		m_hidden = hidden;
		m_hiddenSet = true;
	}

	/**
	 * Returns true once the hidden state has been set (for example by showing or hiding the frame
	 * before it was added to a docking manager, which then keeps that state).
	 */
	public boolean isHiddenSet() {
		return m_hiddenSet;
	}

	/** Returns true if the frame starts hidden. */
	public boolean isInitHidden() {
		return m_initMode == STATE_HIDDEN || m_initMode == STATE_AUTOHIDE;
	}

	/** Returns the size of the frame across its side (width at east/west, height at north/south), -1 if unset. */
	public int getDockedSize() {
		return m_size;
	}

	/** Sets the size of the frame across its side. */
	public void setDockedSize(int size) {
		m_size = size;
	}

	/** Returns the order of the frame on its side now. */
	public int getIndex() {
		return m_index < 0 ? m_initIndex : m_index;
	}

	/** Sets the order of the frame on its side. */
	public void setIndex(int index) {
		m_index = index;
	}

	/** Returns true for the east and west sides, where frames are stacked top to bottom. */
	public static boolean isVerticalSide(int side) {
		return side == DOCK_SIDE_EAST || side == DOCK_SIDE_WEST;
	}
}

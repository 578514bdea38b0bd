/*
 * Stand-in for com.jidesoft.docking.event.DockableFrameEvent of the commercial JIDE Docking
 * Framework (not served by any registry; jide-oss has only com.jidesoft.swing). Written for the
 * project's own small docking layer in stubs/com/jidesoft/docking.
 */
package com.jidesoft.docking.event;

import com.jidesoft.docking.DockableFrame;

import java.util.EventObject;

/**
 * Event fired by a {@link DockableFrame} when it is added to or removed from a docking manager,
 * shown, hidden, activated (it or one of its children got the focus) or deactivated.
 */
public class DockableFrameEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	/** The frame was added to a docking manager. */
	public static final int DOCKABLE_FRAME_ADDED = 1;
	/** The frame was removed from its docking manager. */
	public static final int DOCKABLE_FRAME_REMOVED = 2;
	/** The frame was shown. */
	public static final int DOCKABLE_FRAME_SHOWN = 3;
	/** The frame was hidden. */
	public static final int DOCKABLE_FRAME_HIDDEN = 4;
	/** The frame became the active frame. */
	public static final int DOCKABLE_FRAME_ACTIVATED = 5;
	/** The frame stopped being the active frame. */
	public static final int DOCKABLE_FRAME_DEACTIVATED = 6;

	private final int m_id;

	/**
	 * Creates an event of the given kind (one of the DOCKABLE_FRAME_* constants).
	 */
	public DockableFrameEvent(DockableFrame source, int id) {
		super(source);
		m_id = id;
	}

	/** Returns the kind of the event (one of the DOCKABLE_FRAME_* constants). */
	public int getID() {
		return m_id;
	}

	/** Returns the frame that fired the event. */
	public DockableFrame getDockableFrame() {
		return (DockableFrame) getSource();
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[id=" + m_id + ",frame=" + getDockableFrame().getKey() + "]";
	}
}

/*
 * Stand-in for com.jidesoft.docking.event.DockableFrameListener of the commercial JIDE Docking
 * Framework (not served by any registry). Part of the project's own small docking layer.
 */
package com.jidesoft.docking.event;

import java.util.EventListener;

/**
 * Listener for {@link DockableFrameEvent}s. Every method has an empty default body, so an
 * implementor overrides only the events it needs.
 */
public interface DockableFrameListener extends EventListener {

	/** The frame was added to a docking manager. */
	default void dockableFrameAdded(DockableFrameEvent event) {
	}

	/** The frame was removed from its docking manager. */
	default void dockableFrameRemoved(DockableFrameEvent event) {
	}

	/** The frame was shown. */
	default void dockableFrameShown(DockableFrameEvent event) {
	}

	/** The frame was hidden. */
	default void dockableFrameHidden(DockableFrameEvent event) {
	}

	/** The frame became the active frame (it or one of its children holds the focus). */
	default void dockableFrameActivated(DockableFrameEvent event) {
	}

	/** The frame stopped being the active frame. */
	default void dockableFrameDeactivated(DockableFrameEvent event) {
	}
}

package com.welvitix.window;

import java.util.EventListener;

/**
 * Listener of a {@link ChemSampSharedContainer}: told when the shared sample is modified,
 * swapped, closed, or gets a new sample part.
 */
public interface ChemSampSharedContainerListener extends EventListener {

	/**
	 * Called for every event the container fires; the concrete event class tells what happened.
	 * @param e the event, whose source is the container
	 */
	void sampleChanged(ChemSampModifiedEvent e);
}

package com.welvitix.window;

/**
 * Event fired by a {@link ChemSampSharedContainer} when the shared sample has been closed.
 */
public class ChemicalSampleClosedEvent extends ChemSampModifiedEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * @param source the container that fires the event
	 */
	public ChemicalSampleClosedEvent(ChemSampSharedContainer source) {
		super(source);
	}
}

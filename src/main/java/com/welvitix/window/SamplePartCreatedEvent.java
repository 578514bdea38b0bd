package com.welvitix.window;

/**
 * Event fired by a {@link ChemSampSharedContainer} when a sample part (table) has been added to the shared sample.
 */
public class SamplePartCreatedEvent extends ChemSampModifiedEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * @param source the container that fires the event
	 */
	public SamplePartCreatedEvent(ChemSampSharedContainer source) {
		super(source);
	}
}

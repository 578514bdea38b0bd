package com.welvitix.window;

/**
 * Event fired by a {@link ChemSampSharedContainer} when only the selection of the shared sample has changed.
 */
public class ChemSampSelectionModifiedEvent extends ChemSampModifiedEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * @param source the container that fires the event
	 */
	public ChemSampSelectionModifiedEvent(ChemSampSharedContainer source) {
		super(source);
	}
}

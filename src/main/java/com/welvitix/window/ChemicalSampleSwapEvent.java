package com.welvitix.window;

/**
 * Event fired by a {@link ChemSampSharedContainer} when the container now holds another sample (undo, redo, reload).
 */
public class ChemicalSampleSwapEvent extends ChemSampModifiedEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * @param source the container that fires the event
	 */
	public ChemicalSampleSwapEvent(ChemSampSharedContainer source) {
		super(source);
	}
}

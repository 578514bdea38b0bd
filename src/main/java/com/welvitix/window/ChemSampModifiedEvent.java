package com.welvitix.window;

import com.welvitix.chemicalsample.ChemicalSample;

import java.util.EventObject;

/**
 * Event fired by a {@link ChemSampSharedContainer} when its sample has been modified. Its
 * subclasses tell apart swaps, closes, selection changes and new sample parts.
 */
public class ChemSampModifiedEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * @param source the container whose sample changed
	 */
	public ChemSampModifiedEvent(ChemSampSharedContainer source) {
		super(source);
	}

	/**
	 * @return the sample the source container holds now, or null
	 */
	public ChemicalSample getChemicalSample() {
		return ChemSampSharedContainer.getChemicalSample((ChemSampSharedContainer) getSource());
	}
}

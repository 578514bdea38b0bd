package com.welvitix.workspace.StructureSketcher;

/**
 * Callback invoked directly on the firing thread by SketcherListeners.fireSketchChangedEvent.
 */
public interface SketcherListener {
	/**
	 * method to notify a listener of a sketch change
	 */
	public void sketchChanged();
}

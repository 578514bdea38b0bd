package com.welvitix.workspace.StructureSketcher;

import java.util.Iterator;
import java.util.Vector;

/**
 * class for a vector of listeners intended to receive ChemDraw sketcher events
 * 
 */

public class SketcherListeners extends Vector<SketcherListener> {

	/**
	 *  method to add a SketcherListener
	 */
	public void addListener(SketcherListener l) {
		this.add(l);
	}
	
	/**
	 *  method to remove a SketcherListener
	 */
	public void removeListener(SketcherListener l) {
		// Vector.remove drops only the first occurrence, and add accepts duplicates.
		this.remove(l);
	}

	/**
	 * method to remove all SketcherListeners
	 */
	public void removeListeners(){
		this.removeAllElements();
	}

	/**
	 *  method to fire a chemDraw sketch changed event
	 */
	public void fireSketchChangedEvent() {
		// The Vector iterator is fail-fast. A listener adding or removing listeners during the
		// loop causes a ConcurrentModificationException.
		Iterator<SketcherListener> iterator = this.iterator();
		while (iterator.hasNext())
			iterator.next().sketchChanged();
	}
}

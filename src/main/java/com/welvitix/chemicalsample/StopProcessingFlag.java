package com.welvitix.chemicalsample;

/** A flag a worker sets to ask a long model operation to stop. */
public class StopProcessingFlag {

	/** Set to true to stop. */
	public volatile boolean stopped;
}

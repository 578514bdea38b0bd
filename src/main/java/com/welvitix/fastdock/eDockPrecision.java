package com.welvitix.fastdock;

/**
 * Precision of the pose search: high precision doubles the generations and local search steps.
 */
public enum eDockPrecision {
	/** The settings as given. */
	eRegularPrecision,
	/** A longer search. */
	eHighPrecision;
}

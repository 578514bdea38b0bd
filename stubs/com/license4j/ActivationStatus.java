/*
 * Stand-in for com.license4j.ActivationStatus of the commercial License4J library (not served by
 * any registry). Part of the project's licence-server stand-in, which refuses every licence.
 */
package com.license4j;

/**
 * Outcome of activating or deactivating a licence on the activation server.
 */
public enum ActivationStatus {
	/** Activation succeeded (the stand-in never returns this). */
	ACTIVATION_COMPLETED,
	/** Deactivation succeeded (the stand-in never returns this). */
	DEACTIVATION_COMPLETED,
	/** The activation server does not know the licence. */
	LICENSE_NOT_FOUND_ON_ACTIVATION_SERVER,
	/** The activation server has no activation of the licence for this machine. */
	ACTIVATION_NOT_FOUND_ON_SERVER,
	/** The activation server refused the request. */
	ACTIVATION_REFUSED,
	/** The activation server could not be reached. */
	ACTIVATION_SERVER_CONNECTION_ERROR
}

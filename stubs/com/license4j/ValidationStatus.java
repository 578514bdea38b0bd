/*
 * Stand-in for com.license4j.ValidationStatus of the commercial License4J library (not served by
 * any registry). Part of the project's licence-server stand-in, which refuses every licence.
 */
package com.license4j;

/**
 * Outcome of validating a licence (key, file or floating server).
 */
public enum ValidationStatus {
	/** The licence is valid (the stand-in never returns this). */
	LICENSE_VALID,
	/** The licence text, file or key is not a valid licence. */
	LICENSE_INVALID,
	/** No licence file or key was given or found. */
	LICENSE_NOT_FOUND,
	/** The licence has expired. */
	LICENSE_EXPIRED,
	/** The licence belongs to another machine. */
	MISMATCH_HARDWARE_ID,
	/** The licence belongs to another product. */
	MISMATCH_PRODUCT_ID,
	/** The licence or activation server refused the licence or could not be reached. */
	LICENSE_SERVER_REFUSED,
	/** The floating licence server refused a licence or could not be reached. */
	FLOATING_LICENSE_SERVER_NOT_AVAILABLE
}

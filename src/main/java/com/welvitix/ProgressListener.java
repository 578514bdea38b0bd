package com.welvitix;

/**
 * ProgressListener is told about the progress of a long calculation and can
 * stop it.
 */
public interface ProgressListener {

	/**
	 * Reports progress.
	 * 
	 * @param step the current step
	 * @param total the number of steps
	 * @param note a note for the user (may be null)
	 * @return true to go on, false to stop the calculation
	 */
	boolean calcProgressed(int step, int total, String note);
}

package com.welvitix.workspace.md;

/**
 * Used by {@link LibraryProgressMonitor} for capturing progress updates from the library matching algorithm.
 *
 */
public interface LibraryProgressListener
{
	/**
	 * The two INTRA phases each get half of an item's progress share; INTER_MATCHING gets the
	 * whole share.
	 */
	enum LibraryItemPhase
	{
		INTRA_SEARCHING, INTRA_MATCHING, INTER_MATCHING
	}

	void setCurrentItemPhase(LibraryItemPhase phase);

	void setFractionalProgress(double fractionalProgress);

	boolean isCanceled();
}

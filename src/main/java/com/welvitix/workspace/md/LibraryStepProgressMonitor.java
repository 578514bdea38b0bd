package com.welvitix.workspace.md;

import com.welvitix.ProgressDialog;

import java.awt.Component;

import javax.swing.SwingUtilities;

/**
 * Extends LibraryProgressMonitor to report the progress of the library matching algorithm to a
 * {@link ProgressDialog} instead of the popup of the ProgressMonitor provided by the super class.
 *
 */
public final class LibraryStepProgressMonitor extends LibraryProgressMonitor
{
	private final ProgressDialog owner;

	public LibraryStepProgressMonitor(ProgressDialog owner, Component parent, Object message, String note, int[] selectedRows, Library[] libraries)
	{
		super(parent, message, note, 0, 100, selectedRows, libraries);
		this.owner = owner;

		// Delays the popup for good; progress is shown on the owner dialog instead.
		setMillisToDecideToPopup(Integer.MAX_VALUE);
		setMillisToPopup(Integer.MAX_VALUE);
	}

	@Override
	public void setFractionalProgress(double fractionalProgress)
	{
		super.setFractionalProgress(fractionalProgress);

		// Read on the calling thread, so the queued update shows the value at this call.
		final int pctOfStep = super.getProgress();
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				owner.setProgressValue(pctOfStep);
			}
		});
	}

	@Override
	public boolean isCanceled()
	{
		// Cancelling the dialog or the monitor stops matching.
		return owner.isCancelled() || super.isCanceled();
	}
}

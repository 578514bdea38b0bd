/*
 * Maps each item's fractional progress onto the min to max range by nesting. The range is split
 * equally among libraries, each library among the selected rows, and each row among that library's
 * items. The caller advances with nextLibrary, nextRow and nextLibraryItem. The reported value
 * only ever increases.
 */
package com.welvitix.workspace.md;

import java.awt.Component;

import javax.swing.ProgressMonitor;

/**
 * Records the progress of the library matching algorithm per library, selected row and library item and passes the
 * updates of progress to the {@link ProgressMonitor}.
 *
 */
public class LibraryProgressMonitor extends ProgressMonitor implements LibraryProgressListener
{
	private static final double		ROUND_OFF_THRESHOLD	= 1E-6;

	private int						min;
	private int						max;
	private boolean					canceled;
	private int[]					selectedRows;
	private Library[]				libraries;
	private int						currentRow;
	private int						currentLibrary;
	private int						currentLibraryItem;
	private LibraryItemPhase		currentPhase;
	private int						reportedProgress;

	public LibraryProgressMonitor(Component parentComponent, Object message, String note, int min, int max, int[] selectedRows, Library[] libraries)
	{
		super(parentComponent, message, note, min, max);
		this.min = min;
		this.max = max;

		this.libraries = libraries;
		this.selectedRows = selectedRows;

		currentPhase = LibraryItemPhase.INTRA_SEARCHING;
	}

	public void nextLibrary()
	{
		currentLibrary++;
		currentLibraryItem = 0;
		currentRow = 0;
	}

	public void nextRow()
	{
		currentRow++;
		currentLibraryItem = 0;
	}

	public void nextLibraryItem()
	{
		currentLibraryItem++;
	}

	@Override
	public void setCurrentItemPhase(LibraryItemPhase phase)
	{
		currentPhase = phase;
	}

	@Override
	public void setProgress(int progress)
	{
		// Direct updates are disabled, with an assertion only, so all progress goes through
		// setFractionalProgress.
		assert false : "Entry forbidden, it by-passes library progress";
	}

	@Override
	public void setFractionalProgress(double fractionalProgress)
	{
		// For example, range 0 to 100, 2 libraries, 4 rows and 5 items give widths 50, 12.5 and
		// 2.5. Library 1, row 2, item 3 in INTRA_MATCHING at 0.5 gives 82.5 + 1.25 + 0.625 =
		// 84.375, reported as 84.
		double libraryWidth = (double) (max - min) / libraries.length;
		double currLibraryMin = min + currentLibrary * libraryWidth;

		double rowWidth = 1.0 / selectedRows.length * libraryWidth;
		double currRowMin = currLibraryMin + currentRow * rowWidth;

		double libraryItemWidth = 1.0 / libraries[currentLibrary].getItemCount() * rowWidth;
		double currLibItemMin = currRowMin + currentLibraryItem * libraryItemWidth;
		if (currentPhase == LibraryItemPhase.INTRA_MATCHING) currLibItemMin += libraryItemWidth / 2.0;

		// The two intra phases each take half the item, while INTER_MATCHING spans the whole item
		// from its start.
		double currLibItemWidth = currentPhase == LibraryItemPhase.INTER_MATCHING? libraryItemWidth : libraryItemWidth / 2.0;
		double overallProgress = currLibItemMin + currLibItemWidth * fractionalProgress;
		// The small threshold makes a value like 83.9999999 count as 84.
		int intProgress = (int) Math.floor(overallProgress + ROUND_OFF_THRESHOLD);
		// Lower values, such as INTER_MATCHING restarting at the item's start, are ignored.
		if (intProgress > reportedProgress)
		{
			reportedProgress = intProgress;
			super.setProgress(intProgress);
		}
	}

	public int getProgress()
	{
		return reportedProgress;
	}

	@Override
	public void close()
	{
		// Latches the cancel state so isCanceled keeps answering true; a canceled monitor is not
		// closed here.
		canceled = isCanceled();
		if (!canceled) super.close();
	}

	@Override
	public boolean isCanceled()
	{
		return canceled || super.isCanceled();
	}
}

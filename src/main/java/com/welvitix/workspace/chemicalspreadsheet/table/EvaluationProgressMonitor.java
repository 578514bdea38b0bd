/*
 * A Swing ProgressMonitor that maps progress within one column onto a single bar for the whole
 * evaluation. It splits the range min..max into columnCount equal slices, and currentColumn picks
 * the slice. Callers set the column count and call nextColumn between columns. setProgress takes
 * values in min..max, while setFractionalProgress takes 0..1. The cancel state is kept after
 * close.
 */
package com.welvitix.workspace.chemicalspreadsheet.table;

import java.awt.Component;

import javax.swing.ProgressMonitor;

public class EvaluationProgressMonitor
    extends ProgressMonitor
{
    private Component parentComponent;

    private int columnCount;
    private int currentColumn;

    private int min;
    private int max;

    private boolean canceled;
    private boolean ignoreFractionalProgress;

    public EvaluationProgressMonitor( Component parentComponent, Object message, String note, int min, int max )
    {
        super( parentComponent, message, note, min, max );
        this.parentComponent = parentComponent;
        this.min = min;
        this.max = max;
    }

    public void setColumnCount( int columnCount )
    {
        this.columnCount = columnCount;
    }

    public void nextColumn()
    {
        currentColumn++;
    }
    
    public void setProgress( int progress )
    {
        // With min 0, max 100 and 4 columns, each slice is 25 wide. Progress 50 in column 2 gives
        // 50 + 25 × 0.5 = 62.5, shown as 62. setColumnCount must first set a positive count.
        double columnWidth = ( (double) ( max - min ) / columnCount );

        double currColumnMin = ( min + columnWidth * currentColumn );
        double columnProgress = (double) ( progress - min ) / ( max - min );

        double tableProgress = currColumnMin + columnWidth * columnProgress;

        super.setProgress( (int) Math.floor( tableProgress ) );
    }

    public void setIgnoreFractionalProgress( boolean ignoreFractionalProgress )
    {
        this.ignoreFractionalProgress = ignoreFractionalProgress;
    }

    public void setFractionalProgress( double progress )
    {
        if( ignoreFractionalProgress )
        {
            // Lets callers silence fractional updates while setProgress keeps working.
            return;
        }

        double columnWidth = (double) ( max - min ) / columnCount;

        double currColumnMin = min + columnWidth * currentColumn;
        // Example: progress 0.2 in column 1 of 4 over 0..100 gives 25 + 25 × 0.2 = 30.
        double tableProgress = currColumnMin + columnWidth * progress;

        super.setProgress( (int) Math.floor( tableProgress ) );
    }

    public void close()
    {
        // The cancel state is captured before the dialog closes, so isCanceled still reports it
        // afterwards.
        canceled = isCanceled();
        super.close();
    }

    public boolean isCanceled()
    {
        return canceled || super.isCanceled();
    }

	public Component getParentComponent() {
		return parentComponent;
	}

}

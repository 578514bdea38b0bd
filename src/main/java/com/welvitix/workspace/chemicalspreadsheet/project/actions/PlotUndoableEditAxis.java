package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.workspace.chemicalspreadsheet.ScatterPlot;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Undoable edit that changes a scatter plot axis title and records old/new labels.
 *
 * Notes:
 * - The m_axis indicates which axis was changed (0=x, otherwise y).
 * - undo()/redo() swap the title back and forth.
 */
public class PlotUndoableEditAxis extends PlotUndoableEdit {
	
	private int m_axis;
	
    /**
     * Creates an edit that represents a change to a plot axis title.
     * @param label String
     * @param plot ScatterPlot
     * @param axis int (0=x,1=y)
     * @param newString String
     * @param oldString String
     */
	public PlotUndoableEditAxis(String label, ScatterPlot plot, int axis, String newString, String oldString) {
		// The superclass holds the plot and both labels. Undo always writes the old label and redo
		// the new one.
		super(label, plot, newString, oldString);
		m_axis = axis;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#undo()
	 */
	@Override
    public void undo() throws CannotUndoException {
		// Any axis value other than 0 is treated as Y. For example, 1, 2 and -1 all change the
		// Y-axis label.
		if(m_axis==0)
			m_scatterPlot.setXAxisLabel(m_oldString);
		else
			m_scatterPlot.setYAxisLabel(m_oldString);
	}

	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#redo()
	 */
	@Override
    public void redo() throws CannotRedoException  {
		if(m_axis==0)
			m_scatterPlot.setXAxisLabel(m_newString);
		else
			m_scatterPlot.setYAxisLabel(m_newString);
	}
	
}

package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.workspace.chemicalspreadsheet.ScatterPlot;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Undoable edit that changes the title of a scatter plot and records old/new values.
 *
 */
public class PlotUndoableEditTitle extends PlotUndoableEdit {
	
    /**
     * Creates an edit that updates the plot title.
     * @param plot ScatterPlot
     * @param newString String
     * @param oldString String
     */
    public PlotUndoableEditTitle(ScatterPlot plot, String newString, String oldString) {
		// The presentation label is fixed as "Plot Title".
		super("Plot Title",plot, newString, oldString);
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#undo()
	 */
	@Override
    public void undo() throws CannotUndoException {
		// The whole title is replaced, so repeated undo and redo alternate between exactly the two
		// recorded strings.
		m_scatterPlot.setTitle(m_oldString);
	}

	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#redo()
	 */
	@Override
    public void redo() throws CannotRedoException  {
		m_scatterPlot.setTitle(m_newString);
	}
	
	
}

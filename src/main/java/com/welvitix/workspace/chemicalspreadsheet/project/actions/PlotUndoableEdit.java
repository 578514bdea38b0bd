package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.actions.CACheUndoableEdit;
import com.welvitix.workspace.chemicalspreadsheet.ScatterPlot;

/**
 * Base of the undoable edits of a scatter plot's texts (title, axis titles, legend items): it
 * keeps the plot and the text before and after the change; the subclass writes the one or the
 * other back in {@link #undo()} and {@link #redo()}.
 */
@SuppressWarnings("serial")
public abstract class PlotUndoableEdit extends CACheUndoableEdit {

	/** The plot whose text changed. */
	protected ScatterPlot m_scatterPlot;

	/** The text after the change. */
	protected String m_newString;

	/** The text before the change. */
	protected String m_oldString;

	/**
	 * @param label name shown in the Undo and Redo menu items
	 * @param plot the plot whose text changed
	 * @param newString the text after the change
	 * @param oldString the text before the change
	 */
	public PlotUndoableEdit(String label, ScatterPlot plot, String newString, String oldString) {
		super(label);
		m_scatterPlot = plot;
		m_newString = newString;
		m_oldString = oldString;
	}

	@Override
	public void die() {
		super.die();
		m_scatterPlot = null;
	}
}

package com.welvitix.workspace.chemicalspreadsheet.project.actions;

import com.welvitix.workspace.chemicalspreadsheet.ScatterPlot;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Undoable edit representing a change to a scatter plot legend item.
 *
 * The m_Item identifies which legend entry/series was changed.
 */
public class PlotUndoableEditLegendItem extends PlotUndoableEdit {
	
	private int m_Item;
	
	/**
	 * Creates an edit that changes the title of a legend item.
	 * @param plot ScatterPlot
	 * @param newString String
	 * @param oldString String
	 * @param item int
	 */
	public PlotUndoableEditLegendItem(ScatterPlot plot, String newString, String oldString,int item) {
		// The presentation label is fixed here, while the axis edit takes its label from the
		// caller.
		super("Legend Item Title",plot, newString, oldString);
		m_Item = item;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#undo()
	 */
	@Override
    public void undo() throws CannotUndoException {
		// m_Item is passed through unchecked, so its valid range is whatever setLegendItem
		// accepts.
		m_scatterPlot.setLegendItem(m_oldString,m_Item);
	}

	/* (non-Javadoc)
	 * @see javax.swing.undo.AbstractUndoableEdit#redo()
	 */
	@Override
    public void redo() throws CannotRedoException  {
		m_scatterPlot.setLegendItem(m_newString,m_Item);
	}
	
	
}

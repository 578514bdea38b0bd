/*
 * Asks the table model to insert a row relative to the captured selected rows, or passes the
 * single index -1 when there are none.
 */
package com.welvitix.workspace.md.potential.editor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class InsertRowAction extends AbstractAction {
	
	private static final long serialVersionUID = 1L;
	
	private PotentialEditorTableModel model;
	private int[] selectedRows;
	
	public InsertRowAction(PotentialEditorTableModel model, int[] selectedRows) {
		super("Insert Row Below");
		putValue(SHORT_DESCRIPTION, "Insert a row below the selected one");
		this.model = model;
		this.selectedRows = selectedRows;
	}
	
	/**
	 * Leaves selectedRows null, so this form always takes the -1 branch in actionPerformed.
	 */
	public InsertRowAction(PotentialEditorTableModel model) {
		super("Insert Top Row");
		putValue(SHORT_DESCRIPTION, "Insert a row on top of a table");
		this.model = model;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (selectedRows != null && selectedRows.length > 0) {
			model.insertRow(selectedRows);
		} else {
			model.insertRow(new int[] { -1 });
		}
	}

}

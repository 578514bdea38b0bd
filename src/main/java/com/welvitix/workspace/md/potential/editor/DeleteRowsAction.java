/*
 * Passes the row indices captured at construction to the table model's deleteRows, or asks the
 * user to select rows when there are none.
 */
package com.welvitix.workspace.md.potential.editor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class DeleteRowsAction extends AbstractAction {
	
	private static final long serialVersionUID = 1L;
	
	private PotentialEditorTableModel model;
	private int[] selectedRows;
	
	public DeleteRowsAction(PotentialEditorTableModel model, int[] selectedRows) {
		super("Delete Selected Rows");
		putValue(SHORT_DESCRIPTION, "Delete selected rows or the clicked one if nothing is selected");
		this.model = model;
		this.selectedRows = selectedRows;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (selectedRows != null && selectedRows.length > 0) {
			model.deleteRows(selectedRows);
		} else {
			// With a null parent component, the dialog uses Swing's default frame rather than the
			// table's window.
			JOptionPane.showMessageDialog(null, "Please select rows to be deleted", 
					"Delete Selected Rows", JOptionPane.INFORMATION_MESSAGE);
		}
	}
}

package com.welvitix.workspace.dialog.qe;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;

/*
 * Specialized editor for JTables.
 */
public class QEPseudoPotentialEditor extends DefaultCellEditor {
	
	private static final long serialVersionUID = 1L;
	private ArrayList<DefaultComboBoxModel<String>> availablePotentials;
	
	/**
	 * Default constructor gets a combo box and a list of pointers 
	 * to combo box models for all possible elements.
	 */
	public QEPseudoPotentialEditor(JComboBox<String> component,
			ArrayList<DefaultComboBoxModel<String>> availablePotentials) {
		super(component);
		this.availablePotentials = availablePotentials;
	}
	
	/**
	 * Updates combo box model in the editor based on selected row.
	 */
	@Override
	public Component getTableCellEditorComponent(JTable table,
			Object value, boolean isSelected,
			int row, int column) {
		JComboBox<String> box = 
			(JComboBox<String>)super.getTableCellEditorComponent(table, value, isSelected, row, column);
		if (box != null)  {
			// The row index picks the model, so the list needs one entry per table row in the same
			// order. A shorter list throws here. The one shared combo box shows only that row's
			// choices.
			box.setModel(availablePotentials.get(row));
			if (value != null) {
				box.setSelectedItem(value);
			}
		}
		return box;
	}	
	
}

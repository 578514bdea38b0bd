package com.welvitix.ui;

import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

/**
 * A text cell editor that can be made read-only. Editing starts on a double click.
 */
public class CACheCellEditor extends DefaultCellEditor {

	private static final long serialVersionUID = 1L;

	/** False for the cells that must not be edited. */
	private final boolean m_editable;

	/**
	 * @param textField the field used to edit
	 * @param editable false to refuse editing
	 */
	public CACheCellEditor(JTextField textField, boolean editable) {
		super(textField);
		m_editable = editable;
		textField.setEditable(editable);
		setClickCountToStart(2);
	}

	@Override
	public boolean isCellEditable(EventObject anEvent) {
		return m_editable && super.isCellEditable(anEvent);
	}

	/**
	 * @return the text of the field, trimmed
	 */
	@Override
	public Object getCellEditorValue() {
		Object value = super.getCellEditorValue();
		return value == null ? null : value.toString().trim();
	}
}

package com.welvitix.ui;

import javax.swing.table.TableColumn;

/**
 * A table column that can be selected as a whole (its header shows the state).
 */
public class SelectableColumn extends TableColumn {

	private static final long serialVersionUID = 1L;

	private boolean m_selected = false;

	/**
	 * @param modelIndex the index of the model column shown
	 */
	public SelectableColumn(int modelIndex) {
		super(modelIndex);
	}

	/**
	 * @return true when the column is selected
	 */
	public boolean isSelected() {
		return m_selected;
	}

	/**
	 * @param selected the new state
	 */
	public void setSelected(boolean selected) {
		m_selected = selected;
	}
}

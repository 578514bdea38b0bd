package com.welvitix.workspace.md.potential.editor;

import javax.swing.JPopupMenu;

/**
 * Context menu for a potential table that provides basic row manipulation actions
 * such as insert, delete, etc.
 */
public class PotentialTableContextMenu extends JPopupMenu {

	private static final long serialVersionUID = 1L;

	/**
	 * Initializes context menu for the selected potential table's rows.
	 * @param model Table model.
	 * @param selectedRows Fields' rows that are selected.
	 */
	public PotentialTableContextMenu(PotentialEditorTableModel model,
			int[] selectedRows) {
		// Heavyweight popup, so the menu can still paint over heavyweight components; lightweight
		// popups can end up hidden behind them.
		setLightWeightPopupEnabled(false);
		add(new DeleteRowsAction(model, selectedRows));
		add(new InsertRowAction(model,selectedRows));
	}
	
	/**
	 * Initializes empty context menu.
	 * @param model Table model.
	 */
	public PotentialTableContextMenu(PotentialEditorTableModel model) {
		// With no rows selected, only insertion is offered because there is nothing to delete.
		setLightWeightPopupEnabled(false);
		add(new InsertRowAction(model));
	}
}

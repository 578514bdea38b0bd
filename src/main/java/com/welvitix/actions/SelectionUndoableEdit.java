package com.welvitix.actions;

/**
 * Base of the edits that restore a saved state of a sample (its selection, residue colours or
 * a whole copy). The label of the action that made the change is the presentation name.
 */
public class SelectionUndoableEdit extends CACheUndoableEdit {

	private static final long serialVersionUID = 1L;

	/**
	 * @param label the label of the action whose change this edit undoes
	 */
	public SelectionUndoableEdit(String label) {
		super(label);
	}
}

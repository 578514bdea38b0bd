package com.welvitix.chemicalsample;

/**
 * The modes of the mouse in a 3D window: what a drag with the left button does.
 */
public enum MouseMode {
	/** Select atoms and bonds. */
	SELECT,
	/** Select whole groups (residues). */
	SELECTGROUP,
	/** Select whole molecules. */
	SELECTMOLECULE,
	/** Select objects similar to the one picked. */
	SELECTSIMILAR,
	/** Rotate the view. */
	ROTATE,
	/** Translate the view. */
	TRANSLATE,
	/** Scale (zoom) the view. */
	SCALE,
	/** Draw atoms and bonds with the pencil. */
	EDIT;

	/**
	 * @param mode a mouse mode, may be null
	 * @return true when the mode selects objects (SELECT, SELECTGROUP, SELECTMOLECULE, SELECTSIMILAR)
	 */
	public static boolean isSelectionMode(MouseMode mode) {
		return mode == SELECT || mode == SELECTGROUP || mode == SELECTMOLECULE || mode == SELECTSIMILAR;
	}
}

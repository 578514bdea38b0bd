package com.welvitix.Explorers.ui;

import com.commonplatform.framework.ui.IconFactory;

/**
 * The images of the explorers, as class path resources for {@link IconFactory#getImageIcon(String)}.
 */
public class IconFactoryExplorers extends IconFactory {

	private static final String FOLDER = "/com/welvitix/Explorers/ui/images/";

	/** A molecule. */
	public static final String MOLECULE = FOLDER + "molecule.png";

	/** A molecule that is no longer available. */
	public static final String CROSSED_OUT_MOLECULE = FOLDER + "crossedOutMolecule.png";

	/** The atoms of a sample. */
	public static final String ATOMS = FOLDER + "atoms.png";

	/** A selected atom. */
	public static final String ATOM = FOLDER + "atom.png";

	/** An atom that is not selected. */
	public static final String ATOM_UNSEL = FOLDER + "atomUnsel.png";

	/** The bonds of a sample. */
	public static final String BONDS = FOLDER + "bonds.png";

	/** A selected bond. */
	public static final String BOND = FOLDER + "bond.png";

	/** A bond that is not selected. */
	public static final String BOND_UNSEL = FOLDER + "bondUnsel.png";

	/** The groups of a sample. */
	public static final String GROUPS = FOLDER + "groups.png";

	/** A selected group. */
	public static final String GROUP = FOLDER + "group.png";

	/** A group that is not selected. */
	public static final String GROUP_UNSEL = FOLDER + "groupUnsel.png";

	/** The surfaces of a sample. */
	public static final String SURFACES = FOLDER + "surfaces.png";

	/** A project. */
	public static final String PROJECT = FOLDER + "project.png";

	/** A folder. */
	public static final String FOLDER_ICON = FOLDER + "folder.png";

	/** A spreadsheet. */
	public static final String SPREADSHEET = FOLDER + "spreadsheet.png";

	/** A map (a series of structures). */
	public static final String MAP = FOLDER + "map.png";

	/** Any other file. */
	public static final String FILE = FOLDER + "file.png";

	/** A database. */
	public static final String DATABASE = FOLDER + "database.png";

	/** A hit list. */
	public static final String HIT_LIST = FOLDER + "hitList.png";

	/**
	 * Constants only.
	 */
	protected IconFactoryExplorers() {
	}
}

/*
 * Supplies the fixed list of command words that the syntax highlighter marks as reserved, and
 * builds an HTML description for a keyword. Every keyword gets the same lattice-defaults
 * paragraph, followed by a documentation link whose page name is derived from the keyword.
 */
package com.welvitix.workspace.texteditor;

public class LAMMPSLanguage {
	/**
	 * Some entries contain a space, such as "dump image". getKeywords returns this array itself,
	 * so every caller shares it.
	 */
	private static final String[] lammpsKeywords = {
			"atom_modify", "atom_style", "boundary", "dimension", "newton", "processors", "units",
			"create_atoms", "create_box", "lattice", "read_data", "read_dump", "read_restart", "region", "replicate",
			"angle_coeff", "angle_style", "bond_coeff", "bond_style", "dielectric", "dihedral_coeff", "dihedral_style", "improper_coeff", "improper_style", "kspace_modify", "kspace_style", "pair_coeff", "pair_modify", "pair_style", "pair_write", "special_bonds",
			"comm_style", "group", "mass", "min_modify", "min_style", "neigh_modify", "neighbor", "reset_timestep", "run_style", "set", "timestep", "velocity",
			"fix", "fix_modify", "unfix", "compute", "compute_modify", "uncompute",
			"dump", "dump image", "dump_modify", "dump movie", "restart", "thermo", "thermo_modify", "thermo_style", "undump", "write_data", "write_dump", "write_restart",
			"delete_atoms", "delete_bonds", "displace_atoms", "change_box",
			"minimize", "neb prd", "rerun", "run", "temper",
			"clear", "echo", "if", "include", "jump", "label", "log", "next", "print", "shell", "variable"
	  };

	public static String[] getKeywords() {
		return lammpsKeywords;
	}
	public static String getDescription(final String keyword) {
		StringBuilder description = new StringBuilder();
		 description.append("<h4>Description</h4><p>For other lattice styles, the option defaults are<br />"
		     + " origin = 0.0 0.0 0.0,<br /> orient = x 1 0 0,<br /> orient = y 0 1 0,<br /> orient = z 0 0 1,<br /> " +
		      "a1 = 1 0 0,<br /> a2 = 0 1 0,<br /> and a3 = 0 0 1.</p><br />");
		 // Spaces become underscores so that a two-word keyword maps to a single page name: "dump
		 // image" gives dump_image. A null keyword throws NullPointerException here.
		 String _keyword = keyword.replace(' ', '_');
		 description.append("more:<br /><a href=\"http://lammps.sandia.gov/doc/"+_keyword+".html\">http://lammps.sandia.gov/doc/"+_keyword+".html</a>");
		 return description.toString();
	}
}

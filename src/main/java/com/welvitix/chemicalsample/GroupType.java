package com.welvitix.chemicalsample;

import com.welvitix.chemicalsample.datadictionary.NameID;

/** Group (molgroup) types, as canonical {@link NameID}s. */
public final class GroupType {

	/** Amino acid residue. */
	public static final NameID AA = NameID.getNameID("AA");
	/** Nucleic acid residue. */
	public static final NameID NA = NameID.getNameID("NA");
	/** Water. */
	public static final NameID HOH = NameID.getNameID("HOH");
	/** Hetero group. */
	public static final NameID HET = NameID.getNameID("HET");
	/** Ligand. */
	public static final NameID LIG = NameID.getNameID("LIG");
	/** Saccharide. */
	public static final NameID SAC = NameID.getNameID("SAC");
	/** Cross-link. */
	public static final NameID CROSS_LINK = NameID.getNameID("CROSS_LINK");
	/** Ordered selection. */
	public static final NameID ORDERED_SELECTION = NameID.getNameID("ORDERED_SELECTION");
	/** Molecule (connected atoms). */
	public static final NameID MOLECULE = NameID.getNameID("MOLECULE");
	/** Active site. */
	public static final NameID AS = NameID.getNameID("AS");
	/** Structural error group. */
	public static final NameID STRUCT_ERR = NameID.getNameID("STRUCT_ERR");
	/** Unknown type. */
	public static final NameID UNKNOWN = NameID.getNameID("UNKNOWN");

	private GroupType() {
	}

	/** The group types as an enumeration (tree nodes of the model explorer), in display order. */
	public enum Enumeration {
		/** Molecules. */
		_MOLECULE(MOLECULE),
		/** Amino acids. */
		_AA(AA),
		/** Nucleic acids. */
		_NA(NA),
		/** Saccharides. */
		_SAC(SAC),
		/** Hetero groups. */
		_HET(HET),
		/** Ligands. */
		_LIG(LIG),
		/** Waters. */
		_HOH(HOH),
		/** Active sites. */
		_AS(AS),
		/** Cross-links. */
		_CROSS_LINK(CROSS_LINK),
		/** Ordered selections. */
		_ORDERED_SELECTION(ORDERED_SELECTION),
		/** Structural errors. */
		_STRUCT_ERR(STRUCT_ERR),
		/** Unknown. */
		_UNKNOWN(UNKNOWN);

		private final NameID m_nameID;

		Enumeration(NameID nameID) {
			m_nameID = nameID;
		}

		/** @return the group type name */
		public NameID getNameID() {
			return m_nameID;
		}

		@Override
		public String toString() {
			return m_nameID.toString();
		}
	}
}

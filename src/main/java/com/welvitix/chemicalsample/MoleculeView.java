package com.welvitix.chemicalsample;

import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * The per-window molecule display table: one row per window (connected to the window row)
 * holding the residue colouring (colour scheme, sequence protocol, residue box colour), the
 * backbone style and the window's group label options.
 */
public class MoleculeView extends SamplePart {

	/** Connector type between a window and its molecule view. */
	public static final int WINDOW_CONNECTOR_TYPE = 160;
	/** Column: residue colour scheme (PDBDictionary CGF scheme index). */
	public static final String RES_TYPE_METHOD = "ResTypeMethod";
	/** Column: sequence property protocol. */
	public static final String SEQ_PROTOCOL = "SeqProtocol";
	/** Column: residue box colouring. */
	public static final String RES_BOX_COLOR = "ResBoxColor";
	/** Column: backbone style name. */
	public static final String BACKBONE_STYLE = "BackboneStyle";

	/**
	 * @param name the table name
	 * @param cs the sample
	 */
	public MoleculeView(String name, ChemicalSample cs) {
		super(name, cs);
	}

	/**
	 * @param windowRef a window
	 * @return the molecule view connected to the window, made and connected when missing
	 */
	public PartRef getOrMake(PartRef windowRef) {
		ChemicalSample cs = getChemicalSample();
		Connectors con = cs != null ? cs.getConnectorsTable() : null;
		if (con != null && windowRef != null) {
			PartRef[] refs = con.getConnectedObjects(windowRef, DataDictionary.MOLECULEVIEWID);
			if (refs != null) {
				for (PartRef r : refs) {
					if (isValid(r)) {
						return r;
					}
				}
			}
		}
		PartRef ref = addNewPart();
		if (con != null && windowRef != null) {
			con.connect(windowRef, ref, WINDOW_CONNECTOR_TYPE);
		}
		return ref;
	}

	/** @param ref a row @return the residue colour scheme (4 when unset) */
	public int getResTypeMethod(PartRef ref) {
		return WindowView.Columns.getInt(this, RES_TYPE_METHOD, ref, 4);
	}

	/** @param ref a row @param method the residue colour scheme */
	public void setResTypeMethod(PartRef ref, int method) {
		WindowView.Columns.setInt(this, RES_TYPE_METHOD, ref, method);
	}

	/** @param ref a row @return the sequence protocol (0 when unset) */
	public int getSeqProtocol(PartRef ref) {
		return WindowView.Columns.getInt(this, SEQ_PROTOCOL, ref, 0);
	}

	/** @param ref a row @param protocol the sequence protocol */
	public void setSeqProtocol(PartRef ref, int protocol) {
		WindowView.Columns.setInt(this, SEQ_PROTOCOL, ref, protocol);
	}

	/** @param ref a row @return the residue box colouring (0 when unset) */
	public int getResBoxColor(PartRef ref) {
		return WindowView.Columns.getInt(this, RES_BOX_COLOR, ref, 0);
	}

	/** @param ref a row @param color the residue box colouring */
	public void setResBoxColor(PartRef ref, int color) {
		WindowView.Columns.setInt(this, RES_BOX_COLOR, ref, color);
	}

	/** @param ref a row @param style the backbone style */
	public void setBackboneStyle(PartRef ref, NameID style) {
		getOrMakeProperty(BACKBONE_STYLE).put(ref, style == null ? null : style.toString());
	}

	/** @param ref a row @return the backbone style, or null */
	public NameID getBackboneStyle(PartRef ref) {
		SampleProperty p = getProperty(BACKBONE_STYLE);
		int row = IDtoIndex(ref);
		if (p == null || row < 0 || !p.isValid(row)) {
			return null;
		}
		String s = p.getAsString(row);
		return s == null || s.isEmpty() ? null : NameID.getNameID(s.trim());
	}
}

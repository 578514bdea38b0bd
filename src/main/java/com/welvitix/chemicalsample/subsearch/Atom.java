package com.welvitix.chemicalsample.subsearch;

import java.util.ArrayList;
import java.util.List;

import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.chemicalsample.subsearch.helpers.Vector3D;

/**
 * An atom of a search graph: its type ("*" matches any atom; otherwise an element symbol or an
 * atom type such as a DREIDING type), formal charge and the sample atom it stands for.
 */
public class Atom {

	/** The type matching every atom. */
	public static final String ANY = "*";

	private final PartRef m_partRef;
	private final Molecule m_molecule;
	private final Vector3D.D m_location;
	private String m_type;
	private final String m_element;
	private final int m_formalCharge;
	private final int m_hydrogenCount;
	private int m_id = -1;
	private final List<Bond> m_bonds = new ArrayList<>();

	/**
	 * @param partRef the sample atom (may be null for query atoms)
	 * @param molecule the graph it belongs to
	 * @param location its position
	 * @param type its type ("*" for any atom)
	 * @param element its element symbol (null: taken from the type)
	 * @param formalCharge its formal charge
	 * @param hydrogenCount its implicit hydrogens
	 */
	public Atom(PartRef partRef, Molecule molecule, Vector3D.D location, String type, String element, int formalCharge,
			int hydrogenCount) {
		m_partRef = partRef;
		m_molecule = molecule;
		m_location = location != null ? location : new Vector3D.D();
		m_type = type == null ? ANY : type;
		m_element = element != null ? element : m_type;
		m_formalCharge = formalCharge;
		m_hydrogenCount = hydrogenCount;
	}

	/** @return the sample atom, or null */
	public PartRef getPartRef() {
		return m_partRef;
	}

	/** @return the graph */
	public Molecule getMolecule() {
		return m_molecule;
	}

	/** @return the position */
	public Vector3D.D getLocation() {
		return m_location;
	}

	/** @return the type */
	public String getType() {
		return m_type;
	}

	/** @param type the new type (for example a DREIDING type) */
	public void setType(String type) {
		m_type = type;
	}

	/** @return the element symbol */
	public String getElement() {
		return m_element;
	}

	/** @return the formal charge */
	public int getFormalCharge() {
		return m_formalCharge;
	}

	/** @return the implicit hydrogens */
	public int getHydrogenCount() {
		return m_hydrogenCount;
	}

	/** @return the index of the atom in its graph */
	public int getId() {
		return m_id;
	}

	void setId(int id) {
		m_id = id;
	}

	void addBond(Bond b) {
		m_bonds.add(b);
	}

	/** @return the bonds of the atom */
	public List<Bond> getBonds() {
		return m_bonds;
	}

	/** @return the number of bonded atoms */
	public int getBondedAtomsCount() {
		return m_bonds.size();
	}

	/**
	 * @param other another atom of the graph
	 * @return the bond between the two, or null
	 */
	public Bond getBondTo(Atom other) {
		for (Bond b : m_bonds) {
			if (b.getOther(this) == other) {
				return b;
			}
		}
		return null;
	}

	/**
	 * @param target an atom of the searched graph
	 * @param ignoreCharge true to ignore formal charges
	 * @return true when this query atom matches it
	 */
	boolean matches(Atom target, boolean ignoreCharge) {
		if (!ignoreCharge && m_formalCharge != target.m_formalCharge) {
			return false;
		}
		if (ANY.equals(m_type) || ANY.equals(target.m_type)) {
			return true;
		}
		return m_type.equalsIgnoreCase(target.m_type) || m_type.equalsIgnoreCase(target.m_element);
	}

	@Override
	public String toString() {
		return m_type + "#" + m_id;
	}
}

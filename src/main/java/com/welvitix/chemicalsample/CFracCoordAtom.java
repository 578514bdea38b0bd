package com.welvitix.chemicalsample;

/**
 * One atom of the asymmetric unit for the crystal builder, in fractional coordinates.
 */
public class CFracCoordAtom {

	private final int m_index;
	private String m_atomSymbol = "C";
	private boolean m_userSelected;
	private double m_x;
	private double m_y;
	private double m_z;

	/** @param index the index of the atom in the source sample */
	public CFracCoordAtom(int index) {
		m_index = index;
	}

	/** @return the index given at construction */
	public int getIndex() {
		return m_index;
	}

	/** @param symbol the element symbol */
	public void setAtomSymbol(String symbol) {
		m_atomSymbol = symbol;
	}

	/** @return the element symbol */
	public String getAtomSymbol() {
		return m_atomSymbol;
	}

	/** @param selected true when the user selected this atom */
	public void setAtomUserSelected(boolean selected) {
		m_userSelected = selected;
	}

	/** @return true when the user selected this atom */
	public boolean isAtomUserSelected() {
		return m_userSelected;
	}

	/** @param x fractional x */
	public void setXCoordinate(double x) {
		m_x = x;
	}

	/** @param y fractional y */
	public void setYCoordinate(double y) {
		m_y = y;
	}

	/** @param z fractional z */
	public void setZCoordinate(double z) {
		m_z = z;
	}

	/** @return fractional x */
	public double getXCoordinate() {
		return m_x;
	}

	/** @return fractional y */
	public double getYCoordinate() {
		return m_y;
	}

	/** @return fractional z */
	public double getZCoordinate() {
		return m_z;
	}
}

package com.welvitix.chemicalsample;

import com.welvitix.util.Range;

/**
 * The molecule gun of an MD-ME run: the rectangle (cartesian x and y ranges, angstrom) at height
 * z from which the gun molecules are shot into the cell.
 */
public class MoleculeGun {

	private final Range m_x;
	private final Range m_y;
	private final double m_z;

	/**
	 * @param x the x range of the gun
	 * @param y the y range of the gun
	 * @param z the height of the gun
	 */
	public MoleculeGun(Range x, Range y, double z) {
		m_x = x;
		m_y = y;
		m_z = z;
	}

	/** @return the x range of the gun */
	public Range getX() {
		return m_x;
	}

	/** @return the y range of the gun */
	public Range getY() {
		return m_y;
	}

	/** @return the height of the gun */
	public double getZ() {
		return m_z;
	}

	@Override
	public String toString() {
		return "MoleculeGun[x " + m_x + ", y " + m_y + ", z " + m_z + "]";
	}
}

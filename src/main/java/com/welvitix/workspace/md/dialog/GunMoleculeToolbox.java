package com.welvitix.workspace.md.dialog;

import com.welvitix.chemicalsample.MDBox;
import com.welvitix.chemicalsample.MoleculeGun;
import com.welvitix.math.Vertex3D;

public class GunMoleculeToolbox {

	/**
	 * Fractional (x, y) positions within the gun's x and y range: first the centre, then the four
	 * points halfway from the centre towards each edge.
	 */
	public static final double[][] LOCATION_FRACTION = { 
		{ 0.5, 0.5 }, { 0.25, 0.5 }, { 0.5, 0.25 }, { 0.5, 0.75 }, { 0.75, 0.5 }, };

	/**
	 * Returns the Gun Molecule location as a double array of the three
	 * coordinate components X, Y, and Z. The returned array is the cartesian
	 * location of the molecule in absolute coordinates.
	 * 
	 * @param box
	 * @param gun
	 * @param i
	 * @return location in cartesian x, y, z coordinates
	 */
	public static double[] getGunMoleculeLocation(MDBox box, MoleculeGun gun,
			int i) {
		// Indices past the table reuse the last entry. For example, i = 7 gives {0.75, 0.5}.
		if (i >= LOCATION_FRACTION.length) {
			i = LOCATION_FRACTION.length - 1;
		}
		return getGunMoleculeLocation(box, gun, LOCATION_FRACTION[i][0],
				LOCATION_FRACTION[i][1]);
	}

	/**
	 * Returns the Gun Molecule location as a double array of the three
	 * coordinate components X, Y, and Z. The returned array is the cartesian
	 * location of the molecule in absolute coordinates.
	 * @param box
	 * @param gun
	 * @param xFrac
	 * @param yFrac
	 * @return location in cartesian x, y, z coordinates
	 */
	public static double[] getGunMoleculeLocation(MDBox box, MoleculeGun gun,
			double xFrac, double yFrac) {
		// Limits are divided by the box lengths to get lattice fractions, interpolated there, and
		// converted back. For example, x from 2 to 6 with a = 10 gives 0.2 to 0.6, and xFrac 0.25
		// gives 0.3.
		double xMinLattice = (gun.getX().getLowLimit()) / box.getA();
		double xMaxLattice = (gun.getX().getHighLimit()) / box.getA();
		double yMinLattice = (gun.getY().getLowLimit()) / box.getB();
		double yMaxLattice = (gun.getY().getHighLimit()) / box.getB();
		double zLattice = (gun.getZ()) / box.getC();
		Vertex3D location = new Vertex3D(
				(xMaxLattice - xMinLattice) * xFrac + xMinLattice,
				(yMaxLattice - yMinLattice) * yFrac + yMinLattice, zLattice);
		// convert location back to cartesian coordinates
		location = box.toCartesian(location);
		return location.getCoords();
	}

}

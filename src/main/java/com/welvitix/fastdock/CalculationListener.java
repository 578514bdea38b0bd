package com.welvitix.fastdock;

import com.welvitix.chemicalsample.datadictionary.PartRef;

import java.io.File;
import java.util.ArrayList;

/**
 * Receives the progress and results of a FastDock calculation. Coordinates passed to the
 * listener are in angstroms (convFactor 1), scores in hartree.
 */
public interface CalculationListener {

	/**
	 * New coordinates of atoms (the ligand during or after the search).
	 * @param atoms the atoms
	 * @param coords one x, y, z row per atom
	 * @param convFactor the factor applied to the coordinates
	 */
	void updateCoords(PartRef[] atoms, double[][] coords, double convFactor);

	/**
	 * The scoring atom types assigned to atoms.
	 */
	void updateScoreAtomTypes(PartRef[] atoms, String[] PMFAtomTypes);

	/**
	 * A short message for the status line.
	 */
	void updateStatusMessage(String msg);

	/**
	 * Records a calculation in the sample's calculation history.
	 * @return the new history row, or null
	 */
	PartRef updateCalcHistory(String timeStamp, String comment, double scoreInAU);

	/**
	 * Writes the poses as a map file (one frame a pose).
	 */
	void makeMapFile(String mapFileName, String timeStamp, String comment, PartRef[] atoms, double[] scoresInAU,
			ArrayList<double[][]> poseCoords);

	/**
	 * The calculation has ended.
	 * @param mapFile the map file of the poses, or null when there is none
	 */
	void calcFinished(File mapFile);
}

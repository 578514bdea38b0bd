/*
 * Computes a best-fit transform from template points onto polymer points once, in the constructor,
 * then applies it to single coordinate triples.
 */
package com.welvitix.workspace.crosslink;

import com.welvitix.chemicalsample.Cmu;

import java.util.List;

import org.joml.Vector3d;

public class SuperimposeUtil {
	/**
	 * 4x4 transform filled by Cmu.bestVRotation and used by every transformPosition call.
	 */
	private double[][] aTrans = new double[4][4];

	public SuperimposeUtil(List<Vector3d> templatePoints, List<Vector3d> polymerPoints) {
		double[][] sourceCoods = new double[templatePoints.size()][3];
		for (int i = 0; i < templatePoints.size(); i++) {
			Vector3d point = templatePoints.get(i);
			sourceCoods[i][0] = point.x();
			sourceCoods[i][1] = point.y();
			sourceCoods[i][2] = point.z();
		}
		double[][] targetCoords = new double[polymerPoints.size()][3];
		for (int i = 0; i < polymerPoints.size(); i++) {
			Vector3d point = polymerPoints.get(i);
			targetCoords[i][0] = point.x();
			targetCoords[i][1] = point.y();
			targetCoords[i][2] = point.z();
		}

		// The point count comes from the template list, and points are paired by index with the
		// polymer list.
		Cmu.bestVRotation(sourceCoods, targetCoords, sourceCoods.length, true, aTrans, null, null);
	}

	/**
	 * Transforms xyz in place; the same array is passed as input and output.
	 */
	public void transformPosition(double[] xyz) {
		Cmu.RTSPoint(xyz, aTrans, xyz);
	}
}

package com.welvitix.workspace.crosslink;

import java.util.List;

import org.joml.Vector3d;

/**
 * Geometry of a matched "bow": the ordered polymer atoms of a template match form an arc
 * between its first and last atom (the chord). The facing vector points from the chord
 * midpoint to the bulge of the arc, the side to which the atoms' free valences point. Two
 * matches can be bridged when each faces the other; the angles below measure that.
 */
public final class BowFacingUtil {

	private BowFacingUtil() {
	}

	/**
	 * Computes the unit facing vector of an arc of points: from the midpoint of the chord (first
	 * and last point) to the centroid of the points. Collinear or too few points give the zero
	 * vector (no preferred direction).
	 * @param points the ordered points of the arc
	 * @return the unit facing vector, or (0,0,0)
	 */
	public static Vector3d computeFacingVector(List<Vector3d> points) {
		Vector3d facing = new Vector3d();
		if (points == null || points.size() < 3) {
			return facing;
		}
		Vector3d centroid = new Vector3d();
		for (Vector3d p : points) {
			centroid.add(p);
		}
		centroid.div(points.size());
		Vector3d chordMid = new Vector3d(points.get(0)).add(points.get(points.size() - 1)).mul(0.5);
		facing.set(centroid).sub(chordMid);
		// the part along the chord does not tell the facing side
		Vector3d chord = new Vector3d(points.get(points.size() - 1)).sub(points.get(0));
		if (chord.lengthSquared() > 1e-12) {
			Vector3d along = new Vector3d(chord).mul(facing.dot(chord) / chord.lengthSquared());
			facing.sub(along);
		}
		if (facing.length() < 1e-6) {
			return facing.zero();
		}
		return facing.normalize();
	}

	/**
	 * Angle, in degrees, between the facing vector of bow A and the direction from A's chord
	 * midpoint to B's. 0 when A has no preferred direction or both midpoints coincide.
	 */
	public static double getAngleA(Vector3d facingA, Vector3d midA, Vector3d facingB, Vector3d midB) {
		return angleTo(facingA, midA, midB);
	}

	/**
	 * Angle, in degrees, between the facing vector of bow B and the direction from B's chord
	 * midpoint to A's. 0 when B has no preferred direction or both midpoints coincide.
	 */
	public static double getAngleB(Vector3d facingA, Vector3d midA, Vector3d facingB, Vector3d midB) {
		return angleTo(facingB, midB, midA);
	}

	private static double angleTo(Vector3d facing, Vector3d from, Vector3d to) {
		Vector3d dir = new Vector3d(to).sub(from);
		if (facing == null || facing.lengthSquared() < 1e-12 || dir.lengthSquared() < 1e-12) {
			return 0.0;
		}
		return Math.toDegrees(facing.angle(dir));
	}
}

package com.welvitix.chemicalsample.subsearch.helpers;

/**
 * Small vector types of the substructure search.
 */
public final class Vector3D {

	private Vector3D() {
	}

	/** A point or vector with double coordinates. */
	public static class D {
		/** x. */
		public double x;
		/** y. */
		public double y;
		/** z. */
		public double z;

		/** The origin. */
		public D() {
		}

		/**
		 * @param x x
		 * @param y y
		 * @param z z
		 */
		public D(double x, double y, double z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}

		/** @param xyz coordinates */
		public D(double[] xyz) {
			this(xyz[0], xyz[1], xyz[2]);
		}

		/** @param o another point @return the distance */
		public double distance(D o) {
			double dx = x - o.x, dy = y - o.y, dz = z - o.z;
			return Math.sqrt(dx * dx + dy * dy + dz * dz);
		}

		@Override
		public String toString() {
			return "(" + x + ", " + y + ", " + z + ")";
		}
	}
}

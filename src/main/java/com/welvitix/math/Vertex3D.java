package com.welvitix.math;

/**
 * Vertex3D is a point or vector in space. The instance operations add,
 * subtract, multBy, divideBy and normalize change the vertex itself; the static
 * ones and transform return new vertices. Angles are in degrees.
 */
public class Vertex3D implements Cloneable {

	/** The x coordinate. */
	public double x;

	/** The y coordinate. */
	public double y;

	/** The z coordinate. */
	public double z;

	/**
	 * Creates the origin.
	 */
	public Vertex3D() {
	}

	/**
	 * @param x the x coordinate
	 * @param y the y coordinate
	 * @param z the z coordinate
	 */
	public Vertex3D(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * @param coords the coordinates {x, y, z}
	 */
	public Vertex3D(double[] coords) {
		this(coords[0], coords[1], coords[2]);
	}

	@Override
	public Vertex3D clone() {
		return new Vertex3D(x, y, z);
	}

	/**
	 * Copies this vertex into another.
	 * 
	 * @param target the vertex that receives the coordinates
	 */
	public void copyInto(Vertex3D target) {
		target.x = x;
		target.y = y;
		target.z = z;
	}

	/**
	 * Sets the coordinates to zero.
	 */
	public void zero() {
		x = 0;
		y = 0;
		z = 0;
	}

	/** @return the coordinates as {x, y, z} */
	public double[] getCoords() {
		return new double[] { x, y, z };
	}

	/** @return the length of the vector */
	public double getAbsolute() {
		return Math.sqrt(x * x + y * y + z * z);
	}

	/**
	 * @param other another point
	 * @return the distance to it
	 */
	public double distance(Vertex3D other) {
		double dx = x - other.x;
		double dy = y - other.y;
		double dz = z - other.z;
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	/**
	 * Adds a vector to this one.
	 * 
	 * @param v the vector
	 * @return this vertex
	 */
	public Vertex3D add(Vertex3D v) {
		x += v.x;
		y += v.y;
		z += v.z;
		return this;
	}

	/**
	 * Subtracts a vector from this one.
	 * 
	 * @param v the vector
	 * @return this vertex
	 */
	public Vertex3D subtract(Vertex3D v) {
		x -= v.x;
		y -= v.y;
		z -= v.z;
		return this;
	}

	/**
	 * Multiplies this vector by a number.
	 * 
	 * @param factor the factor
	 * @return this vertex
	 */
	public Vertex3D multBy(double factor) {
		x *= factor;
		y *= factor;
		z *= factor;
		return this;
	}

	/**
	 * Divides this vector by a number.
	 * 
	 * @param divisor the divisor
	 * @return this vertex
	 */
	public Vertex3D divideBy(double divisor) {
		x /= divisor;
		y /= divisor;
		z /= divisor;
		return this;
	}

	/**
	 * Scales this vector to length 1 (the zero vector stays zero).
	 * 
	 * @return this vertex
	 */
	public Vertex3D normalize() {
		double length = getAbsolute();
		if (length > 0) {
			divideBy(length);
		}
		return this;
	}

	/**
	 * Returns M·v for a 3x3 matrix M (rows of M times this column vector).
	 * 
	 * @param m the matrix
	 * @return the transformed vertex
	 */
	public Vertex3D transform(double[][] m) {
		return new Vertex3D(m[0][0] * x + m[0][1] * y + m[0][2] * z, m[1][0] * x + m[1][1] * y + m[1][2] * z,
				m[2][0] * x + m[2][1] * y + m[2][2] * z);
	}

	/**
	 * Returns M·v for a 3x3 matrix M.
	 * 
	 * @param m the matrix
	 * @return the transformed vertex
	 */
	public Vertex3D transform(float[][] m) {
		return new Vertex3D(m[0][0] * x + m[0][1] * y + m[0][2] * z, m[1][0] * x + m[1][1] * y + m[1][2] * z,
				m[2][0] * x + m[2][1] * y + m[2][2] * z);
	}

	/**
	 * Sets this vertex to the unit normal of the plane through three points,
	 * (p1 - p0) x (p2 - p0).
	 * 
	 * @param points the three points
	 */
	public void normalVector(Vertex3D[] points) {
		Vertex3D n = calcVectorProduct(subtract(points[1], points[0]), subtract(points[2], points[0]));
		n.normalize();
		n.copyInto(this);
	}

	/**
	 * Sets this vertex to the vector from a point to its foot on a plane.
	 * 
	 * @param point the point
	 * @param planePoint a point of the plane
	 * @param normal the normal of the plane
	 */
	public void vectorFromPointToSurface(Vertex3D point, Vertex3D planePoint, Vertex3D normal) {
		double nn = calcScalarProduct(normal, normal);
		if (nn == 0) {
			zero();
			return;
		}
		double t = calcScalarProduct(subtract(planePoint, point), normal) / nn;
		x = normal.x * t;
		y = normal.y * t;
		z = normal.z * t;
	}

	/**
	 * @return a + b
	 */
	public static Vertex3D add(Vertex3D a, Vertex3D b) {
		return new Vertex3D(a.x + b.x, a.y + b.y, a.z + b.z);
	}

	/**
	 * @return a - b
	 */
	public static Vertex3D subtract(Vertex3D a, Vertex3D b) {
		return new Vertex3D(a.x - b.x, a.y - b.y, a.z - b.z);
	}

	/**
	 * @return the scalar product a·b
	 */
	public static double calcScalarProduct(Vertex3D a, Vertex3D b) {
		return a.x * b.x + a.y * b.y + a.z * b.z;
	}

	/**
	 * @return the vector product a x b
	 */
	public static Vertex3D calcVectorProduct(Vertex3D a, Vertex3D b) {
		return new Vertex3D(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
	}

	/**
	 * @return the angle between two vectors in degrees (0 when one is zero)
	 */
	public static double calcAngle(Vertex3D a, Vertex3D b) {
		double la = a.getAbsolute();
		double lb = b.getAbsolute();
		if (la == 0 || lb == 0) {
			return 0;
		}
		double cos = Math.max(-1.0, Math.min(1.0, calcScalarProduct(a, b) / (la * lb)));
		return Math.toDegrees(Math.acos(cos));
	}

	/**
	 * @return the angle a-b-c at b in degrees
	 */
	public static double calcAngle(Vertex3D a, Vertex3D b, Vertex3D c) {
		return calcAngle(subtract(a, b), subtract(c, b));
	}

	/**
	 * @return the torsion angle a-b-c-d in degrees, from -180 to 180
	 */
	public static double calcTorsion(Vertex3D a, Vertex3D b, Vertex3D c, Vertex3D d) {
		Vertex3D b1 = subtract(b, a);
		Vertex3D b2 = subtract(c, b);
		Vertex3D b3 = subtract(d, c);
		Vertex3D n1 = calcVectorProduct(b1, b2);
		Vertex3D n2 = calcVectorProduct(b2, b3);
		double lb2 = b2.getAbsolute();
		if (lb2 == 0) {
			return 0;
		}
		Vertex3D m = calcVectorProduct(n1, b2.clone().divideBy(lb2));
		double xx = calcScalarProduct(n1, n2);
		double yy = calcScalarProduct(m, n2);
		return Math.toDegrees(Math.atan2(yy, xx));
	}

	/**
	 * Returns the out-of-plane angle of d: the angle in degrees between the bond
	 * b-d and the plane through a, b and c (positive on the side of (a-b) x (c-b)).
	 * 
	 * @return the out-of-plane angle
	 */
	public static double calcOutOfPlane(Vertex3D a, Vertex3D b, Vertex3D c, Vertex3D d) {
		Vertex3D n = calcVectorProduct(subtract(a, b), subtract(c, b));
		Vertex3D u = subtract(d, b);
		double ln = n.getAbsolute();
		double lu = u.getAbsolute();
		if (ln == 0 || lu == 0) {
			return 0;
		}
		double sin = Math.max(-1.0, Math.min(1.0, calcScalarProduct(n, u) / (ln * lu)));
		return Math.toDegrees(Math.asin(sin));
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ", " + z + ")";
	}
}

/*
 * Stand-in for vtk.vtkPlane of the VTK Java wrapping (native, not served by any registry). Part of
 * the project's small VTK replacement: cutting a structured-points grid with a plane, computed in
 * plain Java.
 */
package vtk;

/**
 * An infinite plane given by a point on it (the origin) and a normal.
 */
public class vtkPlane {
	private double[] m_origin = { 0, 0, 0 };
	private double[] m_normal = { 0, 0, 1 };

	/** Sets the point the plane passes through. */
	public void SetOrigin(double x, double y, double z) {
		m_origin = new double[] { x, y, z };
	}

	/** Sets the point the plane passes through. */
	public void SetOrigin(double[] origin) {
		SetOrigin(origin[0], origin[1], origin[2]);
	}

	/** Returns a copy of the point the plane passes through. */
	public double[] GetOrigin() {
		return m_origin.clone();
	}

	/** Sets the normal (it need not be of unit length). */
	public void SetNormal(double x, double y, double z) {
		m_normal = new double[] { x, y, z };
	}

	/** Sets the normal (it need not be of unit length). */
	public void SetNormal(double[] normal) {
		SetNormal(normal[0], normal[1], normal[2]);
	}

	/** Returns a copy of the normal. */
	public double[] GetNormal() {
		return m_normal.clone();
	}

	/** Returns normal . (p - origin): zero on the plane, positive on the side the normal points to. */
	public double EvaluateFunction(double x, double y, double z) {
		return m_normal[0] * (x - m_origin[0]) + m_normal[1] * (y - m_origin[1]) + m_normal[2] * (z - m_origin[2]);
	}

	/** Returns normal . (p - origin) for a point given as an array. */
	public double EvaluateFunction(double[] p) {
		return EvaluateFunction(p[0], p[1], p[2]);
	}
}

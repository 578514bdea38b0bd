/*
 * Stand-in for vtk.vtkPolyData of the VTK Java wrapping (native, not served by any registry). Part of
 * the project's small VTK replacement: cutting a structured-points grid with a plane, computed in
 * plain Java.
 */
package vtk;

/**
 * Polygons in 3D: points with one scalar each, and cells (polygons) given as lists of point ids
 * whose corners run around the polygon in order.
 */
public class vtkPolyData {
	private final double[][] m_points;
	private final int[][] m_polys;
	private final vtkPointData m_pointData;

	/** Creates an empty data set. */
	public vtkPolyData() {
		this(new double[0][], new double[0], new int[0][]);
	}

	vtkPolyData(double[][] points, double[] scalars, int[][] polys) {
		m_points = points;
		m_polys = polys;
		m_pointData = new vtkPointData(new vtkDoubleArray(scalars));
	}

	/** Returns the number of points. */
	public int GetNumberOfPoints() {
		return m_points.length;
	}

	/** Returns a copy of point i {x, y, z}. */
	public double[] GetPoint(int i) {
		return m_points[i].clone();
	}

	/** Returns the number of cells (all of them polygons). */
	public int GetNumberOfCells() {
		return m_polys.length;
	}

	/** Returns the number of polygons. */
	public int GetNumberOfPolys() {
		return m_polys.length;
	}

	/** Fills ids with the point ids of cell i, in order around the polygon. */
	public void GetCellPoints(int cellId, vtkIdList ids) {
		ids.set(m_polys[cellId]);
	}

	/** Returns the data attached to the points (their scalars). */
	public vtkPointData GetPointData() {
		return m_pointData;
	}

	/** Returns {xmin, xmax, ymin, ymax, zmin, zmax} of the points; all zero when empty. */
	public double[] GetBounds() {
		double[] b = new double[6];
		if (m_points.length == 0)
			return b;
		for (int k = 0; k < 3; k++) {
			b[2 * k] = Double.MAX_VALUE;
			b[2 * k + 1] = -Double.MAX_VALUE;
		}
		for (double[] p : m_points) {
			for (int k = 0; k < 3; k++) {
				b[2 * k] = Math.min(b[2 * k], p[k]);
				b[2 * k + 1] = Math.max(b[2 * k + 1], p[k]);
			}
		}
		return b;
	}

	/** Returns the lowest and highest point scalar. */
	public double[] GetScalarRange() {
		return m_pointData.GetScalars().GetRange();
	}
}

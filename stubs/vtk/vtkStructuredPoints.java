/*
 * Stand-in for vtk.vtkStructuredPoints of the VTK Java wrapping (native, not served by any registry). Part of
 * the project's small VTK replacement: cutting a structured-points grid with a plane, computed in
 * plain Java.
 */
package vtk;

/**
 * A regular 3D grid of points (origin, spacing, dimensions) with one or more scalar components
 * per point, stored as doubles, x varying fastest.
 */
public class vtkStructuredPoints {
	private double[] m_origin = { 0, 0, 0 };
	private double[] m_spacing = { 1, 1, 1 };
	private int[] m_dims = { 0, 0, 0 };
	private int m_components = 1;
	private double[] m_scalars = null;

	/** Sets the position of the point (0,0,0). */
	public void SetOrigin(double x, double y, double z) {
		m_origin = new double[] { x, y, z };
	}

	/** Returns a copy of the origin. */
	public double[] GetOrigin() {
		return m_origin.clone();
	}

	/** Sets the distance between neighbouring points along x, y and z. */
	public void SetSpacing(double dx, double dy, double dz) {
		m_spacing = new double[] { dx, dy, dz };
	}

	/** Returns a copy of the spacing. */
	public double[] GetSpacing() {
		return m_spacing.clone();
	}

	/** Sets the number of points along x, y and z. */
	public void SetDimensions(int nx, int ny, int nz) {
		m_dims = new int[] { nx, ny, nz };
		m_scalars = null;
	}

	/** Returns a copy of the dimensions. */
	public int[] GetDimensions() {
		return m_dims.clone();
	}

	/** Returns the index range {xmin, xmax, ymin, ymax, zmin, zmax} (inclusive). */
	public int[] GetExtent() {
		return new int[] { 0, m_dims[0] - 1, 0, m_dims[1] - 1, 0, m_dims[2] - 1 };
	}

	/** Returns the number of points. */
	public int GetNumberOfPoints() {
		return m_dims[0] * m_dims[1] * m_dims[2];
	}

	/**
	 * Allocates the scalars (all zero) for the current dimensions; every data type is stored as
	 * double here.
	 */
	public void AllocateScalars(int dataType, int numberOfComponents) {
		if (numberOfComponents < 1)
			throw new IllegalArgumentException("numberOfComponents < 1");
		m_components = numberOfComponents;
		m_scalars = new double[GetNumberOfPoints() * numberOfComponents];
	}

	/** Returns the number of scalar components per point. */
	public int GetNumberOfScalarComponents() {
		return m_components;
	}

	/** Sets one scalar component of the point at (x, y, z). */
	public void SetScalarComponentFromDouble(int x, int y, int z, int component, double value) {
		m_scalars[index(x, y, z) * m_components + component] = value;
	}

	/** Returns one scalar component of the point at (x, y, z). */
	public double GetScalarComponentAsDouble(int x, int y, int z, int component) {
		return m_scalars[index(x, y, z) * m_components + component];
	}

	/** Returns the position of the point at (x, y, z). */
	public double[] GetPoint(int x, int y, int z) {
		return new double[] { m_origin[0] + x * m_spacing[0], m_origin[1] + y * m_spacing[1],
				m_origin[2] + z * m_spacing[2] };
	}

	/** Returns the point id of (x, y, z): x varies fastest. */
	public int ComputePointId(int x, int y, int z) {
		return index(x, y, z);
	}

	private int index(int x, int y, int z) {
		if (m_scalars == null)
			throw new IllegalStateException("AllocateScalars has not been called");
		if (x < 0 || y < 0 || z < 0 || x >= m_dims[0] || y >= m_dims[1] || z >= m_dims[2])
			throw new IndexOutOfBoundsException("(" + x + "," + y + "," + z + ")");
		return (z * m_dims[1] + y) * m_dims[0] + x;
	}
}

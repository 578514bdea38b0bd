/*
 * Stand-in for vtk.vtkPointData of the VTK Java wrapping (native, not served by any registry). Part of
 * the project's small VTK replacement: cutting a structured-points grid with a plane, computed in
 * plain Java.
 */
package vtk;

/**
 * The data attached to the points of a vtkPolyData: one scalar per point.
 */
public class vtkPointData {
	private final vtkDoubleArray m_scalars;

	vtkPointData(vtkDoubleArray scalars) {
		m_scalars = scalars;
	}

	/** Returns the point scalars. */
	public vtkDoubleArray GetScalars() {
		return m_scalars;
	}
}

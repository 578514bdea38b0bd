/*
 * Stand-in for vtk.vtkDoubleArray of the VTK Java wrapping (native, not served by any registry). Part of
 * the project's small VTK replacement: cutting a structured-points grid with a plane, computed in
 * plain Java.
 */
package vtk;

/**
 * An array of single-component double values (one per point).
 */
public class vtkDoubleArray {
	private final double[] m_values;

	vtkDoubleArray(double[] values) {
		m_values = values;
	}

	/** Returns the number of values. */
	public int GetNumberOfTuples() {
		return m_values.length;
	}

	/** Returns value i. */
	public double GetTuple1(int i) {
		return m_values[i];
	}

	/** Returns value i. */
	public double GetValue(int i) {
		return m_values[i];
	}

	/** Returns {lowest, highest}; {0, 0} when empty. */
	public double[] GetRange() {
		if (m_values.length == 0)
			return new double[] { 0, 0 };
		double lo = Double.MAX_VALUE, hi = -Double.MAX_VALUE;
		for (double v : m_values) {
			lo = Math.min(lo, v);
			hi = Math.max(hi, v);
		}
		return new double[] { lo, hi };
	}
}

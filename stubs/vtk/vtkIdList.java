/*
 * Stand-in for vtk.vtkIdList of the VTK Java wrapping (native, not served by any registry). Part of
 * the project's small VTK replacement: cutting a structured-points grid with a plane, computed in
 * plain Java.
 */
package vtk;

import java.util.Arrays;

/**
 * A list of point ids (the corners of one cell).
 */
public class vtkIdList {
	private int[] m_ids = new int[0];

	/** Returns the number of ids. */
	public int GetNumberOfIds() {
		return m_ids.length;
	}

	/** Returns id i. */
	public int GetId(int i) {
		return m_ids[i];
	}

	/** Replaces the ids. */
	void set(int[] ids) {
		m_ids = Arrays.copyOf(ids, ids.length);
	}
}

/*
 * Stand-in for vtk.vtkCutter of the VTK Java wrapping (native, not served by any registry). Part of
 * the project's small VTK replacement: cutting a structured-points grid with a plane, computed in
 * plain Java.
 */
package vtk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cuts a vtkStructuredPoints grid with a vtkPlane. Every grid cell (the cube between 8
 * neighbouring points) that the plane crosses gives one polygon: the points where the plane
 * crosses the cube's edges, in order around the polygon, each carrying the scalar (component 0)
 * interpolated linearly along its edge. Points shared by neighbouring cells are shared in the
 * output.
 */
public class vtkCutter {
	/** Corner offsets of a cube, as (dx, dy, dz). */
	private static final int[][] CORNERS = { { 0, 0, 0 }, { 1, 0, 0 }, { 1, 1, 0 }, { 0, 1, 0 }, { 0, 0, 1 },
			{ 1, 0, 1 }, { 1, 1, 1 }, { 0, 1, 1 } };
	/** The 12 edges of a cube as pairs of corner indices. */
	private static final int[][] EDGES = { { 0, 1 }, { 1, 2 }, { 2, 3 }, { 3, 0 }, { 4, 5 }, { 5, 6 }, { 6, 7 },
			{ 7, 4 }, { 0, 4 }, { 1, 5 }, { 2, 6 }, { 3, 7 } };

	private vtkPlane m_plane;
	private vtkStructuredPoints m_input;
	private vtkPolyData m_output = new vtkPolyData();

	/** Sets the plane to cut with. */
	public void SetCutFunction(vtkPlane plane) {
		m_plane = plane;
	}

	/** Sets the grid to cut. */
	public void SetInputData(vtkStructuredPoints input) {
		m_input = input;
	}

	/** Computes the cut. */
	public void Update() {
		if (m_plane == null || m_input == null)
			throw new IllegalStateException("vtkCutter needs a cut function and input data");
		int[] d = m_input.GetDimensions();
		List<double[]> points = new ArrayList<double[]>();
		List<Double> scalars = new ArrayList<Double>();
		List<int[]> polys = new ArrayList<int[]>();
		Map<Long, Integer> pointIds = new HashMap<Long, Integer>();
		double[] n = m_plane.GetNormal();
		double[][] basis = inPlaneBasis(n);
		double[] f = new double[8];
		double[][] p = new double[8][];
		double[] s = new double[8];
		int[] vid = new int[8];
		for (int z = 0; z + 1 < d[2]; z++) {
			for (int y = 0; y + 1 < d[1]; y++) {
				for (int x = 0; x + 1 < d[0]; x++) {
					boolean pos = false, neg = false, zero = false;
					for (int c = 0; c < 8; c++) {
						int cx = x + CORNERS[c][0], cy = y + CORNERS[c][1], cz = z + CORNERS[c][2];
						p[c] = m_input.GetPoint(cx, cy, cz);
						f[c] = m_plane.EvaluateFunction(p[c]);
						s[c] = m_input.GetScalarComponentAsDouble(cx, cy, cz, 0);
						vid[c] = m_input.ComputePointId(cx, cy, cz);
						if (f[c] > 0)
							pos = true;
						else if (f[c] < 0)
							neg = true;
						else
							zero = true;
					}
					// a cube the plane crosses, or one it touches from the positive side (so that a
					// plane lying on a face gives that face once, not once from each neighbour)
					if (!((pos && neg) || (pos && zero)))
						continue;
					List<Integer> ring = new ArrayList<Integer>();
					for (int[] e : EDGES) {
						double fa = f[e[0]], fb = f[e[1]];
						long key;
						double t;
						if (fa == 0) {
							key = vid[e[0]];
							t = 0;
						} else if (fb == 0) {
							key = vid[e[1]];
							t = 1;
						} else if ((fa > 0) != (fb > 0)) {
							int a = Math.min(vid[e[0]], vid[e[1]]), b = Math.max(vid[e[0]], vid[e[1]]);
							key = -(((long) a << 32) | b) - 1;
							t = fa / (fa - fb);
						} else {
							continue;
						}
						Integer id = pointIds.get(key);
						if (id == null) {
							double[] pa = p[e[0]], pb = p[e[1]];
							double[] q = { pa[0] + t * (pb[0] - pa[0]), pa[1] + t * (pb[1] - pa[1]),
									pa[2] + t * (pb[2] - pa[2]) };
							id = points.size();
							points.add(q);
							scalars.add(s[e[0]] + t * (s[e[1]] - s[e[0]]));
							pointIds.put(key, id);
						}
						if (!ring.contains(id))
							ring.add(id);
					}
					if (ring.size() >= 3)
						polys.add(order(ring, points, basis));
				}
			}
		}
		double[] sc = new double[scalars.size()];
		for (int i = 0; i < sc.length; i++)
			sc[i] = scalars.get(i);
		m_output = new vtkPolyData(points.toArray(new double[0][]), sc, polys.toArray(new int[0][]));
	}

	/** Returns the cut computed by the last Update. */
	public vtkPolyData GetOutput() {
		return m_output;
	}

	/** Orders the corners of a convex cut polygon by angle around its centre, in the plane. */
	private static int[] order(List<Integer> ring, List<double[]> points, double[][] basis) {
		double[] c = new double[3];
		for (int id : ring)
			for (int k = 0; k < 3; k++)
				c[k] += points.get(id)[k] / ring.size();
		Integer[] ids = ring.toArray(new Integer[0]);
		double[] ang = new double[ids.length];
		for (int i = 0; i < ids.length; i++) {
			double[] q = points.get(ids[i]);
			double du = 0, dv = 0;
			for (int k = 0; k < 3; k++) {
				du += (q[k] - c[k]) * basis[0][k];
				dv += (q[k] - c[k]) * basis[1][k];
			}
			ang[i] = Math.atan2(dv, du);
		}
		Integer[] idx = new Integer[ids.length];
		for (int i = 0; i < idx.length; i++)
			idx[i] = i;
		java.util.Arrays.sort(idx, (a, b) -> Double.compare(ang[a], ang[b]));
		int[] out = new int[ids.length];
		for (int i = 0; i < out.length; i++)
			out[i] = ids[idx[i]];
		return out;
	}

	/** Two unit vectors perpendicular to the normal and to each other (u, v, n right-handed). */
	private static double[][] inPlaneBasis(double[] n) {
		double len = Math.sqrt(n[0] * n[0] + n[1] * n[1] + n[2] * n[2]);
		if (len == 0)
			throw new IllegalArgumentException("plane normal is zero");
		double[] w = { n[0] / len, n[1] / len, n[2] / len };
		double[] a = Math.abs(w[0]) < 0.9 ? new double[] { 1, 0, 0 } : new double[] { 0, 1, 0 };
		double[] u = cross(a, w);
		double ul = Math.sqrt(u[0] * u[0] + u[1] * u[1] + u[2] * u[2]);
		for (int k = 0; k < 3; k++)
			u[k] /= ul;
		double[] v = cross(w, u);
		return new double[][] { u, v };
	}

	private static double[] cross(double[] a, double[] b) {
		return new double[] { a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0] };
	}
}

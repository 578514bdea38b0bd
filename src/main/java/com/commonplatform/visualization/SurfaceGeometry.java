package com.commonplatform.visualization;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import com.commonplatform.dataio.WELVITIXMap;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MapIndependentVariable;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.NameID;
import com.welvitix.chemicalsample.datadictionary.UnitConverter;

import vtk.vtkIdList;
import vtk.vtkPolyData;

/**
 * The geometry of one surface of a sample, as the renderer draws it: the dots of a dot surface
 * file ("WELVITIX_DOT_SURFACE n", then "x y z atomID" lines), the iso-surfaces of a grid map (one
 * dependent over three axes z, y, x, x varying fastest) at given values, or the polygons of a
 * computed slice.
 */
final class SurfaceGeometry {

	/** Angstrom per bohr. */
	private static final double BOHR = 0.529177210903;

	/** One iso-surface: its value and its triangles (9 coordinates and 9 normal components each). */
	static final class Piece {
		final double m_value;
		final float[] m_vertices;
		final float[] m_normals;

		Piece(double value, float[] vertices, float[] normals) {
			m_value = value;
			m_vertices = vertices;
			m_normals = normals;
		}
	}

	/** Dot positions (x, y, z) of a dot surface, or null. */
	float[] m_dots;
	/** The atom id of each dot. */
	int[] m_dotAtoms;
	/** The iso-surfaces of a grid. */
	final List<Piece> m_pieces = new ArrayList<>();
	/** Polygons of a slice: each polygon's points (x, y, z) and values. */
	final List<double[][]> m_polygons = new ArrayList<>();
	final List<double[]> m_polygonValues = new ArrayList<>();
	/** The file read and its time stamp (for reloading), null for a slice. */
	File m_file;
	long m_modified;
	/** The iso-values the pieces were made for. */
	double[] m_isoValues;

	/** @return the centre of the geometry's extent, or null when empty */
	double[] center() {
		double[] min = { Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE };
		double[] max = { -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
		boolean any = false;
		List<float[]> arrays = new ArrayList<>();
		if (m_dots != null) {
			arrays.add(m_dots);
		}
		for (Piece p : m_pieces) {
			arrays.add(p.m_vertices);
		}
		for (float[] a : arrays) {
			for (int i = 0; i + 2 < a.length; i += 3) {
				for (int k = 0; k < 3; k++) {
					min[k] = Math.min(min[k], a[i + k]);
					max[k] = Math.max(max[k], a[i + k]);
				}
				any = true;
			}
		}
		for (double[][] poly : m_polygons) {
			for (double[] p : poly) {
				for (int k = 0; k < 3; k++) {
					min[k] = Math.min(min[k], p[k]);
					max[k] = Math.max(max[k], p[k]);
				}
				any = true;
			}
		}
		return any ? new double[] { (min[0] + max[0]) / 2, (min[1] + max[1]) / 2, (max[2] + min[2]) / 2 } : null;
	}

	/**
	 * Finds a surface file: as stored, else by its name in the sample's folder, its .io folder or
	 * its .map folder (where calculation results are brought back to).
	 *
	 * @param cs the sample
	 * @param stored the file name stored in the surface table
	 * @return the file, or null when none exists
	 */
	static File locate(ChemicalSample cs, String stored) {
		if (stored == null || stored.trim().isEmpty()) {
			return null;
		}
		File f = new File(stored.trim());
		if (f.isFile()) {
			return f;
		}
		String path = cs.getPath();
		if (path == null || path.isEmpty()) {
			return null;
		}
		File sample = new File(path).getAbsoluteFile();
		File[] folders = { sample.getParentFile(), Util.getIODir(sample, false),
				new File(sample.getParentFile(), cs.getCSFName() + ".map") };
		for (File folder : folders) {
			File candidate = folder == null ? null : new File(folder, f.getName());
			if (candidate != null && candidate.isFile()) {
				return candidate;
			}
		}
		return null;
	}

	/**
	 * Reads a dot surface or a grid file.
	 *
	 * @param file the file
	 * @param isoValues the values whose iso-surfaces a grid gives
	 * @return the geometry
	 * @throws IOException when the file cannot be read or has another form
	 */
	static SurfaceGeometry read(File file, double[] isoValues) throws IOException {
		SurfaceGeometry g = new SurfaceGeometry();
		g.m_file = file;
		g.m_modified = file.lastModified();
		g.m_isoValues = isoValues.clone();
		String first;
		try (BufferedReader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			first = r.readLine();
			if (first != null && first.startsWith("WELVITIX_DOT_SURFACE")) {
				int n = Integer.parseInt(first.trim().split("\\s+")[1]);
				g.m_dots = new float[n * 3];
				g.m_dotAtoms = new int[n];
				for (int i = 0; i < n; i++) {
					String line = r.readLine();
					if (line == null) {
						throw new IOException("Dot surface " + file + " ends after " + i + " of " + n + " dots");
					}
					String[] f = line.trim().split("\\s+");
					for (int k = 0; k < 3; k++) {
						g.m_dots[i * 3 + k] = Float.parseFloat(f[k]);
					}
					g.m_dotAtoms[i] = f.length > 3 ? Integer.parseInt(f[3]) : -1;
				}
				return g;
			}
		}
		if (first == null || !first.startsWith(WELVITIXMap.MAGIC)) {
			throw new IOException("Not a surface or grid file: " + file);
		}
		try (WELVITIXMap map = new WELVITIXMap(file)) {
			Vector<MapIndependentVariable> axes = map.getMapIndependentVariables();
			if (axes.size() != 3 || map.getNumberOfFrames() == 0) {
				throw new IOException("The map " + file + " is not a grid of three axes");
			}
			int nx = axes.get(2).getTickCount(), ny = axes.get(1).getTickCount(), nz = axes.get(0).getTickCount();
			if ((long) nx * ny * nz != map.getNumberOfFrames()) {
				throw new IOException("The grid " + file + " has " + map.getNumberOfFrames() + " values for " + nx + "x" + ny + "x" + nz + " points");
			}
			double scale = 1;
			String unit = axes.get(0).getVariableUnit();
			NameID currentUnit = unit == null ? null : DataDictionary.getInstance().getOrMakeNameID(unit);
			if (currentUnit != null && currentUnit != UnitConverter.ANGSTROM) {
				scale = unit.toLowerCase().startsWith("bohr") ? BOHR
						: UnitConverter.getInstance().convertValue(currentUnit, 1.0, UnitConverter.ANGSTROM);
			}
			double[] origin = { axes.get(2).getBeginningValue() * scale, axes.get(1).getBeginningValue() * scale,
					axes.get(0).getBeginningValue() * scale };
			double[] step = { axes.get(2).getStepSize() * scale, axes.get(1).getStepSize() * scale,
					axes.get(0).getStepSize() * scale };
			float[] v = new float[nx * ny * nz];
			for (int i = 0; i < v.length; i++) {
				v[i] = (float) map.getFrame(i).valueAt(0);
			}
			for (double iso : isoValues) {
				g.m_pieces.add(isoSurface(v, nx, ny, nz, origin, step, iso));
			}
		} catch (RuntimeException e) {
			throw new IOException("Cannot read the grid " + file + ": " + e, e);
		}
		return g;
	}

	/**
	 * @param surface a slice's polygons
	 * @param mirror the mirrored polygons, or null
	 * @return the geometry
	 */
	static SurfaceGeometry fromPolyData(vtkPolyData surface, vtkPolyData mirror) {
		SurfaceGeometry g = new SurfaceGeometry();
		for (vtkPolyData pd : new vtkPolyData[] { surface, mirror }) {
			if (pd == null) {
				continue;
			}
			vtkIdList ids = new vtkIdList();
			boolean hasScalars = pd.GetPointData() != null && pd.GetPointData().GetScalars() != null;
			for (int c = 0; c < pd.GetNumberOfCells(); c++) {
				pd.GetCellPoints(c, ids);
				double[][] poly = new double[ids.GetNumberOfIds()][];
				double[] values = new double[poly.length];
				for (int k = 0; k < poly.length; k++) {
					int id = ids.GetId(k);
					poly[k] = pd.GetPoint(id);
					values[k] = hasScalars ? pd.GetPointData().GetScalars().GetTuple1(id) : 0;
				}
				g.m_polygons.add(poly);
				g.m_polygonValues.add(values);
			}
		}
		return g;
	}

	// ---- iso-surfaces by marching tetrahedra

	private static final int[][] CORNERS = { { 0, 0, 0 }, { 1, 0, 0 }, { 1, 1, 0 }, { 0, 1, 0 }, { 0, 0, 1 },
			{ 1, 0, 1 }, { 1, 1, 1 }, { 0, 1, 1 } };
	/** A cube as six tetrahedra around its diagonal 0-6. */
	private static final int[][] TETRAHEDRA = { { 0, 5, 1, 6 }, { 0, 1, 2, 6 }, { 0, 2, 3, 6 }, { 0, 3, 7, 6 },
			{ 0, 7, 4, 6 }, { 0, 4, 5, 6 } };

	/**
	 * @return the triangles where the grid's values cross iso, with normals along the values'
	 *         gradient
	 */
	static Piece isoSurface(float[] v, int nx, int ny, int nz, double[] origin, double[] step, double iso) {
		FloatList vertices = new FloatList();
		FloatList normals = new FloatList();
		double[][] p = new double[4][3];
		double[][] g = new double[4][3];
		double[] f = new double[4];
		for (int z = 0; z + 1 < nz; z++) {
			for (int y = 0; y + 1 < ny; y++) {
				for (int x = 0; x + 1 < nx; x++) {
					for (int[] tet : TETRAHEDRA) {
						int above = 0;
						for (int k = 0; k < 4; k++) {
							int[] c = CORNERS[tet[k]];
							int ix = x + c[0], iy = y + c[1], iz = z + c[2];
							f[k] = v[(iz * ny + iy) * nx + ix] - iso;
							if (f[k] > 0) {
								above |= 1 << k;
							}
							p[k][0] = origin[0] + ix * step[0];
							p[k][1] = origin[1] + iy * step[1];
							p[k][2] = origin[2] + iz * step[2];
							gradient(v, nx, ny, nz, step, ix, iy, iz, g[k]);
						}
						if (above == 0 || above == 15) {
							continue;
						}
						int n = Integer.bitCount(above);
						List<int[]> edges = new ArrayList<>();
						if (n == 1 || n == 3) {
							int odd = 0;
							for (int k = 0; k < 4; k++) {
								if ((((above >> k) & 1) == 1) == (n == 1)) {
									odd = k;
								}
							}
							for (int k = 0; k < 4; k++) {
								if (k != odd) {
									edges.add(new int[] { odd, k });
								}
							}
							emit(vertices, normals, p, g, f, edges.get(0), edges.get(1), edges.get(2));
						} else {
							int a = -1, b = -1, c = -1, d = -1;
							for (int k = 0; k < 4; k++) {
								if (((above >> k) & 1) == 1) {
									if (a < 0) {
										a = k;
									} else {
										b = k;
									}
								} else if (c < 0) {
									c = k;
								} else {
									d = k;
								}
							}
							// the quad a-c, a-d, b-d, b-c
							emit(vertices, normals, p, g, f, new int[] { a, c }, new int[] { a, d }, new int[] { b, d });
							emit(vertices, normals, p, g, f, new int[] { a, c }, new int[] { b, d }, new int[] { b, c });
						}
					}
				}
			}
		}
		return new Piece(iso, vertices.toArray(), normals.toArray());
	}

	/**
	 * Adds the triangle where the value crosses the tetrahedron's edges, wound so that its front
	 * faces down the gradient (out of the region above the value).
	 */
	private static void emit(FloatList vertices, FloatList normals, double[][] p, double[][] g, double[] f, int[]... edges) {
		double[][] v = new double[3][3];
		double[][] n = new double[3][3];
		for (int k = 0; k < 3; k++) {
			int[] e = edges[k];
			double t = f[e[0]] / (f[e[0]] - f[e[1]]);
			for (int c = 0; c < 3; c++) {
				v[k][c] = p[e[0]][c] + t * (p[e[1]][c] - p[e[0]][c]);
				n[k][c] = -(g[e[0]][c] + t * (g[e[1]][c] - g[e[0]][c]));
			}
		}
		double ax = v[1][0] - v[0][0], ay = v[1][1] - v[0][1], az = v[1][2] - v[0][2];
		double bx = v[2][0] - v[0][0], by = v[2][1] - v[0][1], bz = v[2][2] - v[0][2];
		double facing = (ay * bz - az * by) * (n[0][0] + n[1][0] + n[2][0]) + (az * bx - ax * bz) * (n[0][1] + n[1][1] + n[2][1])
				+ (ax * by - ay * bx) * (n[0][2] + n[1][2] + n[2][2]);
		int[] order = facing >= 0 ? new int[] { 0, 1, 2 } : new int[] { 0, 2, 1 };
		for (int k : order) {
			for (int c = 0; c < 3; c++) {
				vertices.add((float) v[k][c]);
				normals.add((float) n[k][c]);
			}
		}
	}

	private static void gradient(float[] v, int nx, int ny, int nz, double[] step, int x, int y, int z, double[] out) {
		out[0] = (v[(z * ny + y) * nx + Math.min(nx - 1, x + 1)] - v[(z * ny + y) * nx + Math.max(0, x - 1)]) / step[0];
		out[1] = (v[(z * ny + Math.min(ny - 1, y + 1)) * nx + x] - v[(z * ny + Math.max(0, y - 1)) * nx + x]) / step[1];
		out[2] = (v[(Math.min(nz - 1, z + 1) * ny + y) * nx + x] - v[(Math.max(0, z - 1) * ny + y) * nx + x]) / step[2];
	}

	/** A growing float array. */
	private static final class FloatList {
		private float[] m_data = new float[1024];
		private int m_size;

		void add(float f) {
			if (m_size == m_data.length) {
				m_data = java.util.Arrays.copyOf(m_data, m_size * 2);
			}
			m_data[m_size++] = f;
		}

		float[] toArray() {
			return java.util.Arrays.copyOf(m_data, m_size);
		}
	}

}

package com.commonplatform.visualization.primitives;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A sphere made by subdividing an icosahedron: each subdivision splits every triangle into four
 * and pushes the new points onto the sphere. {@link #buildVerticesSmooth()} makes shared vertices
 * (smooth shading); the vertices are xyz triples and the indices triangles.
 */
public class Icosphere {

	private final float m_radius;
	private final int m_subdivision;
	private float[] m_vertices = new float[0];
	private int[] m_indices = new int[0];

	/**
	 * @param radius the sphere radius
	 * @param subdivision how often the icosahedron is subdivided (0 for the icosahedron)
	 */
	public Icosphere(float radius, int subdivision) {
		m_radius = radius;
		m_subdivision = Math.max(0, subdivision);
	}

	/** @return the sphere radius */
	public float getRadius() {
		return m_radius;
	}

	/** Builds the vertices and triangles, each vertex shared by its triangles. */
	public void buildVerticesSmooth() {
		List<double[]> points = new ArrayList<>();
		double t = (1.0 + Math.sqrt(5.0)) / 2.0;
		double[][] base = { { -1, t, 0 }, { 1, t, 0 }, { -1, -t, 0 }, { 1, -t, 0 }, { 0, -1, t }, { 0, 1, t },
				{ 0, -1, -t }, { 0, 1, -t }, { t, 0, -1 }, { t, 0, 1 }, { -t, 0, -1 }, { -t, 0, 1 } };
		for (double[] p : base) {
			points.add(normalize(p));
		}
		int[][] faces = { { 0, 11, 5 }, { 0, 5, 1 }, { 0, 1, 7 }, { 0, 7, 10 }, { 0, 10, 11 }, { 1, 5, 9 },
				{ 5, 11, 4 }, { 11, 10, 2 }, { 10, 7, 6 }, { 7, 1, 8 }, { 3, 9, 4 }, { 3, 4, 2 }, { 3, 2, 6 },
				{ 3, 6, 8 }, { 3, 8, 9 }, { 4, 9, 5 }, { 2, 4, 11 }, { 6, 2, 10 }, { 8, 6, 7 }, { 9, 8, 1 } };
		List<int[]> tris = new ArrayList<>();
		for (int[] f : faces) {
			tris.add(f);
		}
		for (int s = 0; s < m_subdivision; s++) {
			Map<Long, Integer> midpoints = new HashMap<>();
			List<int[]> next = new ArrayList<>(tris.size() * 4);
			for (int[] f : tris) {
				int a = midpoint(points, midpoints, f[0], f[1]);
				int b = midpoint(points, midpoints, f[1], f[2]);
				int c = midpoint(points, midpoints, f[2], f[0]);
				next.add(new int[] { f[0], a, c });
				next.add(new int[] { f[1], b, a });
				next.add(new int[] { f[2], c, b });
				next.add(new int[] { a, b, c });
			}
			tris = next;
		}
		m_vertices = new float[points.size() * 3];
		for (int i = 0; i < points.size(); i++) {
			double[] p = points.get(i);
			m_vertices[3 * i] = (float) (p[0] * m_radius);
			m_vertices[3 * i + 1] = (float) (p[1] * m_radius);
			m_vertices[3 * i + 2] = (float) (p[2] * m_radius);
		}
		m_indices = new int[tris.size() * 3];
		for (int i = 0; i < tris.size(); i++) {
			System.arraycopy(tris.get(i), 0, m_indices, 3 * i, 3);
		}
	}

	private static int midpoint(List<double[]> points, Map<Long, Integer> cache, int i, int j) {
		long key = ((long) Math.min(i, j) << 32) | Math.max(i, j);
		Integer known = cache.get(key);
		if (known != null) {
			return known;
		}
		double[] p = points.get(i);
		double[] q = points.get(j);
		points.add(normalize(new double[] { (p[0] + q[0]) / 2, (p[1] + q[1]) / 2, (p[2] + q[2]) / 2 }));
		cache.put(key, points.size() - 1);
		return points.size() - 1;
	}

	private static double[] normalize(double[] p) {
		double l = Math.sqrt(p[0] * p[0] + p[1] * p[1] + p[2] * p[2]);
		return new double[] { p[0] / l, p[1] / l, p[2] / l };
	}

	/** @return the vertices, xyz triples */
	public float[] getVertices() {
		return m_vertices;
	}

	/** @return the triangles, three vertex indices each */
	public int[] getIndices() {
		return m_indices;
	}
}

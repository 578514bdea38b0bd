package com.commonplatform.visualization.shader;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.joml.Vector3f;

import com.commonplatform.visualization.primitives.Icosphere;

/**
 * Writes primitives into vertex storage buffers in the
 * {@link VertexStorage.Type#VERTEX_NORMAL_COLOR_INDEXED} layout.
 */
public final class VertexGenerator {

	private VertexGenerator() {
	}

	/**
	 * Appends a sphere (relative puts) to the buffers.
	 * @param sphere a built icosphere (its shape is scaled to the radius)
	 * @param center the centre
	 * @param radius the radius
	 * @param rgba the colour (alpha not stored)
	 * @param data the vertex buffer
	 * @param indices the index buffer
	 * @param offset index of the first vertex written (vertices already in the buffer)
	 * @return the number of vertices written
	 */
	public static int generateSphereVertices(Icosphere sphere, Vector3f center, float radius, float[] rgba,
			FloatBuffer data, IntBuffer indices, int offset) {
		float[] v = sphere.getVertices();
		float scale = sphere.getRadius() == 0 ? radius : radius / sphere.getRadius();
		int n = v.length / 3;
		for (int i = 0; i < n; i++) {
			float x = v[3 * i];
			float y = v[3 * i + 1];
			float z = v[3 * i + 2];
			float l = (float) Math.sqrt(x * x + y * y + z * z);
			data.put(center.x + x * scale).put(center.y + y * scale).put(center.z + z * scale);
			data.put(l == 0 ? 0 : x / l).put(l == 0 ? 0 : y / l).put(l == 0 ? 1 : z / l);
			data.put(rgba[0]).put(rgba[1]).put(rgba[2]);
		}
		for (int index : sphere.getIndices()) {
			indices.put(index + offset);
		}
		return n;
	}
}

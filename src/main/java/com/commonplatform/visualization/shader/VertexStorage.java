package com.commonplatform.visualization.shader;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.HashSet;
import java.util.Set;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL3;
import com.jogamp.opengl.util.GLArrayDataServer;

/**
 * Vertex and index data of one kind of geometry, filled on the CPU and uploaded to GL buffers on
 * demand. Data is written with relative puts into {@link #getDataBuffer()} and
 * {@link #getIndicesBuffer()}; the GL servers are made from what was written and made again after
 * {@link #reset()}.
 */
public class VertexStorage {

	/** Vertex layouts. */
	public enum Type {
		/** Position, normal and colour (9 floats a vertex), indexed triangles. */
		VERTEX_NORMAL_COLOR_INDEXED(9, 3, true),
		/** Position and colour (6 floats a vertex), indexed lines. */
		VERTEX_COLOR_LINES_INDEXED(6, 2, true);

		private final int m_compsPerElement;
		private final int m_indicesPerElement;
		private final boolean m_indexed;

		Type(int compsPerElement, int indicesPerElement, boolean indexed) {
			m_compsPerElement = compsPerElement;
			m_indicesPerElement = indicesPerElement;
			m_indexed = indexed;
		}

		/** @return floats a vertex */
		public int getCompsPerElement() {
			return m_compsPerElement;
		}

		/** @return indices a primitive (3 for triangles, 2 for lines) */
		public int getIndicesPerElement() {
			return m_indicesPerElement;
		}

		/** @return true when the geometry is drawn from an index buffer */
		public boolean isIndexed() {
			return m_indexed;
		}
	}

	/** GL state a renderer sets before drawing the geometry. */
	public enum PreProcessing {
		/** Blend with alpha (semi-transparent surfaces). */
		TRANSPARENT,
		/** Draw without lighting (flat colours). */
		NO_LIGHTING,
		/** Draw without the depth test (always on top). */
		NO_DEPTH_TEST,
		/** Draw the triangles as wire frames. */
		WIREFRAME
	}

	private final Type m_type;
	private final Set<PreProcessing> m_preProcessing;
	private final FloatBuffer m_data;
	private final IntBuffer m_indices;
	private GLArrayDataServer m_dataServer;
	private GLArrayDataServer m_indicesServer;
	private boolean m_dirty = true;

	/**
	 * @param type the vertex layout
	 * @param preProcessing the GL state the geometry is drawn with
	 * @param vertexCount room for vertices
	 * @param indexCount room for indices
	 */
	public VertexStorage(Type type, HashSet<PreProcessing> preProcessing, int vertexCount, int indexCount) {
		m_type = type;
		m_preProcessing = preProcessing == null ? new HashSet<>() : new HashSet<>(preProcessing);
		m_data = Buffers.newDirectFloatBuffer(Math.max(1, vertexCount) * type.getCompsPerElement());
		m_indices = Buffers.newDirectIntBuffer(Math.max(1, indexCount));
	}

	/** @return the vertex layout */
	public Type getType() {
		return m_type;
	}

	/** @return the GL state the geometry is drawn with */
	public Set<PreProcessing> getPreProcessing() {
		return m_preProcessing;
	}

	/** @return the vertex buffer to write into */
	public FloatBuffer getDataBuffer() {
		m_dirty = true;
		return m_data;
	}

	/** @return the index buffer to write into */
	public IntBuffer getIndicesBuffer() {
		m_dirty = true;
		return m_indices;
	}

	/** Empties the buffers for new data; the GL servers are made again on next use. */
	public void reset() {
		m_data.clear();
		m_indices.clear();
		m_dirty = true;
	}

	/**
	 * @param gl the GL, context current
	 * @param renderer the renderer whose program the data is bound to
	 * @return the uploaded vertex data
	 */
	public GLArrayDataServer getInterleavedData(GL3 gl, VBORenderer renderer) {
		refresh(gl, renderer);
		return m_dataServer;
	}

	/**
	 * @param gl the GL, context current
	 * @param renderer the renderer whose program the data is bound to
	 * @return the uploaded index data
	 */
	public GLArrayDataServer getIndicesData(GL3 gl, VBORenderer renderer) {
		refresh(gl, renderer);
		return m_indicesServer;
	}

	private void refresh(GL3 gl, VBORenderer renderer) {
		if (!m_dirty && m_dataServer != null) {
			return;
		}
		dispose(gl);
		m_dataServer = renderer.createDataServer(gl, m_type, written(m_data));
		m_dataServer.seal(gl, true);
		m_dataServer.enableBuffer(gl, false);
		if (m_type.isIndexed()) {
			m_indicesServer = renderer.createIndicesServer(gl, m_type, written(m_indices));
			m_indicesServer.seal(gl, true);
			m_indicesServer.enableBuffer(gl, false);
		}
		m_dirty = false;
	}

	/**
	 * @return a copy of what was written (all of it when nothing was written with relative puts),
	 *         positioned at its end as the servers expect
	 */
	private static FloatBuffer written(FloatBuffer b) {
		FloatBuffer d = b.duplicate();
		d.limit(b.position() > 0 ? b.position() : b.capacity());
		d.position(0);
		FloatBuffer out = Buffers.newDirectFloatBuffer(d.remaining());
		out.put(d);
		return out;
	}

	private static IntBuffer written(IntBuffer b) {
		IntBuffer d = b.duplicate();
		d.limit(b.position() > 0 ? b.position() : b.capacity());
		d.position(0);
		IntBuffer out = Buffers.newDirectIntBuffer(d.remaining());
		out.put(d);
		return out;
	}

	/** @param gl the GL, context current: frees the GL buffers */
	public void dispose(GL3 gl) {
		if (m_dataServer != null) {
			m_dataServer.destroy(gl);
			m_dataServer = null;
		}
		if (m_indicesServer != null) {
			m_indicesServer.destroy(gl);
			m_indicesServer = null;
		}
		m_dirty = true;
	}
}

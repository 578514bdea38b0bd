package com.commonplatform.visualization.shader;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Set;

import org.joml.Matrix4d;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2ES2;
import com.jogamp.opengl.GL3;
import com.jogamp.opengl.GLArrayData;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLException;
import com.jogamp.opengl.util.GLArrayDataServer;
import com.jogamp.opengl.util.glsl.ShaderCode;
import com.jogamp.opengl.util.glsl.ShaderProgram;
import com.jogamp.opengl.util.glsl.ShaderState;
import com.welvitix.chemicalsample.ViewSettings;

/**
 * A shader program that draws vertex buffer objects of a {@link VertexStorage.Type} with the
 * camera of a window's {@link ViewSettings}. Subclasses name the shader sources (in the
 * {@code glsl} folder beside this class) and draw.
 */
public abstract class VBORenderer {

	/** The window whose camera is used. */
	protected final ViewSettings m_viewSettings;
	/** The shader state, null before {@link #init}. */
	protected ShaderState m_shaderState;
	/** The program, null before {@link #init}. */
	protected ShaderProgram m_program;

	/** @param viewSettings the window whose camera is used */
	protected VBORenderer(ViewSettings viewSettings) {
		m_viewSettings = viewSettings;
	}

	/** @return the base name of the shader sources (name.vp, name.fp) */
	protected abstract String getShaderName();

	/**
	 * Compiles and links the program.
	 * @param glAutoDrawable the drawable, context current
	 * @throws GLException when a shader does not compile
	 */
	public void init(GLAutoDrawable glAutoDrawable) {
		GL3 gl = glAutoDrawable.getGL().getGL3();
		if (m_program != null) {
			dispose(glAutoDrawable);
		}
		ShaderCode vp = ShaderCode.create(gl, GL2ES2.GL_VERTEX_SHADER, VBORenderer.class, "glsl", null,
				getShaderName(), true);
		ShaderCode fp = ShaderCode.create(gl, GL2ES2.GL_FRAGMENT_SHADER, VBORenderer.class, "glsl", null,
				getShaderName(), true);
		vp.defaultShaderCustomization(gl, true, true);
		fp.defaultShaderCustomization(gl, true, true);
		ShaderProgram program = new ShaderProgram();
		if (!program.add(gl, vp, System.err) || !program.add(gl, fp, System.err)) {
			throw new GLException("Shader " + getShaderName() + " does not compile");
		}
		m_shaderState = new ShaderState();
		m_shaderState.attachShaderProgram(gl, program, true);
		m_shaderState.useProgram(gl, false);
		m_program = program;
	}

	/** @param glAutoDrawable the drawable, context current: frees the program */
	public void dispose(GLAutoDrawable glAutoDrawable) {
		if (m_shaderState != null) {
			m_shaderState.destroy(glAutoDrawable.getGL().getGL3());
		}
		m_shaderState = null;
		m_program = null;
	}

	/**
	 * Makes an (unsealed) vertex server holding the data, bound to the program's attributes. The data
	 * runs up to the buffer's position (or fills it when the position is 0).
	 * @param gl the GL, context current
	 * @param type the vertex layout
	 * @param data the vertices
	 * @return the server
	 */
	public GLArrayDataServer createDataServer(GL3 gl, VertexStorage.Type type, FloatBuffer data) {
		// The server flips the buffer when sealed: the data runs up to the position.
		FloatBuffer d = data.duplicate();
		if (d.position() == 0) {
			d.position(d.limit());
		}
		GLArrayDataServer server = GLArrayDataServer.createGLSLInterleaved(type.getCompsPerElement(), GL.GL_FLOAT,
				false, 0, d, GL.GL_STATIC_DRAW);
		bind(gl, server.addGLSLSubArray("vertexPosition", 3, GL.GL_ARRAY_BUFFER));
		if (type == VertexStorage.Type.VERTEX_NORMAL_COLOR_INDEXED) {
			bind(gl, server.addGLSLSubArray("vertexNormal", 3, GL.GL_ARRAY_BUFFER));
		}
		bind(gl, server.addGLSLSubArray("vertexColor", 3, GL.GL_ARRAY_BUFFER));
		return server;
	}

	private void bind(GL3 gl, GLArrayData sub) {
		if (m_program != null) {
			sub.setLocation(gl, m_program.program());
		}
	}

	/**
	 * Makes an (unsealed) index server holding the indices.
	 * @param gl the GL, context current
	 * @param type the vertex layout
	 * @param indices the indices
	 * @return the server, null for a layout without indices
	 */
	public GLArrayDataServer createIndicesServer(GL3 gl, VertexStorage.Type type, IntBuffer indices) {
		if (!type.isIndexed()) {
			return null;
		}
		IntBuffer d = indices.duplicate();
		if (d.position() == 0) {
			d.position(d.limit());
		}
		return GLArrayDataServer.createData(type.getIndicesPerElement(), GL.GL_UNSIGNED_INT, 0, d, GL.GL_STATIC_DRAW,
				GL.GL_ELEMENT_ARRAY_BUFFER);
	}

	/**
	 * Loads the window's model-view and projection matrices into the program (in use).
	 * @param gl the GL
	 */
	protected void setMatrices(GL3 gl) {
		float[] m = new float[16];
		new Matrix4d(m_viewSettings.getViewMatrix()).mul(m_viewSettings.getModelMatrix()).get(m);
		gl.glUniformMatrix4fv(gl.glGetUniformLocation(m_program.program(), "modelViewMatrix"), 1, false, m, 0);
		m_viewSettings.getProjectionMatrix().get(m);
		gl.glUniformMatrix4fv(gl.glGetUniformLocation(m_program.program(), "projectionMatrix"), 1, false, m, 0);
	}

	/**
	 * Draws indexed geometry.
	 * @param glAutoDrawable the drawable, context current
	 * @param type the vertex layout
	 * @param data the vertex server (sealed)
	 * @param indices the index server (sealed)
	 * @param preProcessing the GL state to draw with
	 */
	public abstract void display(GLAutoDrawable glAutoDrawable, VertexStorage.Type type, GLArrayDataServer data,
			GLArrayDataServer indices, Set<VertexStorage.PreProcessing> preProcessing);
}

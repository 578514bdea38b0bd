package com.commonplatform.visualization.shader;

import java.util.Set;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2GL3;
import com.jogamp.opengl.GL3;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.util.GLArrayDataServer;
import com.welvitix.chemicalsample.ViewSettings;

/**
 * Draws lit, coloured, indexed triangles (surfaces, markers) with the "regular" shader and the
 * camera of a window.
 */
public class RegularSampleRenderer extends VBORenderer {

	private final boolean m_lighting;

	/**
	 * @param viewSettings the window whose camera is used
	 * @param lighting true to shade the triangles with the light, false for flat colours
	 */
	public RegularSampleRenderer(ViewSettings viewSettings, boolean lighting) {
		super(viewSettings);
		m_lighting = lighting;
	}

	@Override
	protected String getShaderName() {
		return "regular";
	}

	@Override
	public void display(GLAutoDrawable glAutoDrawable, VertexStorage.Type type, GLArrayDataServer data,
			GLArrayDataServer indices, Set<VertexStorage.PreProcessing> preProcessing) {
		if (m_program == null || data == null || (type.isIndexed() && indices == null)) {
			return;
		}
		GL3 gl = glAutoDrawable.getGL().getGL3();
		boolean transparent = preProcessing.contains(VertexStorage.PreProcessing.TRANSPARENT);
		boolean noDepth = preProcessing.contains(VertexStorage.PreProcessing.NO_DEPTH_TEST);
		boolean wire = preProcessing.contains(VertexStorage.PreProcessing.WIREFRAME);
		m_shaderState.useProgram(gl, true);
		setMatrices(gl);
		gl.glUniform1i(gl.glGetUniformLocation(m_program.program(), "lighting"),
				m_lighting && !preProcessing.contains(VertexStorage.PreProcessing.NO_LIGHTING) ? 1 : 0);
		gl.glUniform1f(gl.glGetUniformLocation(m_program.program(), "alpha"), transparent ? 0.5f : 1f);
		if (transparent) {
			gl.glEnable(GL.GL_BLEND);
			gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
			gl.glDepthMask(false);
		}
		if (noDepth) {
			gl.glDisable(GL.GL_DEPTH_TEST);
		} else {
			gl.glEnable(GL.GL_DEPTH_TEST);
		}
		if (wire) {
			gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL2GL3.GL_LINE);
		}
		int mode = type.getIndicesPerElement() == 2 ? GL.GL_LINES : GL.GL_TRIANGLES;
		data.enableBuffer(gl, true);
		if (type.isIndexed()) {
			indices.bindBuffer(gl, true);
			gl.glDrawElements(mode, indices.getElemCount() * indices.getCompsPerElem(), GL.GL_UNSIGNED_INT, 0L);
			indices.bindBuffer(gl, false);
		} else {
			gl.glDrawArrays(mode, 0, data.getElemCount());
		}
		data.enableBuffer(gl, false);
		if (wire) {
			gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL2GL3.GL_FILL);
		}
		if (transparent) {
			gl.glDepthMask(true);
			gl.glDisable(GL.GL_BLEND);
		}
		gl.glEnable(GL.GL_DEPTH_TEST);
		m_shaderState.useProgram(gl, false);
	}
}

package com.commonplatform.visualization;

import java.awt.BorderLayout;

import javax.swing.JDialog;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.awt.GLCanvas;
import com.jogamp.opengl.fixedfunc.GLLightingFunc;
import com.jogamp.opengl.fixedfunc.GLMatrixFunc;
import com.jogamp.opengl.util.gl2.GLUT;
import com.welvitix.workspace.WorkspaceMainFrame;

/**
 * A stereo test: three teapots at different depths drawn for the left and right eyes (in one
 * picture when the driver has no stereo visual).
 */
public class StereographicTeapots extends JDialog {

	private static final long serialVersionUID = 1L;

	/** Distance between the eyes, in scene units. */
	private static final double EYE_SEPARATION = 0.3;
	/** Distance from the eyes to the plane of zero parallax. */
	private static final double FOCAL_DISTANCE = 10.0;

	private GLCanvas m_canvas;

	/**
	 * @param frame the main frame
	 * @param width window width
	 * @param height window height
	 */
	public StereographicTeapots(WorkspaceMainFrame frame, int width, int height) {
		super(frame, "Stereo teapots", false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		GLCapabilities caps = GLDisplay.getGLCapabilities();
		caps.setStereo(true);
		m_canvas = new GLCanvas(caps);
		m_canvas.addGLEventListener(new Teapots());
		getContentPane().add(m_canvas, BorderLayout.CENTER);
		setSize(width, height);
		setLocationRelativeTo(frame);
	}

	@Override
	public void dispose() {
		if (m_canvas != null) {
			m_canvas.destroy();
			m_canvas = null;
		}
		super.dispose();
	}

	/** Draws the teapots for each eye with an asymmetric frustum. */
	private static final class Teapots implements GLEventListener {
		private final GLUT m_glut = new GLUT();
		private double m_aspect = 1;

		@Override
		public void init(GLAutoDrawable drawable) {
			GL2 gl = drawable.getGL().getGL2();
			gl.glEnable(GL.GL_DEPTH_TEST);
			gl.glEnable(GLLightingFunc.GL_LIGHTING);
			gl.glEnable(GLLightingFunc.GL_LIGHT0);
			gl.glEnable(GLLightingFunc.GL_COLOR_MATERIAL);
			gl.glEnable(GLLightingFunc.GL_NORMALIZE);
			gl.glLightfv(GLLightingFunc.GL_LIGHT0, GLLightingFunc.GL_POSITION, new float[] { 1f, 1f, 2f, 0f }, 0);
			gl.glClearColor(0f, 0f, 0f, 1f);
		}

		@Override
		public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
			drawable.getGL().glViewport(x, y, width, height);
			m_aspect = (double) Math.max(1, width) / Math.max(1, height);
		}

		@Override
		public void display(GLAutoDrawable drawable) {
			GL2 gl = drawable.getGL().getGL2();
			if (drawable.getChosenGLCapabilities().getStereo()) {
				gl.glDrawBuffer(GL2.GL_BACK_LEFT);
				gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
				drawEye(gl, -1);
				gl.glDrawBuffer(GL2.GL_BACK_RIGHT);
				gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
				drawEye(gl, 1);
				gl.glDrawBuffer(GL2.GL_BACK);
			} else {
				gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
				drawEye(gl, 0);
			}
		}

		private void drawEye(GL2 gl, int eye) {
			double near = 1;
			double far = 50;
			double top = near * Math.tan(Math.toRadians(20));
			double shift = eye * EYE_SEPARATION / 2 * near / FOCAL_DISTANCE;
			gl.glMatrixMode(GLMatrixFunc.GL_PROJECTION);
			gl.glLoadIdentity();
			gl.glFrustum(-top * m_aspect - shift, top * m_aspect - shift, -top, top, near, far);
			gl.glMatrixMode(GLMatrixFunc.GL_MODELVIEW);
			gl.glLoadIdentity();
			gl.glTranslated(-eye * EYE_SEPARATION / 2, 0, -FOCAL_DISTANCE);
			float[][] colors = { { 1f, 0.2f, 0.2f }, { 0.2f, 1f, 0.2f }, { 0.3f, 0.3f, 1f } };
			for (int i = 0; i < 3; i++) {
				gl.glPushMatrix();
				gl.glTranslated((i - 1) * 3.0, 0, (i - 1) * -4.0);
				gl.glRotated(30, 1, 1, 0);
				gl.glColor3fv(colors[i], 0);
				m_glut.glutSolidTeapot(1.0);
				gl.glPopMatrix();
			}
		}

		@Override
		public void dispose(GLAutoDrawable drawable) {
			// Nothing allocated.
		}
	}
}

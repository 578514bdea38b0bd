/*
 * Draws a cleave region as a translucent green box. The four top corners are transformed by
 * hMatrix, and a second rectangle is offset from them by the transformed depth vector. Solid pipes
 * outline the top, dashed pipes outline the offset rectangle and join the matching corners, and
 * the top is filled twice with opposite winding. The setters store copies of their inputs, and
 * render uses only those copies.
 */
package com.welvitix.workspace.md;

import com.commonplatform.visualization.Renderer;
import com.commonplatform.visualization.primitives.Pipe;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.welvitix.math.Vertex3D;

public class CleaveSurfaceRenderer implements Renderer
{
	private Vertex3D[]	cleaveBoxTop;
	private Vertex3D	cleaveDepth;
	private double[][]	hMatrix;

	@Override
	public void initialize(GLAutoDrawable glAutoDrawable)
	{
	}

	@Override
	public void render(GLAutoDrawable glAutoDrawable, Eye eye)
	{
		// Only hMatrix is checked, so cleaveBoxTop, with at least four corners, and cleaveDepth
		// must be set before hMatrix.
		if (hMatrix == null) // nothing to render
		return;

		Vertex3D[] szVtxR = new Vertex3D[4];
		Vertex3D[] szVtxD = new Vertex3D[szVtxR.length];
		Vertex3D vtxD = cleaveDepth.transform(hMatrix);
		for (int i = 0; i < 4; i++)
		{
			szVtxR[i] = cleaveBoxTop[i].transform(hMatrix);
			// Each lower corner is its top corner plus the depth vector.
			szVtxD[i] = Vertex3D.add(szVtxR[i], vtxD);
		}

		GL2 gl = glAutoDrawable.getGL().getGL2();
		depthBufferOn(gl);

		// Colour and blend changes below are undone by the matching pop. Depth test and culling
		// were enabled before the push, so depthBufferOff turns them off explicitly.
		gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);

		color(0.2f, 1.0f, 0.0f, 0.5f, gl);

		Pipe pipe = new Pipe(0.06, 15, 15, 0.5, gl);
		for (int i = 0; i < 4; i++)
		{
			// (i + 1) % 4 wraps the last corner back to the first, closing the outline.
			pipe.render(szVtxR[i].getCoords(), szVtxR[(i + 1) % 4].getCoords());
		}
		for (int i = 0; i < 4; i++)
		{
			pipe.renderDashed(szVtxD[i].getCoords(), szVtxD[(i + 1) % 4].getCoords());
		}
		for (int i = 0; i < 4; i++)
		{
			pipe.renderDashed(szVtxR[i].getCoords(), szVtxD[i].getCoords());
		}

		gl.glEnable(GL.GL_BLEND);
		gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
		gl.glBegin(GL2.GL_POLYGON);
		for (int i = 0; i < 4; i++)
		{
			gl.glVertex3d(szVtxR[i].x, szVtxR[i].y, szVtxR[i].z);
		}
		gl.glEnd();
		// Reversed corner order gives the opposite facing, so with culling on the fill shows from
		// either side.
		gl.glBegin(GL2.GL_POLYGON);
		for (int i = 0; i < 4; i++)
		{
			gl.glVertex3d(szVtxR[3 - i].x, szVtxR[3 - i].y, szVtxR[3 - i].z);
		}
		gl.glEnd();
		gl.glDisable(GL.GL_BLEND);

		gl.glPopAttrib();
		depthBufferOff(gl);
	}

	@Override
	public void reshape(GLAutoDrawable glAutoDrawable, int x, int y, int width, int height)
	{
	}

	@Override
	public void dispose(GLAutoDrawable glAutoDrawable)
	{
	}

	public void setCleaveBoxTop(Vertex3D[] params)
	{
		cleaveBoxTop = new Vertex3D[params.length];
		for (int i = 0; i < params.length; i++)
		{
			cleaveBoxTop[i] = params[i].clone();
		}
	}

	public void setCleaveDepth(Vertex3D cleaveDepth)
	{
		this.cleaveDepth = cleaveDepth.clone();
	}

	public void setHMatrix(double[][] hMatrix)
	{
		this.hMatrix = new double[hMatrix.length][];
		for (int i = 0; i < hMatrix.length; i++)
		{
			this.hMatrix[i] = hMatrix[i].clone();
		}
	}

	private void depthBufferOn(GL2 gl)
	{
		gl.glDepthFunc(GL.GL_LEQUAL);
		gl.glEnable(GL.GL_DEPTH_TEST);
		gl.glEnable(GL.GL_CULL_FACE);
	}

	private void depthBufferOff(GL2 gl)
	{
		gl.glDisable(GL.GL_CULL_FACE);
		gl.glDisable(GL.GL_DEPTH_TEST);
	}

	private void color(float r, float g, float b, float a, GL2 gl)
	{
		float[] rgba = new float[4];
		rgba[0] = r;
		rgba[1] = g;
		rgba[2] = b;
		rgba[3] = a;
		gl.glColor4fv(rgba, 0);
	}
}

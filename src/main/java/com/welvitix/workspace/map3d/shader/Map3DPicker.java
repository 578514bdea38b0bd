/*
 * Renders a mesh into an offscreen framebuffer with a picking shader, then reads back one pixel to
 * find the surface point under a window position. The first pick compiles the shader program and
 * builds a framebuffer with a float RGB color texture and a depth texture, both sized to the
 * drawable's surface. reshape deletes that framebuffer so the next pick rebuilds it at the new
 * size. Each pick uploads the given vertex and index data into temporary GPU buffers, sets
 * matrices from the shared ViewSettings, draws, reads the pixel and frees the buffers. dispose
 * releases the framebuffer and the shader state.
 */
package com.welvitix.workspace.map3d.shader;

import com.commonplatform.visualization.shader.VertexStorage.Type;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2ES2;
import com.jogamp.opengl.GL2ES3;
import com.jogamp.opengl.GL3;
import com.jogamp.opengl.GLArrayData;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLException;
import com.jogamp.opengl.util.GLArrayDataServer;
import com.jogamp.opengl.util.glsl.ShaderCode;
import com.jogamp.opengl.util.glsl.ShaderProgram;
import com.jogamp.opengl.util.glsl.ShaderState;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.chemicalsample.ViewSettings;

import java.awt.geom.Point2D;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.joml.Matrix4d;
import org.joml.Matrix4dc;

public class Map3DPicker
{
	/**
	 * Ordinals index textureIDs, and the number of constants sets how many textures are generated.
	 */
	private enum FBOTextureID
	{
		PICKING,
		DEPTH
	}

	private ViewSettings				viewSet;
	private ShaderProgram				mainProgram;
	/**
	 * Null until the first pick and after dispose; pick uses null to trigger compiling the
	 * program.
	 */
	private ShaderState					st;

	/**
	 * Null until the first pick and after reshape or dispose; pick uses null to trigger rebuilding
	 * the framebuffer.
	 */
	private int[]						fboID;
	private int[]						textureIDs;

	public Map3DPicker(ViewSettings viewSet)
	{
		this.viewSet = viewSet;
	}

	/**
	 * Compiles the vertex and fragment shaders named picking from the relative glsl folder and
	 * prints compile errors to System.err. Throws GLException if either shader fails.
	 */
	private void initProgram(GLAutoDrawable glAutoDrawable)
	{
		GL3 gl = glAutoDrawable.getGL().getGL3();

		st = new ShaderState();
		if (WELVITIXPreferences.isDevelopmentEnvironment()) st.setVerbose(true);

		// @formatter:off
		ShaderCode vertexShader =   ShaderCode.create(gl, GL3.GL_VERTEX_SHADER,   this.getClass(), "../glsl", null, "picking", true);
        ShaderCode fragmentShader = ShaderCode.create(gl, GL3.GL_FRAGMENT_SHADER, this.getClass(), "../glsl", null, "picking", true);
        // @formatter:on

		vertexShader.defaultShaderCustomization(gl, true, true);
		fragmentShader.defaultShaderCustomization(gl, true, true);

		mainProgram = new ShaderProgram();
		boolean vpCompiled = mainProgram.add(gl, vertexShader, System.err);
		boolean fpCompiled = mainProgram.add(gl, fragmentShader, System.err);

		if (vpCompiled && fpCompiled)
		{
			st.attachShaderProgram(gl, mainProgram, true);
			// Left unbound after attaching, so the program is active only inside pick.
			st.useProgram(gl, false);
		}
		else
		{
			throw new GLException("Program does not compile");
		}
	}

	private void initFramebuffer(GLAutoDrawable glAutoDrawable)
	{
		GL3 gl = glAutoDrawable.getGL().getGL3();

		// The size is fixed at creation, so a resized surface needs the framebuffer rebuilt, which
		// reshape arranges.
		int screenWidth = glAutoDrawable.getSurfaceWidth();
		int screenHeight = glAutoDrawable.getSurfaceHeight();

		fboID = new int[1];
		gl.glGenFramebuffers(1, fboID, 0);
		gl.glBindFramebuffer(GL2ES2.GL_FRAMEBUFFER, fboID[0]);

		textureIDs = new int[FBOTextureID.values().length];
		gl.glGenTextures(textureIDs.length, textureIDs, 0);

		gl.glBindTexture(GL2ES2.GL_TEXTURE_2D, textureIDs[FBOTextureID.PICKING.ordinal()]);
		// A 32-bit float per channel keeps the index and coordinate values unquantized when they
		// are read back.
		gl.glTexImage2D(GL2ES2.GL_TEXTURE_2D, 0, GL2ES3.GL_RGB32F, screenWidth, screenHeight, 0, GL2ES3.GL_RGB, GL2ES3.GL_FLOAT, null);
		gl.glTexParameteri(GL2ES2.GL_TEXTURE_2D, GL2ES2.GL_TEXTURE_MIN_FILTER, GL2ES2.GL_NEAREST);
		gl.glTexParameteri(GL2ES2.GL_TEXTURE_2D, GL2ES2.GL_TEXTURE_MAG_FILTER, GL2ES2.GL_NEAREST);
		gl.glFramebufferTexture2D(GL2ES2.GL_FRAMEBUFFER, GL2ES2.GL_COLOR_ATTACHMENT0, GL2ES2.GL_TEXTURE_2D, textureIDs[FBOTextureID.PICKING.ordinal()], 0);


		gl.glBindTexture(GL2ES2.GL_TEXTURE_2D, textureIDs[FBOTextureID.DEPTH.ordinal()]);
		// Gives the framebuffer a depth buffer, which pick clears together with the color on every
		// call.
		gl.glTexImage2D(GL2ES2.GL_TEXTURE_2D, 0, GL2ES3.GL_DEPTH_COMPONENT, screenWidth, screenHeight, 0, GL2ES3.GL_DEPTH_COMPONENT, GL2ES3.GL_FLOAT, null);
		gl.glFramebufferTexture2D(GL2ES2.GL_FRAMEBUFFER, GL2ES2.GL_DEPTH_ATTACHMENT, GL2ES2.GL_TEXTURE_2D, textureIDs[FBOTextureID.DEPTH.ordinal()], 0);

		// Reading stays off by default; readPixel selects the color attachment only for the
		// duration of its read.
		gl.glReadBuffer(GL.GL_NONE);
		int[] attachments = { GL2ES2.GL_COLOR_ATTACHMENT0 };
		gl.glDrawBuffers(1, attachments, 0);

		// Only logs the problem; picking still proceeds on an incomplete framebuffer.
		if (gl.glCheckFramebufferStatus(GL2ES2.GL_FRAMEBUFFER) != GL2ES3.GL_FRAMEBUFFER_COMPLETE) System.err.println("Framebuffer not complete!");

		gl.glBindTexture(GL2ES2.GL_TEXTURE_2D, 0);
		gl.glBindFramebuffer(GL2ES2.GL_FRAMEBUFFER, 0);
	}

	private GLArrayDataServer createDataServer(GL3 gl, Type type, FloatBuffer dataBuffer)
	{
		// Adds the sub-arrays in the order position, normal, color, three floats each, so the
		// buffer must lay out every vertex in that order. The names must match the shader's
		// attribute names.
		GLArrayDataServer interleaved = GLArrayDataServer.createGLSLInterleaved(type.getCompsPerElement(), GL.GL_FLOAT, false, 0, dataBuffer, GL2ES2.GL_STATIC_DRAW);
		GLArrayData vertexArrayData = interleaved.addGLSLSubArray("vertexPosition", 3, GL.GL_ARRAY_BUFFER);
		vertexArrayData.setLocation(gl, mainProgram.program());
		GLArrayData normalArrayData = interleaved.addGLSLSubArray("vertexNormal", 3, GL.GL_ARRAY_BUFFER);
		normalArrayData.setLocation(gl, mainProgram.program());
		GLArrayData colorArrayData = interleaved.addGLSLSubArray("vertexColor", 3, GL.GL_ARRAY_BUFFER);
		colorArrayData.setLocation(gl, mainProgram.program());

		return interleaved;
	}

	/**
	 * Returns null for a non-indexed type. pick seals the result directly, so it relies on passing
	 * an indexed type.
	 */
	private GLArrayDataServer createIndicesServer(GL3 gl, Type type, IntBuffer indicesBuffer)
	{
		GLArrayDataServer indices = null;
		if (type.isIndexed()) indices = GLArrayDataServer.createData(type.getIndicesPerElement(), GL.GL_UNSIGNED_INT, 0, indicesBuffer, GL.GL_STATIC_DRAW, GL.GL_ELEMENT_ARRAY_BUFFER);

		return indices;
	}

	/**
	 * x and y are window coordinates as glReadPixels takes them, with the origin at the bottom
	 * left. Returns the hit point's x and y, or null when the pixel shows background.
	 */
	public Point2D pick(GLAutoDrawable glAutoDrawable, FloatBuffer graphDataBuffer, IntBuffer graphIndicesBuffer, int x, int y)
	{
		if (st == null) initProgram(glAutoDrawable);
		if (fboID == null) initFramebuffer(glAutoDrawable);

		GL3 gl = glAutoDrawable.getGL().getGL3();
		st.useProgram(gl, true);

		GLArrayDataServer pickDataServer = createDataServer(gl, Type.VERTEX_NORMAL_COLOR_INDEXED, graphDataBuffer);
		// Sealing with true uploads the buffer contents to the GPU before drawing.
		pickDataServer.seal(gl, true);
		GLArrayDataServer pickIndexServer = createIndicesServer(gl, Type.VERTEX_NORMAL_COLOR_INDEXED, graphIndicesBuffer);
		pickIndexServer.seal(gl, true);

		// Uniforms go to the program bound just above, so these calls must follow useProgram(gl,
		// true).
		setModelView(gl, viewSet.getModelMatrix(), viewSet.getViewMatrix());
		setProjection(gl, viewSet.getProjectionMatrix());

		gl.glBindFramebuffer(GL3.GL_DRAW_FRAMEBUFFER, fboID[0]);

		// Clearing to zero makes the first channel 0 wherever no triangle is drawn, which the hit
		// test below relies on.
		gl.glClearColor(0f, 0f, 0f, 1f);
		gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);

		pickDataServer.enableBuffer(gl, true);
		pickIndexServer.bindBuffer(gl, true);
		// The count is elements times indices per element; for example, 100 triangles of 3 indices
		// draw 300 indices.
		gl.glDrawElements(GL.GL_TRIANGLES, pickIndexServer.getElemCount() * pickIndexServer.getCompsPerElem(), GL.GL_UNSIGNED_INT, 0L);
		pickIndexServer.bindBuffer(gl, false);
		pickDataServer.enableBuffer(gl, false);

		gl.glBindFramebuffer(GL3.GL_FRAMEBUFFER, 0);
		FloatBuffer pixelData = readPixel(gl, x, y);
		pixelData.rewind();
		// Rounding absorbs float error, so a stored 41.9999 gives 42; the rewind above makes this
		// read the first channel.
		int triangleIndex = Math.round(pixelData.get());

		Point2D coords = null;
		// Negative values are treated as misses as well.
		if (triangleIndex > 0) // 0 is the cleared background, i.e. nothing was hit
		{
			float worldX = pixelData.get();
			float worldY = pixelData.get();
			coords = new Point2D.Float(worldX, worldY);
		}

		// The buffers are created anew on every pick, so they are destroyed here rather than kept.
		pickDataServer.destroy(gl);
		pickIndexServer.destroy(gl);
		st.useProgram(gl, false);

		return coords;
	}

	/**
	 * Rebuilds nothing itself. It only frees the framebuffer so the next pick recreates it at the
	 * surface's new size, and it ignores its position and size arguments.
	 */
	public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height)
	{
		if (fboID != null)
		{
			GL3 gl = drawable.getGL().getGL3();
			gl.glDeleteTextures(textureIDs.length, textureIDs, 0);
			textureIDs = null;
			gl.glDeleteFramebuffers(1, fboID, 0);
			fboID = null;
		}
	}

	private FloatBuffer readPixel(GL3 gl, int x, int y)
	{
		// Binds only as the read target, so the draw framebuffer binding stays as pick left it.
		gl.glBindFramebuffer(GL.GL_READ_FRAMEBUFFER, fboID[0]);

		gl.glReadBuffer(GL2ES2.GL_COLOR_ATTACHMENT0);
		// A heap buffer of three floats receives one RGB pixel; pick rewinds it before reading.
		FloatBuffer pixels = FloatBuffer.allocate(3);
		pixels.rewind();
		gl.glReadPixels(x, y, 1, 1, GL.GL_RGB, GL.GL_FLOAT, pixels);
		gl.glReadBuffer(GL.GL_NONE);

		gl.glBindFramebuffer(GL2ES2.GL_FRAMEBUFFER, 0);

		return pixels;
	}

	/**
	 * Frees each resource only if it exists and then nulls its field. A repeated call therefore
	 * does nothing, and a later pick re-creates everything.
	 */
	public void dispose(GLAutoDrawable glAutoDrawable)
	{
		GL3 gl = glAutoDrawable.getGL().getGL3();
		if (fboID != null)
		{
			gl.glDeleteTextures(textureIDs.length, textureIDs, 0);
			textureIDs = null;

			gl.glDeleteFramebuffers(1, fboID, 0);
			fboID = null;
		}

		if (st != null)
		{
			st.destroy(gl);
			st = null;
		}
	}

	private void setModelView(GL3 gl, Matrix4dc model, Matrix4dc view)
	{
		// View times model applies the model transform to vertices first. get writes the matrix
		// column-major into 16 floats, which matches the false transpose flag below.
		Matrix4d modelView = new Matrix4d(view).mul(model);
		float[] mvdata = new float[16];
		modelView.get(mvdata);
		// The location is looked up on every call; a location of -1 for a missing uniform makes GL
		// ignore the upload.
		int mvLocation = gl.glGetUniformLocation(st.shaderProgram().program(), "modelViewMatrix");
		gl.glUniformMatrix4fv(mvLocation, 1, false, mvdata, 0);
	}

	private void setProjection(GL3 gl, Matrix4dc projection)
	{
		float[] projData = new float[16];
		projection.get(projData);
		int projLocation = gl.glGetUniformLocation(st.shaderProgram().program(), "projectionMatrix");
		gl.glUniformMatrix4fv(projLocation, 1, false, projData, 0);
	}
}

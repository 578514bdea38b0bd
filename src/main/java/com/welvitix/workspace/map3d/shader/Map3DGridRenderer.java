/*
 * Draws a textured grid for a 3D map view with OpenGL through JOGL. initialize compiles the "grid"
 * vertex and fragment shaders, fills an interleaved buffer of positions and texture coordinates
 * from the MapProcessor's axis tick layout, and uploads a generated grid-line texture. render
 * depends on initialize having run: it loads the model-view and projection matrices from
 * ViewSettings and draws the buffer only when the axes assigned in the window make the map 3D.
 * dispose frees the texture, the buffer and the shader state.
 */
package com.welvitix.workspace.map3d.shader;

import com.commonplatform.visualization.Renderer;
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
import com.welvitix.workspace.MapProcessor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import org.joml.Matrix4d;
import org.joml.Matrix4dc;

public class Map3DGridRenderer implements Renderer {

    /**
     * This is the edge length, in texels, of the square grid texture, and getGridTexture fills it
     * exactly only for an even size.
     */
    private static final int GRID_TEXTURE_SIZE = 64;

    private MapProcessor mapProcessor;
    private ViewSettings viewSettings;

    private ShaderState st;
    private ShaderProgram mainProgram;
    private GLArrayDataServer gridData;
    /**
     * This is null while no texture exists. initialize deletes an old texture before it makes a
     * new one, and dispose sets this back to null.
     */
    private Integer gridTextureName;

    public Map3DGridRenderer(MapProcessor mapProcessor, ViewSettings viewSettings) {
        this.mapProcessor = mapProcessor;
        this.viewSettings = viewSettings;
    }

    @Override
    public void initialize(GLAutoDrawable glAutoDrawable) {
        GL3 gl = glAutoDrawable.getGL().getGL3();

        st = new ShaderState();
        if (WELVITIXPreferences.isDevelopmentEnvironment()){
            st.setVerbose(true);
        }

        ShaderCode vertexShader = ShaderCode.create(gl, GL3.GL_VERTEX_SHADER, this.getClass(), "../glsl",
                null, "grid", true);
        ShaderCode fragmentShader = ShaderCode.create(gl, GL3.GL_FRAGMENT_SHADER, this.getClass(), "../glsl",
                null, "grid", true);

        vertexShader.defaultShaderCustomization(gl, true, true);
        fragmentShader.defaultShaderCustomization(gl, true, true);

        mainProgram = new ShaderProgram();
        boolean vpCompiled = mainProgram.add(gl, vertexShader, System.err);
        boolean fpCompiled = mainProgram.add(gl, fragmentShader, System.err);

        // If either shader fails to compile, its log goes to System.err and a GLException is
        // thrown before any buffer or texture is created.
        if (vpCompiled && fpCompiled) {
            st.attachShaderProgram(gl, mainProgram, true);
            st.useProgram(gl, false);

            // Create interleaved vertex and texture coordinate buffer
            gridData = GLArrayDataServer.createGLSLInterleaved(5, GL3.GL_FLOAT, false, 5 * 5 * 4, GL3.GL_STATIC_DRAW);
            // Each vertex holds five floats, three for "aPos" and two for "aTexCoord". These names
            // must match the shader's attributes, and setLocation binds them to the linked
            // program.
            GLArrayData vertexArrayData = gridData.addGLSLSubArray("aPos", 3, GL3.GL_ARRAY_BUFFER);
            vertexArrayData.setLocation(gl, mainProgram.program());
            GLArrayData texArrayData = gridData.addGLSLSubArray("aTexCoord", 2, GL3.GL_ARRAY_BUFFER);
            texArrayData.setLocation(gl, mainProgram.program());
            gridData.enableBuffer(gl, false);

            // Populate grid vertex and texture coordinate data
            int[] windowAxesUsed = mapProcessor.getIndicesOfVariablesAssignedToXYZAxesInWindow(viewSettings.getWindowView());
            int axisCount = mapProcessor.countAxes(windowAxesUsed);

            double[] start = new double[3];
            double[] startGridFraction = new double[3];
            double[] end = new double[3];
            double[] endGridFraction = new double[3];
            int[] count = new int[3];
            double[] incs = new double[3];

            // setAxisTickValues fills the start, end, count and increment arrays for each axis.
            // generateGridData then writes vertices into gridData from the grid fractions, the
            // tick counts and the indices of the variables on the window axes.
            mapProcessor.setAxisTickValues(viewSettings.getWindowView(), start, end, count, incs, startGridFraction, endGridFraction);
            mapProcessor.generateGridData(gridData, axisCount, gl, startGridFraction, endGridFraction, count, windowAxesUsed);

            // If initialize runs again on this renderer, the earlier texture is deleted here so
            // that it is not left allocated.
            if (gridTextureName != null) {
                int[] oldTexture = {gridTextureName};
                gl.glDeleteTextures(1, oldTexture, 0);
            }

            //Create grid texture
            ByteBuffer gridTexture = getGridTexture(GRID_TEXTURE_SIZE);
            int[] gridTextureNameArray = {-1};
            gl.glGenTextures(1, gridTextureNameArray, 0);
            gl.glBindTexture(GL3.GL_TEXTURE_2D, gridTextureNameArray[0]);
            gridTexture.rewind();
            IntBuffer rgbGridTexture = gridTexture.asIntBuffer();
            rgbGridTexture.rewind();
            // This uploads 64 by 64 RGBA bytes and then builds the mipmap chain that the
            // GL_LINEAR_MIPMAP_LINEAR minification filter below samples from.
            gl.glTexImage2D(GL3.GL_TEXTURE_2D, 0, GL3.GL_RGBA, GRID_TEXTURE_SIZE, GRID_TEXTURE_SIZE,
                    0, GL3.GL_RGBA, GL3.GL_UNSIGNED_BYTE, gridTexture);
            gl.glGenerateMipmap(GL3.GL_TEXTURE_2D);

            gl.glTexParameteri(GL3.GL_TEXTURE_2D, GL3.GL_TEXTURE_MIN_FILTER, GL3.GL_LINEAR_MIPMAP_LINEAR);
            gl.glTexParameteri(GL3.GL_TEXTURE_2D, GL3.GL_TEXTURE_MAG_FILTER, GL3.GL_LINEAR);

            // Repeat wrapping lets texture coordinates beyond 1 tile the pattern, so the edge
            // lines of the texture appear at every repeat.
            gl.glTexParameteri(GL3.GL_TEXTURE_2D, GL3.GL_TEXTURE_WRAP_S, GL3.GL_REPEAT);
            gl.glTexParameteri(GL3.GL_TEXTURE_2D, GL3.GL_TEXTURE_WRAP_T, GL3.GL_REPEAT);

            // When the anisotropic filtering extension is present, the texture uses the highest
            // level the driver reports, which keeps thin lines sharper at glancing view angles.
            if (gl.isExtensionAvailable("GL_EXT_texture_filter_anisotropic")) {
                // Get maximum anisotropy the OpenGL implementation is capable of
                float[] maximumAnistropy = new float[1];
                gl.glGetFloatv(GL3.GL_MAX_TEXTURE_MAX_ANISOTROPY_EXT, maximumAnistropy, 0);
                gl.glTexParameterf(GL3.GL_TEXTURE_2D, GL3.GL_TEXTURE_MAX_ANISOTROPY_EXT,
                        maximumAnistropy[0]);
            }

            gridTextureName = gridTextureNameArray[0];

        } else {
            throw new GLException("Program does not compile");
        }
    }

    @Override
    public void render(GLAutoDrawable glAutoDrawable, Eye eye) {
        GL3 gl = glAutoDrawable.getGL().getGL3();

        st.useProgram(gl, true);

        // Set the Model & View & Projection matrix
        setModelView(gl, viewSettings.getModelMatrix(), viewSettings.getViewMatrix());
        setProjection(gl, viewSettings.getProjectionMatrix());

        // The axis assignment is read on every frame. When it is not 3D, the texture is bound but
        // nothing is drawn.
        int[] variableIndexAssignedToAxis = mapProcessor.getIndicesOfVariablesAssignedToXYZAxesInWindow(viewSettings.getWindowView());
        if (!mapProcessor.is3D(variableIndexAssignedToAxis)) {
            gl.glBindTexture(GL3.GL_TEXTURE_2D, gridTextureName);
        } else {
            // While culling is on, clockwise triangles count as front faces, so only the grid
            // faces wound that way are drawn. Afterwards culling is disabled and the winding is
            // set back to the OpenGL default of counter-clockwise, so later drawing is not
            // affected.
            gl.glEnable(GL3.GL_CULL_FACE);
            gl.glFrontFace(GL3.GL_CW);
            gl.glBindTexture(GL3.GL_TEXTURE_2D, gridTextureName);
            // seal finishes the buffer, ownAttribute hands its attributes to the shader state, and
            // enableBuffer binds them for the draw. getElemCount is the vertex count, three per
            // triangle.
            gridData.seal(gl, true);
            st.ownAttribute(gridData, true);
            gridData.enableBuffer(gl, true);
            gl.glDrawArrays(GL3.GL_TRIANGLES, 0, gridData.getElemCount());
            gridData.enableBuffer(gl, false);
            gl.glDisable(GL3.GL_CULL_FACE);
            gl.glFrontFace(GL3.GL_CCW);
        }

        st.useProgram(gl, false);
    }

    @Override
    public void reshape(GLAutoDrawable glAutoDrawable, int x, int y, int width, int height) {

    }

    @Override
    public void dispose(GLAutoDrawable glAutoDrawable) {
        GL3 gl = glAutoDrawable.getGL().getGL3();
        // The texture is deleted only if one exists, and the name is then cleared so that a second
        // dispose does not delete the same name again.
        if (gridTextureName != null) {
            int[] oldTexture = {gridTextureName};
            gl.glDeleteTextures(1, oldTexture, 0);
            gridTextureName = null;
        }
        gridData.destroy(gl);
        st.destroy(gl);
    }

    private void setModelView(GL3 gl, Matrix4dc model, Matrix4dc view) {
        // The product is view times model, so the model transform is applied to a vertex first and
        // the view transform after it.
        Matrix4d modelView = new Matrix4d(view).mul(model);
        float[] mvdata = new float[16];
        // JOML writes the matrix in column-major order, which matches passing false for transpose
        // to glUniformMatrix4fv.
        modelView.get(mvdata);
        int mvLocation = gl.glGetUniformLocation(st.shaderProgram().program(), "modelViewMatrix");
        gl.glUniformMatrix4fv(mvLocation, 1, false, mvdata, 0);
    }

    private void setProjection(GL3 gl, Matrix4dc projection) {
        float[] projData = new float[16];
        projection.get(projData);
        int projLocation = gl.glGetUniformLocation(st.shaderProgram().program(), "projectionMatrix");
        gl.glUniformMatrix4fv(projLocation, 1, false, projData, 0);
    }

    /**
     * This builds size times size RGBA texels of four bytes each. An int of 0 is a fully
     * transparent black texel and 0xffffffff is opaque white. The result has solid lines along the
     * top row and the left column, plus dashed lines through the middle row and the middle column.
     */
    private ByteBuffer getGridTexture(int gridTextureSize) {
        ByteBuffer gridTexture;
        gridTexture = ByteBuffer.allocateDirect(gridTextureSize * gridTextureSize * 4);
        gridTexture.order(ByteOrder.nativeOrder());
        for (int i = 0; i < gridTextureSize; i++) {
            gridTexture.putInt(0); //First row
        }
        // For size 64, halfMinusOne is 31, so each row below holds 1+31+1+31 = 64 texels. The rows
        // come to 1+31+1+31 = 64 as well. An odd size would write fewer texels than were
        // allocated.
        int halfMinusOne = gridTextureSize / 2 - 1;
        int rowNum;
        for (rowNum = 0; rowNum < halfMinusOne; rowNum++) {
            gridTexture.putInt(0);
            for (int i = 0; i < halfMinusOne; i++) {
                gridTexture.putInt(0xffffffff);
            }
            // Column size/2 is 0 on even rows and white on odd ones, which gives a dashed vertical
            // centre line.
            if (rowNum % 2 == 0) {
                gridTexture.putInt(0);
            } else {
                gridTexture.putInt(0xffffffff);
            }
            for (int i = 0; i < halfMinusOne; i++) {
                gridTexture.putInt(0xffffffff);
            }
        }
        // The middle row alternates 0 and white across its width, which gives a dashed horizontal
        // centre line.
        for (int i = 0; i < gridTextureSize / 2; i++) {
            gridTexture.putInt(0);
            gridTexture.putInt(0xffffffff);
        }
        // rowNum restarts at 0, so the dashes in the lower half keep the same phase as those in
        // the upper half.
        rowNum = 0;
        for (int k = 0; k < halfMinusOne; k++) {
            gridTexture.putInt(0);
            for (int i = 0; i < halfMinusOne; i++) {
                gridTexture.putInt(0xffffffff);
            }
            if (rowNum % 2 == 0) {
                gridTexture.putInt(0);
            } else {
                gridTexture.putInt(0xffffffff);
            }
            for (int i = 0; i < halfMinusOne; i++) {
                gridTexture.putInt(0xffffffff);
            }
            rowNum++;
        }
        // The buffer is rewound so that callers read the texture from its first texel.
        gridTexture.rewind();
        return gridTexture;
    }
}

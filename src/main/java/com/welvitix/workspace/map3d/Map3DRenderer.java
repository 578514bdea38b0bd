/*
 * Draws the 3D map into a fixed 0-100 cube: an optional axis grid, the function surface built from
 * map graph data, an optional position marker and text labels, all sharing the window's view
 * settings. initialize places the camera once, then creates GL resources for each sub-renderer and
 * the surface buffers. render first resolves a pending mouse click by picking against the surface,
 * then draws grid, surface, marker and text in that order. Surface buffers are rebuilt when the
 * view asks for it, and dispose releases the GL resources.
 */
package com.welvitix.workspace.map3d;

import com.commonplatform.visualization.Renderer;
import com.commonplatform.visualization.shader.RegularSampleRenderer;
import com.commonplatform.visualization.shader.TextRenderer;
import com.commonplatform.visualization.shader.TextRequest;
import com.commonplatform.visualization.shader.VertexStorage;
import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL3;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.util.GLArrayDataServer;
import com.welvitix.chemicalsample.BoundingBox;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.workspace.MapGraphData;
import com.welvitix.workspace.MapProcessor;
import com.welvitix.workspace.map3d.shader.Map3DGridRenderer;
import com.welvitix.workspace.map3d.shader.Map3DPicker;

import java.awt.geom.Point2D;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.HashSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Map3DRenderer implements Renderer {
    private final static Logger log = LogManager.getLogger(Map3DRenderer.class);

    public final static double COORD_RANGE = 100; // by default, actual plot canvas is 0-100 for all 3 coords

    /**
     * Example: with the range of 100, getBoundingBox spans -60 to 160 on each axis.
     */
    private static final double COORD_MARGIN = 60; // margin around the plot canvas

    private ChemSampSharedContainer m_ChemSampSharedContainer;
    private PartRef m_windowPartRef;
    private ViewSettings           m_viewset;
    private Map3DView              mapView;
    private MapProcessor           mapProcessor;
    
    private Map3DGridRenderer gridRenderer;
    private RegularSampleRenderer surfaceRenderer;
    private Map3DTextGenerator textGenerator;
    private TextRenderer textRenderer;
    private Map3DMarkerGenerator markerGenerator;
    private Map3DPicker mapPicker;
    private GLArrayDataServer graphDataServer;
    private GLArrayDataServer graphIndexServer;
    private MapGraphData graphData;
    private int axesCount;
    private int axesUsed[];
    /**
     * Set by the first initialize so the camera is placed only once; later calls keep the current
     * view.
     */
    private boolean initialized;

    public Map3DRenderer(ChemSampSharedContainer chemSampSharedContainer, PartRef windowPartRef, Map3DView mapView, MapProcessor mapProcessor) {
        m_ChemSampSharedContainer = chemSampSharedContainer;
    	m_windowPartRef = windowPartRef;
        this.mapView = mapView;
        // The same ViewSettings object goes to every sub-renderer, so camera changes reach all of
        // them.
        m_viewset = m_ChemSampSharedContainer.getChemicalSample().getViewSettings(m_windowPartRef);
        m_viewset.setFixedOrtho();
        this.mapProcessor = mapProcessor;

        gridRenderer = new Map3DGridRenderer(mapProcessor, m_viewset);
        surfaceRenderer = new RegularSampleRenderer(m_viewset, true);
        textGenerator = new Map3DTextGenerator(mapProcessor, m_viewset, mapView);
        textRenderer = new TextRenderer(m_viewset, new TextRequest.Source[]{textGenerator});
        markerGenerator = new Map3DMarkerGenerator(mapProcessor, m_viewset);
        mapPicker = new Map3DPicker(m_viewset);
    }



    public void initialize(GLAutoDrawable glAutoDrawable) {
        if(!initialized) {
            // The camera looks at the cube centre (50, 50, 50) from (50, 50, 500), along the z
            // axis.
            m_viewset.setViewCenter(COORD_RANGE * 0.5, COORD_RANGE * 0.5, COORD_RANGE * 0.5);
            m_viewset.setCameraPosition(COORD_RANGE * 0.5, COORD_RANGE * 0.5, COORD_RANGE * 5.0);
            m_viewset.zoom(0);
            initialized = true;
        }
        // GL resources are created on every call, unlike the camera setup above.
        gridRenderer.initialize(glAutoDrawable);
    	surfaceRenderer.init(glAutoDrawable);
    	textRenderer.init(glAutoDrawable);
        mapProcessor.init(glAutoDrawable);

        GL3 gl = glAutoDrawable.getGL().getGL3();
        generateSurfaceServers(gl);

        // Runs after generateSurfaceServers because it needs the graphData and axes that step
        // sets.
        markerGenerator.initialize(graphData, axesCount, axesUsed);
    	gl.glEnable(GL3.GL_DEPTH_TEST);
    }

    /**
     * Old servers are destroyed before new ones replace them, so repeated regeneration does not
     * keep earlier buffers on the GPU.
     */
    private void generateSurfaceServers(GL3 gl) {
        if (graphDataServer != null) {
            graphDataServer.destroy(gl);
        }
        if (graphIndexServer != null) {
            graphIndexServer.destroy(gl);
        }
        axesUsed = mapProcessor.getIndicesOfVariablesAssignedToXYZAxesInWindow(m_windowPartRef);
        axesCount = mapProcessor.countAxes(axesUsed);
        // graphData is created once and refilled on later calls.
        if (graphData == null) {
            graphData = new MapGraphData();
        }
        mapProcessor.generateGraphPoints(graphData, axesUsed, m_windowPartRef, axesCount);
        // Clears the view's flag so render does not rebuild the surface again on the next frame.
        mapView.setRegenerateGraphPoints(false);
        FloatBuffer graphDataBuffer = getInterleavedBuffer(graphData);
        graphDataServer = surfaceRenderer.createDataServer(gl, VertexStorage.Type.VERTEX_NORMAL_COLOR_INDEXED, graphDataBuffer);
        // Each server is sealed with its data and left disabled until the surface renderer draws
        // with it.
        graphDataServer.seal(gl, true);
        graphDataServer.enableBuffer(gl, false);
        IntBuffer graphIndicesBuffer = getIndicesBuffer(graphData);
        graphIndexServer = surfaceRenderer.createIndicesServer(gl, VertexStorage.Type.VERTEX_NORMAL_COLOR_INDEXED, graphIndicesBuffer);
        graphIndexServer.seal(gl, true);
        graphIndexServer.enableBuffer(gl, false);
    }


    public void render(GLAutoDrawable glAutoDrawable, Eye eye) {
        // test whether something was clicked on screen
        GL3 gl = glAutoDrawable.getGL().getGL3();
        Point2D clickedPoint = null;
        // Picking happens before any drawing, so the marker can use clickedPoint in the same
        // frame.
        if (mapProcessor.isMouseClickToProcess()) {
            // pick event
            FloatBuffer pickDataBuffer = getInterleavedBuffer(graphData);
            IntBuffer pickIndicesBuffer = getIndicesBuffer(graphData);
            // The click y is flipped because AWT counts from the top edge and OpenGL from the
            // bottom; y 100 on a 600-pixel surface becomes 500.
            clickedPoint = mapPicker.pick(glAutoDrawable, pickDataBuffer, pickIndicesBuffer,
                    mapProcessor.getMouseClickX(), glAutoDrawable.getSurfaceHeight() - mapProcessor.getMouseClickY());
            // Cleared at once so a click is processed only once.
            mapProcessor.clearMouseClickToProcess();
        }
        //draw grid
        if (mapView.isAxesVisible()) {
            // The grid is always drawn with Eye.MONO, whatever eye this call received.
            gridRenderer.render(glAutoDrawable, Eye.MONO);
        }

        // generate and render graph points
        if (mapView.shouldRegenerateGraphPoints()) {
            // Rebuilt before drawing, so this frame's surface and the next click's picking both
            // use the new data.
            generateSurfaceServers(gl);
        }
        // Empty set: neither the surface nor the marker draw asks for preprocessing.
        HashSet<VertexStorage.PreProcessing> preprocessing = new HashSet<>();
        if (mapView.isShowGraphFunction()) {
            surfaceRenderer.display(glAutoDrawable, VertexStorage.Type.VERTEX_NORMAL_COLOR_INDEXED,
                    graphDataServer, graphIndexServer, preprocessing);
        }

        //render markers (if needed)
        if (mapView.isMarkerVisible()) {
            // Events are processed before the marker servers are read, so a moved sphere is drawn
            // in the same frame.
            markerGenerator.processEvents(clickedPoint, m_ChemSampSharedContainer.getChemicalSample(), mapView);
            GLArrayDataServer markerDataServer = markerGenerator.getInterleavedData(gl, surfaceRenderer);
            GLArrayDataServer markerIndexServer = markerGenerator.getIndicesData(gl, surfaceRenderer);

            // Drawing current marker
            surfaceRenderer.display(glAutoDrawable, VertexStorage.Type.VERTEX_NORMAL_COLOR_INDEXED,
                    markerDataServer, markerIndexServer, preprocessing);
        }

        // Text is drawn last, after grid, surface and marker.
        textRenderer.display(glAutoDrawable);
    }

    public void reshape(GLAutoDrawable glAutoDrawable, int x, int y, int width, int height) {
        // The viewport is stored in the view settings before the text renderer and picker get the
        // new size.
        m_viewset.updateViewport(new int[]{x, y, width, height});
        textRenderer.reshape(glAutoDrawable, x, y, width, height);
        mapPicker.reshape(glAutoDrawable, x, y, width, height);
    }

    public void dispose(GLAutoDrawable glAutoDrawable) {
        gridRenderer.dispose(glAutoDrawable);
        // The surface servers exist only after initialize has run.
        graphDataServer.destroy(glAutoDrawable.getGL().getGL3());
        graphIndexServer.destroy(glAutoDrawable.getGL().getGL3());
        markerGenerator.dispose(glAutoDrawable);
        surfaceRenderer.dispose(glAutoDrawable);
        textRenderer.dispose(glAutoDrawable);
        mapPicker.dispose(glAutoDrawable);
    }

    public static BoundingBox getBoundingBox() {
        return new BoundingBox(
                new double[]{-COORD_MARGIN, -COORD_MARGIN, -COORD_MARGIN}, 
                new double[]{COORD_RANGE + COORD_MARGIN, COORD_RANGE + COORD_MARGIN, COORD_RANGE + COORD_MARGIN}
                );
    }

    /* helper method; it returns combined buffer with vertices, normals and colors */
    private FloatBuffer getInterleavedBuffer(MapGraphData graphData) {
        // rewind makes each view start reading at index 0.
        FloatBuffer vertexBuffer = graphData.getVerticesBuffer().asFloatBuffer();
        vertexBuffer.rewind();
        FloatBuffer normalBuffer = graphData.getNormalsBuffer().asFloatBuffer();
        normalBuffer.rewind();
        FloatBuffer colorBuffer = graphData.getColorBuffer().asFloatBuffer();
        colorBuffer.rewind();
        // Only logs a warning; the loop still reads one entry per vertex from each buffer.
        if (vertexBuffer.capacity() != normalBuffer.capacity() || vertexBuffer.capacity() != colorBuffer.capacity())
            log.warn(String.format("Mismatching data size! vertices: %d, normals: %d, colors %d",
                    vertexBuffer.capacity(), normalBuffer.capacity(), colorBuffer.capacity()));
        // Nine floats per vertex: three for position, three for the normal, three for color.
        // Example: 4 vertices give a capacity of 12 and an output of 36 floats.
        FloatBuffer interleavedBuffer = Buffers.newDirectFloatBuffer(vertexBuffer.capacity() * 3);
        int size = vertexBuffer.capacity() / 3;
        for (int i = 0; i < size; ++i) {
            interleavedBuffer.put(vertexBuffer.get());
            interleavedBuffer.put(vertexBuffer.get());
            interleavedBuffer.put(vertexBuffer.get());
            interleavedBuffer.put(normalBuffer.get());
            interleavedBuffer.put(normalBuffer.get());
            interleavedBuffer.put(normalBuffer.get());
            interleavedBuffer.put(colorBuffer.get());
            interleavedBuffer.put(colorBuffer.get());
            interleavedBuffer.put(colorBuffer.get());
        }

        return interleavedBuffer;
    }

    /* helper method -- generate buffer of indices from MapGraphData */
    private IntBuffer getIndicesBuffer(MapGraphData graphData) {
        // The indices are copied one by one into a new direct buffer of the same length.
        IntBuffer src = graphData.getIndices().asIntBuffer();
        src.rewind();
        IntBuffer direct = Buffers.newDirectIntBuffer(src.capacity());
        for (int i = 0; i < src.capacity(); i++) {
            direct.put(src.get());
        }
        return direct;
    }

}

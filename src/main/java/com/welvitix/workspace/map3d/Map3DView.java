/*
 * Presents a chemical sample's map data as an OpenGL 3D graph and drives it through a shared
 * MapProcessor, which holds the axis positions and frame data. Graph settings such as axes, marker
 * and axis text visibility are stored as parts of the sample, found or created on demand through
 * the connectors table. A Map3DDisplay is built once by initialize(), and every repaint, tool
 * switch and image capture goes through it, so those calls need initialize() to have run first. A
 * background thread steps the processor's axis positions to animate the map. The renderer hands
 * its geometry buffers to this view, which stores them. Printing and image export read back from
 * the canvas.
 */
package com.welvitix.workspace.map3d;

import com.commonplatform.visualization.GLDisplay;
import com.jogamp.opengl.GLCapabilities;
import com.welvitix.CACheException;
import com.welvitix.ResourceManager;
import com.welvitix.WELVITIXPreferences;
import com.welvitix.Util;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.Connectors;
import com.welvitix.chemicalsample.MapGraphView;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.WindowView;
import com.welvitix.chemicalsample.datadictionary.DataDictionary;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.dialog.CACheFileChooser;
import com.welvitix.dialog.PrintPreview;
import com.welvitix.window.ChemSampModifiedEvent;
import com.welvitix.window.ChemSampSharedContainer;
import com.welvitix.window.ChemSampSharedContainerListener;
import com.welvitix.workspace.AnimatedView;
import com.welvitix.workspace.ChemicalSampleDocument;
import com.welvitix.workspace.ChemicalSampleView;
import com.welvitix.workspace.MapProcessor;
import com.welvitix.workspace.Workspace;
import com.welvitix.workspace.conformation3d.Conformation3DChildWindow;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

import javax.swing.JFileChooser;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Inputs MapProcessor class.
 */
public class Map3DView extends ChemicalSampleView
        implements
            ChemSampSharedContainerListener,
            AnimatedView,
            Runnable,
            Printable {
    /**
     * Shared by every instance; reports printing failures and errors from the animation thread.
     */
    private static Logger m_log = LogManager.getLogger(Map3DView.class);
    
    /**
     * Taken from the document in the constructor and used for axis positions, step counts, frame
     * counts and sample updates.
     */
    private MapProcessor mapProcessor; // delegate
    
    /**
     * Filled by initialize() from the sample's settings for the window part; the graph-function
     * visibility methods need it to be non-null.
     */
    private ViewSettings m_viewset = null;

    /**
     * Created once by createCanvas(); null until initialize() runs, and most display methods
     * dereference it without a check.
     */
    protected Map3DDisplay m_Map3DDisplay = null;
    
    protected GLCapabilities m_glCapabilities = null;

    /**
     * Three variable indices assigned to the X, Y and Z axes. Element 0 is the axis that axis
     * animation steps and that the current-position methods read and write.
     */
    private int[] m_currentAxes = null;

    /**
     * Magnitude is the number of steps per tick; the sign is the direction, negative meaning
     * backward.
     */
    private int m_stepBy = 1;

    /**
     * Starts true; other code reads and clears it through the accessors to decide whether graph
     * points must be rebuilt.
     */
    private boolean m_regenerateGraphPoints = true;

    private boolean m_forceGrey = false;

    /**
     * Gates the animation loop: when it is false the thread leaves at its next tick.
     */
    private boolean m_animating = false;

    /**
     * The thread the loop treats as current. A running thread that finds a different non-null
     * thread here exits without touching the flags.
     */
    private Thread m_animatorThread = null;

    /**
     * Selects per-axis stepping on m_currentAxes[0] inside run().
     */
    private boolean m_animatingAxis;

    /**
     * Selects odometer-style stepping through every independent variable inside run().
     */
    private boolean m_animatingAllConformations = false;

    private ByteBuffer m_verticesBuffer = null;

    private ByteBuffer m_texCoordBuffer = null;

    private ByteBuffer m_colorBuffer = null;

    private ByteBuffer m_normalsBuffer = null;

    private int m_indexCount = 0;

    private ByteBuffer m_indices = null;

    /**
     * Returned as the live map, so callers add to and read from this same instance.
     */
    private HashMap<String, MapProcessor.StringTexture> m_textToStringTextureMap = new HashMap<>();

    private int m_triCount = 0;

    private boolean[] m_positionOnScreen = null;
    
    /**
     * Only readable after setOriginalVertices(); originalVertices() rewinds it without a null
     * check.
     */
    private ByteBuffer m_originalVertices = null;
    
    /** Page setup */
    protected int m_maxNumPag;

    private PageFormat m_pf = null;
    
    /** Controls whether or not we display in stereo or not */
    protected boolean m_stereo = false;

    private WindowView m_windowView;
    
    /**
     * Cached by getWindowPartRef() after the first lookup, so the search and creation run only
     * once per view.
     */
    private PartRef m_viewPartRef = null;
    
    /**
     * Records the tool last installed so setActive() can tell whether the rotate tool is in use.
     */
    private Map3DMouseEventHandler m_lastMouseTool = null;

    public Map3DView(
            ChemicalSampleDocument document) {
        super(document);
        
        // The view and the document share this one processor instance.
        mapProcessor = document.getMapProcessor();

    }
    
    public GLDisplay getGLDisplay() {
        return m_Map3DDisplay;
    }

    /**
     * Get the ChemicalSampleChildWindow associated with this View.
     * 
     * @return Returns the window.
     */
    public Conformation3DChildWindow getWindow() {
        // The cast needs this view to be hosted in a Conformation3DChildWindow.
        return (Conformation3DChildWindow) super.getWindow();
    }
    
    public PartRef getWindowPartRef() {
        // The first call either finds a window-view part of class CViewMapGraph connected to the
        // conformation window's part, or creates and connects one. Later calls return the cached
        // reference.
        if (m_viewPartRef == null) {
            m_windowView = (WindowView) getChemicalSample().getOrMakeSamplePart(
                    DataDictionary.WINDOWVIEWID);

            PartRef confWindowViewPartRef = getWindow().getWindowPartRef();
            
            // check for an existing connection to a MapGraphView object
            PartRef[] viewPartRefs = getChemicalSample().getConnectorsTable().getConnectedObjects(
                    confWindowViewPartRef, DataDictionary.WINDOWVIEWID);

            // If more than one connected view has the class CViewMapGraph, the loop leaves the
            // last one found in m_viewPartRef.
            for (PartRef viewPartRef : viewPartRefs) {
                if (m_windowView.getViewClass(viewPartRef).equals("CViewMapGraph")) {
                    m_viewPartRef = viewPartRef;
                }
            }
            
            // am existing connection was not found, so make a new one
            if (m_viewPartRef == null) {
                // With no match, a new part is added, tagged as CViewMapGraph and connected to the
                // window part, so the next lookup in another session finds it.
                m_viewPartRef = m_windowView.addNewPart();
                m_windowView.setViewClass(m_viewPartRef, "CViewMapGraph");
                getChemicalSample().getConnectorsTable().connect(m_viewPartRef,
                        confWindowViewPartRef, 0);
            }
        }

        return m_viewPartRef;
    }
    
    /////////////////////////////////////////
    // (MapGraphView Settings)
    
    public PartRef getMapGraphViewPartRef() {
        PartRef windowViewRef = getWindowPartRef();
        Connectors conn = getChemicalSample().getConnectorsTable();

        // A map-graph view part connected to this view's window part holds the axes, marker and
        // axis-text settings for this view alone.
        PartRef graphViewPartRef = conn.getOnlyConnectedObjectOfType(windowViewRef,
                DataDictionary.MAPGRAPHVIEWID);
        
        if (graphViewPartRef == null){
            MapGraphView graphViewPart = (MapGraphView) getChemicalSample().getOrMakeSamplePart(
                    DataDictionary.MAPGRAPHVIEWID);
            
            graphViewPartRef = graphViewPart.addNewPart();
            
            // The new part is flagged valid before it is connected, so it is recognised as real
            // data when it is read back.
            graphViewPart.getOrMakeDFlagProperty().setValid(graphViewPartRef, true);
            
            conn.connect(windowViewRef, graphViewPartRef, 160);
        }

        return graphViewPartRef;
    }
    
    /**
     * Writes the setting to this view's map-graph part, marks the document modified so the change
     * is saved, and repaints. The marker and axis-text setters that follow work the same way.
     */
    public void setAxesVisible(boolean visible){
        PartRef graphViewPartRef = getMapGraphViewPartRef();

        MapGraphView graphView = (MapGraphView) getChemicalSample().getOrMakeSamplePart(DataDictionary.MAPGRAPHVIEWID);

        graphView.setAxesVisible(graphViewPartRef, visible);
        getDocument().setModified(true);
        repaintGL();
    }
    
    public boolean isAxesVisible() {
        PartRef graphViewPartRef = getMapGraphViewPartRef();

        // getSamplePart, not getOrMakeSamplePart, so a read never adds a part of this type. The
        // getter falls back to true when none exists.
        MapGraphView graphView = (MapGraphView) getChemicalSample().getSamplePart(
                DataDictionary.MAPGRAPHVIEWID);

        return graphView != null ? graphView.isAxesVisible(graphViewPartRef) : true;
    }
    
    public void setMarkerVisible(boolean visible){
        PartRef graphViewPartRef = getMapGraphViewPartRef();

        MapGraphView graphView = (MapGraphView) getChemicalSample().getOrMakeSamplePart(DataDictionary.MAPGRAPHVIEWID);

        graphView.setMarkerVisible(graphViewPartRef, visible);
        getDocument().setModified(true);
        
        repaintGL();
    }
    
    public boolean isMarkerVisible() {
        PartRef graphViewPartRef = getMapGraphViewPartRef();

        MapGraphView graphView = (MapGraphView) getChemicalSample().getSamplePart(
                DataDictionary.MAPGRAPHVIEWID);

        // Defaults to visible when the sample has no map-graph view part.
        return graphView != null ? graphView.isMarkerVisible(graphViewPartRef) : true;
    }
    
    public void setAxesTextVisible(boolean visible){
        PartRef graphViewPartRef = getMapGraphViewPartRef();

        MapGraphView graphView = (MapGraphView) getChemicalSample().getOrMakeSamplePart(DataDictionary.MAPGRAPHVIEWID);


        graphView.setAxesTextVisible(graphViewPartRef, visible);
        getDocument().setModified(true);
        repaintGL();
    }
    
    public boolean isAxesTextVisible() {
        PartRef graphViewPartRef = getMapGraphViewPartRef();

        MapGraphView graphView = (MapGraphView) getChemicalSample().getSamplePart(
                DataDictionary.MAPGRAPHVIEWID);

        // Defaults to visible when the sample has no map-graph view part.
        return graphView != null ? graphView.isAxesTextVisible(graphViewPartRef) : true;
    }
    
    /////////////////////////////////////////
    
   public void initialize() {
       // set current axes
       int[] axesForWindow = mapProcessor.getIndicesOfVariablesAssignedToXYZAxesInWindow(getWindowPartRef());
        // Copies the three axis indices so that later changes to the array kept per window do not
        // move this view's axes.
        m_currentAxes = new int[3];
        m_currentAxes[0] = axesForWindow[0];
        m_currentAxes[1] = axesForWindow[1];
        m_currentAxes[2] = axesForWindow[2];
        axesForWindow = mapProcessor.getIndicesOfVariablesAssignedToXYZAxesInWindow(getWindowPartRef());
        m_currentAxes = new int[3];
        m_currentAxes[0] = axesForWindow[0];
        m_currentAxes[1] = axesForWindow[1];
        m_currentAxes[2] = axesForWindow[2];
        
        boolean[] axisSettings = new boolean[3];
        
        // Copies each axis's stored settings from the window part into the processor for this
        // view.
        for (int i = 0; i < m_currentAxes.length; i++) {
            axisSettings = mapProcessor.getAxisSettings(
                    getWindowPartRef(), i);

            mapProcessor.setAxisSettings(this, i, axisSettings);
        }
        
        // The settings are keyed by the window part. The renderer's bounding box is passed along
        // for when the settings must be created.
        m_viewset = getChemicalSample().getViewSettings(
                getWindowPartRef(), Map3DRenderer.getBoundingBox());

        // set up event handling (?)
        getDocument().getChemSampSharedContainer().addChemSampSharedContainerListener(this);

        // make a GLDisplay or OpenGL view
        createCanvas();
    }
    
    /**
     * Creates the display only on the first call. The select, rotate, scale and translate tools
     * all share the document's container and this view's window part. Only the select tool also
     * gets the processor.
     */
    private void createCanvas() {
        if (m_Map3DDisplay == null) {
            Map3DSelectTool mouseComm = new Map3DSelectTool(getDocument().getChemSampSharedContainer(), getWindowPartRef(), mapProcessor);
            
            Map3DRotateTool rotateTool = new Map3DRotateTool(getDocument()
                    .getChemSampSharedContainer(), getWindowPartRef());

            Map3DScaleTool scaleTool = new Map3DScaleTool(getDocument().getChemSampSharedContainer(), getWindowPartRef());
            
            Map3DTranslateTool translateTool = new Map3DTranslateTool(getDocument().getChemSampSharedContainer(), getWindowPartRef());
            
            m_Map3DDisplay = new Map3DDisplay(this, mouseComm, rotateTool, scaleTool,
                    translateTool);
            
            m_glCapabilities = GLDisplay.getGLCapabilities();

            m_Map3DDisplay.createGLCanvas(m_glCapabilities, true);

            // A zero minimum size lets enclosing layouts shrink the canvas all the way instead of
            // clamping it.
            m_Map3DDisplay.getGLCanvas().setMinimumSize(new Dimension(0, 0));
            
            // Stores whichever tool the display starts with, for setActive().
            m_lastMouseTool = m_Map3DDisplay.getMouseTool();

            m_log.debug("Map3DDisplay created");
        }
    }
    
    /**
     * Needs the display to exist, so calls before initialize() fail with a NullPointerException.
     */
    public void repaintGL() {
        m_Map3DDisplay.repaint();
    }

    public void fitInWindow(
            ViewSettings.ResetViewStyle resetStyle) {
        m_Map3DDisplay.fitInWindow(resetStyle);

    }
    
    public void centerInWindow() {
       m_Map3DDisplay.centerInWindow();
    }
    
    public void resetToInitialView() {
        m_Map3DDisplay.resetView();
    }
    
    /**
     * Builds the preview on a separate thread with the current page format, which stays null until
     * printSetup() has set it.
     */
    public void printPreview() {
        final Map3DView map3D = this;
        Thread runner = new Thread() {
            @Override
            public void run() {
                new PrintPreview(map3D, "preview", m_pf);
            }
        };

        runner.start();

    }
    
    public void printSetup() {
        PrinterJob printerJob = PrinterJob.getPrinterJob();
        // PrinterJob.pageDialog returns the page format passed in unchanged when the user cancels,
        // so a cancel keeps the earlier setup.
        m_pf = printerJob.pageDialog(m_pf);

    }
    
    public void printData() {
        try {
            PrinterJob prnJob = PrinterJob.getPrinterJob();
            prnJob.setPrintable(this);

            // Nothing is printed when the user cancels the print dialog.
            if (!prnJob.printDialog()) {
                return;
            }

            m_maxNumPag = 1;
            // The job calls print(Graphics, PageFormat, int) below once for each page index.
            prnJob.print();

        } catch (PrinterException e) {
            e.printStackTrace();
            m_log.error("Printing error: " + e.toString());
        }
    }
    
    public int print(
            Graphics graphics,
            PageFormat pageFormat,
            int pageIndex) throws PrinterException {
                
        // Only page index 0 exists, so the job prints a single page.
        if (pageIndex > 0) {
            return (Printable.NO_SUCH_PAGE);

        }
    
            double destinationWidth = pageFormat.getImageableWidth();
            double destinationHeight = pageFormat.getImageableHeight();
    
            double sourceWidth = m_Map3DDisplay.getGLCanvas().getWidth();

            double sourceHeight = m_Map3DDisplay.getGLCanvas().getHeight();
    
            if ((sourceWidth > destinationWidth)
                    || (sourceHeight > destinationHeight)) {
                if (sourceWidth > sourceHeight) {
                    destinationHeight = destinationHeight - (sourceWidth - destinationWidth)
                            / sourceWidth * destinationHeight;
                } else if (sourceWidth < sourceHeight) {
                    destinationWidth = destinationWidth - (sourceHeight - destinationHeight)
                            / sourceHeight * destinationWidth;
                } else { // sourceWidth == sourceHeight
                    destinationHeight = destinationWidth;
                }
            } else {
                destinationWidth = sourceWidth;
                destinationHeight = sourceHeight;
            }
    
            return (Printable.PAGE_EXISTS);
    }

    /**
     * Any modification of the shared sample triggers a repaint of the GL display; the event's
     * contents are not inspected.
     */
    public void sampleChanged(final ChemSampModifiedEvent e) {

        getGLDisplay().repaint();
        
    }
    
    ///////////////////////////////////////
    // AnimatedView Methods
    //////////////////////////////////////

    public void setStepBy(
            int stepBy) {
        if (m_stepBy > 0) {
            m_stepBy = stepBy;
        } else {
            m_stepBy = -stepBy;
        }
    }
    
    public void setFrameTime(
            double time){
        
    } 

    /**
     * Keeps the step size and sets only its sign. For example, a step of 3 with forward false
     * becomes -3, and a later call with forward true makes it 3 again.
     */
    public void setAnimationDirection(
            boolean forward) {
        m_stepBy = Math.abs(m_stepBy);
        
        if (!forward) {
            m_stepBy = -m_stepBy;
        }
    }
    
    public int getCurrentFrame(){
        return mapProcessor.getCurrentFrame();
    }
   
    /**
     * Callers always get the magnitude, whatever direction is set.
     */
    public int getStepBy() {
        return Math.abs(m_stepBy);
    }

    /**
     * Returns the processor's position on the first current axis, or 0 when that index is past the
     * end of the processor's position array.
     */
    public int getCurrentPositionOnCurrentAxis() {
        int[] currentAxisValues = mapProcessor.axisPositions();
        
        // check if mapping is out of bounds
        if (m_currentAxes[0] < currentAxisValues.length) {
            return currentAxisValues[m_currentAxes[0]];
        } else {
            return 0;
        }
    }

    /**
     * Unlike the getter above, this resets an out-of-range first-axis index to 0 for good and then
     * returns that axis's step count.
     */
    public int getCurrentAxisSize() {
        int[] currentAxisValues = mapProcessor.axisPositions();
        
        // check if we need to reset current axis position
        if (m_currentAxes[0] >= currentAxisValues.length) {
            m_currentAxes[0] = 0;
        }
        
        return mapProcessor.getNumberOfStepsOnAxis(m_currentAxes[0]);
    }

    public int getTotalViewableConfs() {
        return mapProcessor.getNumberOfFrames();
    }
    
    public MapProcessor getMapProcessor() {
        return mapProcessor;
    }

    public void setCurrentPositionOnCurrentAxis(
            int curPos) {
        // Works on a clone so the processor's own array is changed only through
        // updateChemicalSampleForMapPosition. The index m_currentAxes[0] must be in range.
        int[] currentAxisValues = mapProcessor.axisPositions().clone();
        
        currentAxisValues[m_currentAxes[0]] = curPos;
        
        mapProcessor.updateChemicalSampleForMapPosition(currentAxisValues, false);
    }

    /**
     * Each tool setter does nothing until the display exists. Each one installs a new tool bound
     * to the current window part and records it as the last mouse tool.
     */
    public void setSelectTool() {
        if (m_Map3DDisplay != null) {
            m_Map3DDisplay.setMouseTool(new Map3DSelectTool(getDocument()
                    .getChemSampSharedContainer(), getWindowPartRef(), mapProcessor));
            m_lastMouseTool = m_Map3DDisplay.getMouseTool();
        }
    }

    public void setRotateTool() {
        if (m_Map3DDisplay != null) {
            m_Map3DDisplay.setMouseTool(new Map3DRotateTool(getDocument()
                    .getChemSampSharedContainer(), getWindowPartRef()));
            m_lastMouseTool = m_Map3DDisplay.getMouseTool();
        }
    }
    
    public void setTranslateTool() {
        if (m_Map3DDisplay != null) {
            m_Map3DDisplay.setMouseTool(new Map3DTranslateTool(getDocument()
                    .getChemSampSharedContainer(), getWindowPartRef()));
            m_lastMouseTool = m_Map3DDisplay.getMouseTool();
        }
    }
    
    public void setScaleTool() {
        if (m_Map3DDisplay != null) {
            m_Map3DDisplay.setMouseTool(new Map3DScaleTool(getDocument()
                    .getChemSampSharedContainer(), getWindowPartRef()));
            m_lastMouseTool = m_Map3DDisplay.getMouseTool();
        }
    }
    
    public boolean shouldRegenerateGraphPoints() {
        return m_regenerateGraphPoints;
    }

    public void setRegenerateGraphPoints(
            boolean m_regenerateGraphPoints) {
        this.m_regenerateGraphPoints = m_regenerateGraphPoints;
    }

    public boolean isForceGrey() {
        return m_forceGrey;
    }
    
    /**
     * Reads visibility from the view settings made by initialize().
     */
    public boolean isShowGraphFunction() {
        return m_viewset.getGraphVisibility();
    }

    public void setForceGrey(
            boolean state) {
        m_forceGrey = state;
        repaintGL();
    }
    
    /**
     * Marks the document modified so the graph-function visibility is saved, then repaints.
     */
    public void setShowGraphFunction(
            boolean state) {
        m_viewset.setGraphVisibility(state);
        getDocument().setModified(true);
        repaintGL();
    }
    
    public void setOriginalVertices(ByteBuffer orig) {
        m_originalVertices = orig;
    }
    
    public ByteBuffer originalVertices(){
        m_originalVertices.rewind();
        return m_originalVertices;
    }
    
    /**
     * Forwards only when the window has an axis control. The processor moves that control to the
     * given positions, and silent is passed through.
     */
    public void setAxisPositions(
            int[] axisPositions,
            boolean silent) {
        if (getWindow().getAxisControl() != null) {
            mapProcessor.updateAxisControl(getWindow().getAxisControl(), getWindow().getCurrentAxes(),
                    axisPositions, silent);
        }
    }
    
    public void setPositionOnScreen(
            boolean[] positionOnScreen) {
        m_positionOnScreen = positionOnScreen;
    }

    public boolean[] getPositionOnScreen() {
        return m_positionOnScreen;
    }
    
    /**
     * Each buffer getter rewinds a non-null buffer so readers start at position 0; a null buffer
     * is returned as null.
     */
    public ByteBuffer getVerticesBuffer() {
        if (m_verticesBuffer != null) {
            m_verticesBuffer.rewind();
        }
        return m_verticesBuffer;
    }

    public void setVerticesBuffer(
            ByteBuffer m_verticesBuffer) {
        this.m_verticesBuffer = m_verticesBuffer;
    }

    public ByteBuffer getTexCoordBuffer() {
        if (m_texCoordBuffer != null) {
            m_texCoordBuffer.rewind();
        }
        return m_texCoordBuffer;
    }

    public void setTexCoordBuffer(
            ByteBuffer m_texCoordBuffer) {
        this.m_texCoordBuffer = m_texCoordBuffer;
    }

    public ByteBuffer getColorBuffer() {
        if ( m_colorBuffer != null ){
            m_colorBuffer.rewind();
        }
        return m_colorBuffer;
    }

    public void setColorBuffer(
            ByteBuffer m_colorBuffer) {
        this.m_colorBuffer = m_colorBuffer;
    }

    public ByteBuffer getNormalsBuffer() {
        if ( m_normalsBuffer != null ){
            m_normalsBuffer.rewind();
        }
        return m_normalsBuffer;
    }

    public void setNormalsBuffer(
            ByteBuffer m_normalsBuffer) {
        this.m_normalsBuffer = m_normalsBuffer;
    }
    
    public int getTriCount() {
        return m_triCount;
    }

    public void setTriCount(
            int triCount) {
        this.m_triCount = triCount;
    }

    public HashMap<String, MapProcessor.StringTexture> getTextToStringTextureMap() {
        return m_textToStringTextureMap;
    }

    public int getIndexCount() {
        return m_indexCount;
    }

    public void setIndexCount(
            int m_indexCount) {
        this.m_indexCount = m_indexCount;
    }

    public ByteBuffer getIndices() {
        if ( m_indices != null ){
            m_indices.rewind();
        }
        return m_indices;
    }

    public void setIndices(
            ByteBuffer m_indices) {
        this.m_indices = m_indices;
    }
    
    public boolean getAnimating(){
        return m_animating;
    }

    /**
     * Raises the loop flag and starts a thread only when none is recorded. If a thread is already
     * recorded, the running loop keeps going with the new flag.
     */
    public void startAnimation() {
        m_animating = true;
        
        if (m_animatorThread == null) {
            m_animatorThread = new Thread(this);
            m_animatorThread.start();
        }
    }

    /**
     * Adds per-axis stepping; run() applies it on each tick while m_animating is true.
     */
    public void startAnimateAxis() {
        m_animatingAxis = true;
        m_animating = true;
        
        if (m_animatorThread == null) {
            m_animatorThread = new Thread(this);
            m_animatorThread.start();
        }
        
    }

    /**
     * Clearing m_animating makes the loop exit within about one 30 ms tick. The thread field is
     * dropped only when axis animation is off, so a following start creates a fresh thread.
     */
    public void stopAnimation() {
        if (!m_animatingAxis) {
            m_animatorThread = null;
        }
        m_animating = false;
    }

    /**
     * Clears m_animating as well, so the whole loop stops, including any all-conformations
     * stepping.
     */
    public void stopAnimationAxis() {
        if (!m_animating) {
            m_animatorThread = null;
        }
        m_animatingAxis = false;
        
        m_animating = false;
    }

    public void toggleAnimate() {
        if (m_animating) {
            stopAnimation();
        } else {
            startAnimation();
        }
    }

    public void toggleAnimateAxis() {
        if (m_animatingAxis) {
            stopAnimationAxis();
        } else {
            startAnimateAxis();
        }
    }

    public boolean getAnimatingAxis() {
        return m_animatingAxis;
    }

    /**
     * Turns on all-conformations stepping and starts the loop if no thread is recorded. If axis
     * animation is also on, both kinds of stepping run in the same tick.
     */
    public void startAnimateAllConformations() {
        m_animatingAllConformations = true;
        
        m_animating = true;
        
        if (m_animatorThread == null) {
            m_animatorThread = new Thread(this);
            m_animatorThread.start();
        }
    }

    /**
     * Stops the whole loop as well, since m_animating is cleared along with the mode flag.
     */
    public void stopAnimationAllConformations() {
        if (!m_animating) {
            m_animatorThread = null;
        }
        m_animatingAllConformations = false;
        m_animating = false;
    }

    public void toggleAnimateAllConformations() {
        if (m_animatingAllConformations) {
            stopAnimationAllConformations();
        } else {
            startAnimateAllConformations();
        }
    }

    public boolean getAnimatingAllConformations() {
        return m_animatingAllConformations;
    }
    
    /**
     * Animation loop for all three modes. It ticks every 30 ms and stops at the first tick where
     * m_animating is false or a newer thread is recorded, on interrupt, or on any exception. Each
     * tick reads a fresh copy of the
     * processor's axis positions, so changes made elsewhere between ticks are picked up.
     */
    public void run() {
        // Thread priority 3 is below Thread.NORM_PRIORITY (5), which favours the UI thread over
        // the animator.
        Thread.currentThread().setPriority(3);
        
        // runs until the animation is stopped or an error occurs
        while (!Thread.interrupted()) {
            try {
                Thread.sleep(30L);
                
                // A newer thread has replaced this one, so this one leaves. The flag reset after
                // the loop is skipped for it.
                if (m_animatorThread != null && m_animatorThread != Thread.currentThread()) {
                    break;
                }
                
                if (m_animating) {
                    int[] currentAxisValues = mapProcessor.axisPositions().clone();
                    if (m_animatingAxis && currentAxisValues != null && m_currentAxes != null) {
                        // Axis mode wraps at both ends. With 5 steps, position 4 plus 1 gives 5,
                        // which wraps to 0; position 0 minus 1 gives -1, which wraps to 4.
                        currentAxisValues[m_currentAxes[0]] += m_stepBy;
                        
                        if (currentAxisValues[m_currentAxes[0]] >= mapProcessor.getNumberOfStepsOnAxis(m_currentAxes[0])) {
                            currentAxisValues[m_currentAxes[0]] = 0;
                        } else if (currentAxisValues[m_currentAxes[0]] < 0) {
                            currentAxisValues[m_currentAxes[0]] = mapProcessor
                                    .getNumberOfStepsOnAxis(m_currentAxes[0]) - 1;
                        }
                        
                        mapProcessor.updateChemicalSampleForMapPosition(currentAxisValues, false);
                        mapProcessor.getChemSampSharedContainer().getChemicalSample().fireSelectionChanged();
                    }
                    // If axis mode also ran in this tick, this block continues from the array it
                    // already changed, so the first axis can move twice.
                    if (m_animatingAllConformations) {
                        if (m_stepBy >= 0) {
                            // Forward odometer stepping. With step counts {3, 2} and positions {2,
                            // 0}, axis 0 becomes 3 and is reset to 0, then axis 1 becomes 1 and
                            // the loop stops, giving {0, 1}. An overflow resets to 0 rather than
                            // carrying the remainder.
                            for (int i = 0; i < mapProcessor.numberOfIndependentVariables(); i++) {
                                currentAxisValues[i] += m_stepBy;
                                if (currentAxisValues[i] < mapProcessor.getNumberOfStepsOnAxis(i)) {
                                    break;
                                }
                                currentAxisValues[i] = 0;
                            }
                        } else {
                            // Backward odometer stepping. With step counts {3, 2}, positions {0,
                            // 1} become {2, 0}: axis 0 drops to -1 and is set to 2, then axis 1
                            // drops to 0 and the loop stops.
                            for (int i = 0; i < mapProcessor.numberOfIndependentVariables(); i++) {
                                currentAxisValues[i] += m_stepBy;
                                
                                if (currentAxisValues[i] >= 0) {
                                    break;
                                }
                                
                                currentAxisValues[i] = mapProcessor.getNumberOfStepsOnAxis(i) - 1;
                            }
                        }

                        // Pushes the new positions into the sample. The selection-change event
                        // below lets listeners refresh for the new frame.
                        mapProcessor.updateChemicalSampleForMapPosition(currentAxisValues, false);
                        
                        ChemSampSharedContainer chemSampSharedContainer = mapProcessor.getChemSampSharedContainer();
                        if(chemSampSharedContainer != null) {
                            ChemicalSample chemicalSample = chemSampSharedContainer.getChemicalSample();
                            if(chemicalSample != null) {
                                chemicalSample.fireSelectionChanged();
                            }
                        }
                    }
                    
                    // Repaints once per tick after all stepping, whichever modes are active.
                    repaintGL();
                } else {
                    break;
                }
            } catch (Exception e) {
                m_log.error("Error in animation thread", e);
                break;
            }
        }
        
        // Unless a newer thread has been recorded, the thread resets every animation flag and the
        // thread field on exit. Because of this, a later start call sees a null m_animatorThread
        // and launches a new thread.
        if (m_animatorThread == null || m_animatorThread == Thread.currentThread()) {
            m_animating = false;
            m_animatingAxis = false;
            m_animatorThread = null;
            m_animatingAllConformations = false;
        }
    }
    
    ///////////////////////////////////////
    // Image Generation Methods
    //////////////////////////////////////
    
    @Override
    public BufferedImage getBufferedImage() {
        // By default the image is twice the display's width and height.
        return getBufferedImage(m_Map3DDisplay.getWidth() * 2, m_Map3DDisplay.getHeight() * 2);
    }

    @Override
    public BufferedImage getBufferedImage(
            int px,
            int py) {
        BufferedImage returnedImage;

        // Capture mode is turned on around one synchronous display() call, so the snapshot holds a
        // freshly rendered frame. The wait cursor is shown for that time.
        Util.setWaitCursor(Workspace.getInstance().getMainFrame(), true);
        m_Map3DDisplay.startImageCapture();
        m_Map3DDisplay.getGLCanvas().display();

        returnedImage = m_Map3DDisplay.getSnapshot();

        m_Map3DDisplay.stopImageCapture();
        Util.setWaitCursor(Workspace.getInstance().getMainFrame(), false);

        // A capture that returns no image is reported as a NullPointerException with a message.
        if (returnedImage == null) {
            throw new NullPointerException("Failed to create image");
        }

        // When the snapshot size differs from the request, it is stretched onto a new image with
        // the same color model. For example, an 800x600 snapshot asked for at 1600x1200 is drawn
        // scaled up twofold.
        if (returnedImage.getWidth() != px || returnedImage.getHeight() != py) {
            ColorModel colorModel = returnedImage.getColorModel();
            BufferedImage scaledImage = new BufferedImage(colorModel,
                    colorModel.createCompatibleWritableRaster(px, py),
                    colorModel.isAlphaPremultiplied(), null);
            Graphics g = scaledImage.createGraphics();
            g.drawImage(returnedImage, 0, 0, px, py, null);
            g.dispose();
            returnedImage = scaledImage;
        }

        return returnedImage;
    }
    
    /**
     * Asks for a .txt file name next to the sample and creates that file,
     * leaving it empty.
     */
    @Deprecated
    public void saveAsTSV() {
        String fileName = getChemicalSample().getPath();
        // Swaps the sample path's extension for .txt. For example, a.dat becomes a.txt, and a path
        // with no dot simply gets .txt added.
        int endIndex = fileName.lastIndexOf('.');
        
        if (endIndex < 0) {
            fileName = fileName + ".txt";
        } else {
            fileName = fileName.substring(0, endIndex) + ".txt";
        }

        CACheFileChooser chooser = Workspace.getInstance().getFileChooser();
        chooser.setCurrentDirectory(WELVITIXPreferences.getCACheOpenFromPath());
        chooser.setFile(fileName);
        int result = chooser.showSaveDialog();
        if (result == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            if (file != null) {
                String filename = file.getPath();

                try {
                    // An existing file is opened for writing as it is; a new file must be created
                    // first, and failing to create it raises CACheException.
                    if (!file.exists() && !file.createNewFile()) {
                        throw new CACheException(ResourceManager.getResource("COULD_NOT_CREATE_FILE") + ": "
                                + filename);
                    }
                    // FileWriter truncates the file, so an existing file ends up empty once the
                    // writer is closed.
                    BufferedWriter writer = new BufferedWriter(new FileWriter(file));
                    
                    writer.close();
                } catch (IOException e) {
                    throw new CACheException(e.getMessage());
                }
            }
        }
    }
    
    public void setParameterBarVisible(boolean b) {
        if (getWindow().getAxisControl() != null) {
            getWindow().getAxisControl().setVisible(b);
        }
        
    }

    /**
     * Reports visible when the window has no axis control.
     */
    public boolean isParameterBarVisible() {
        if(getWindow().getAxisControl() != null) {
            return getWindow().getAxisControl().isVisible();
        }else {
            return true;
        }
    }

    /**
     * Ignored until the display exists; the size is applied to the GL canvas itself.
     */
    public void setSize(Dimension size) {
        if (m_Map3DDisplay != null) {
            m_Map3DDisplay.getGLCanvas().setSize(size);
        }
    }
    
    /**
     * A press anywhere on the view makes it the window's active view.
     */
    public void mousePressed(
            final MouseEvent event) {
        getWindow().setActiveView(this);
    }
    
    /**
     * Arrow keys move the processor's position; any other key only causes a repaint.
     */
    public void move(
            KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
            mapProcessor.moveRight();
        } else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
            mapProcessor.moveLeft();
        } else if (e.getKeyCode() == KeyEvent.VK_UP) {
            mapProcessor.moveUp();
        } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
            mapProcessor.moveDown();
        }
        
        m_Map3DDisplay.repaint();
    }

    /**
     * Enables or disables input on the display. When the view is activated and the processor
     * reports that it is not a 3D graph, a rotate tool is replaced by the select tool.
     */
    public void setActive(
                          boolean activate) {
        getGLDisplay().setEnabled(activate);
        
        if(!mapProcessor.is3DGraph(this) && activate) {
            if(m_lastMouseTool instanceof Map3DRotateTool) {
                setSelectTool();
            }
        }
    }

}

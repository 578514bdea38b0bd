/*
 * Keeps one grey sphere at the map's current position, stored as indexed vertex, normal and color
 * data. initialize places the sphere from the map processor's axis positions. processEvents moves
 * it when those positions change elsewhere, when a key move is pending, or when a click supplies a
 * picked point, and it writes key and click moves back to the processor and the view. The renderer
 * reads the vertex and index servers after calling processEvents and releases them through
 * dispose.
 */
package com.welvitix.workspace.map3d;

import com.commonplatform.visualization.primitives.Icosphere;
import com.commonplatform.visualization.shader.VBORenderer;
import com.commonplatform.visualization.shader.VertexGenerator;
import com.commonplatform.visualization.shader.VertexStorage;
import com.jogamp.opengl.GL3;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.util.GLArrayDataServer;
import com.welvitix.chemicalsample.ChemicalSample;
import com.welvitix.chemicalsample.MapIndependentVariable;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.datadictionary.PartRef;
import com.welvitix.workspace.MapGraphData;
import com.welvitix.workspace.MapProcessor;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.HashSet;

import org.joml.Vector3f;

/**
 * Class management map markers - grey spheres showing actual map position.
 * Right now only single marker is supported.
 */
public class Map3DMarkerGenerator {

    private MapProcessor mapProcessor;
    private ViewSettings viewset;
    private PartRef windowPartRef;
    private VertexStorage markerStorage;
    private Icosphere sphere;
    private MapGraphData graphData;
    /**
     * Last axis positions seen; processEvents compares them with the processor's current ones to
     * detect a move made elsewhere.
     */
    private int axisPositions[];

    public Map3DMarkerGenerator(MapProcessor mapProcessor, ViewSettings viewset) {
        this.mapProcessor = mapProcessor;
        this.viewset = viewset;
        windowPartRef = viewset.getWindowView();
    }

    /**
     * Must run before processEvents, which resets and refills the storage and the sphere created
     * here.
     */
    public void initialize(MapGraphData graphData, int axesCount, int axesUsed[]) {
        this.graphData = graphData;
        sphere = new Icosphere(1, 2);
        sphere.buildVerticesSmooth();
        // Storage is sized from the sphere: vertex count is the coordinate array length over 3,
        // plus the index count.
        markerStorage = new VertexStorage(VertexStorage.Type.VERTEX_NORMAL_COLOR_INDEXED, new HashSet<>(), sphere.getVertices().length / 3, sphere.getIndices().length);

        // sphere, colored grey by default
        float sphereColor[] = new float[]{.8f, .8f, .8f, 1.0f};
        axisPositions = mapProcessor.axisPositions();
        float[] markerLocation = mapProcessor.getLocationOfMarker(axisPositions, axesCount, axesUsed, windowPartRef);
        Vector3f location = new Vector3f(markerLocation);
        // Sphere is scaled by 2.0 around the location and written from offset 0 of the storage
        // buffers.
        VertexGenerator.generateSphereVertices(sphere, location, 2.0f, sphereColor, markerStorage.getDataBuffer(), markerStorage.getIndicesBuffer(), 0);
    }

    public void processEvents(Point2D clickedPoint, ChemicalSample chemSamp, Map3DView mapView) {
        int newPosition[] = null;
        int axisPositions[] = mapProcessor.axisPositions();
        boolean positionChanged = false;
        // Arrays.equals compares contents, so a new array holding the same values does not count
        // as a move.
        if (!Arrays.equals(this.axisPositions, axisPositions)) {
            positionChanged = true;
            // Stored now so the same outside change is not handled twice.
            this.axisPositions = axisPositions;
        }

        // Nothing is rebuilt unless one of the three triggers is present.
        if (positionChanged || mapProcessor.isKeyToProcess() || clickedPoint != null) {
            int axesUsed[] = mapProcessor.getIndicesOfVariablesAssignedToXYZAxesInWindow(windowPartRef);
            int axesCount = mapProcessor.countAxes(axesUsed);
            float[] markerLocation = mapProcessor.getLocationOfMarker(this.axisPositions, axesCount, axesUsed, windowPartRef);

            //map position changed by key
            if (mapProcessor.isKeyToProcess()) {
                // A key move is handled first; a click in the same frame replaces its result.
                newPosition = mapProcessor.processKeyMoves(viewset, markerLocation, axesCount, axesUsed, graphData.getPositionOnScreen());
            }
            //map position changed by mouse click
            if (clickedPoint != null) {
                //convert from 0-100 on axes to axes value
                MapIndependentVariable independentVariableOne = mapProcessor.getIndependentVariableUsed(axesUsed[0]);
                int tickCount = independentVariableOne.getTickCount();
                // Example: 11 ticks give a step of 10, so a click at x 47 rounds to 4.7, which
                // becomes position 5. With one tick the step is infinite, and any finite click
                // gives 0.
                float firstDelta = 100f / (tickCount - 1f);
                MapIndependentVariable independentVariableTwo = mapProcessor.getIndependentVariableUsed(axesUsed[1]);
                tickCount = independentVariableTwo.getTickCount();
                float secondDelta = 100f / (tickCount - 1f);
                // Starts from the current positions and is indexed by axesUsed values, so variables
                // not on the clicked axes keep their positions.
                newPosition = Arrays.copyOf(this.axisPositions, this.axisPositions.length);
                // clickedPoint holds 0-100 canvas coordinates of the picked point; dividing by the
                // step and rounding snaps it to the nearest tick index.
                newPosition[axesUsed[0]] = (int) Math.round(clickedPoint.getX() / firstDelta);
                newPosition[axesUsed[1]] = (int) Math.round(clickedPoint.getY() / secondDelta);
            }
            if (newPosition != null) {
                mapProcessor.updateChemicalSampleForMapPosition(newPosition, true);
            }

            if (newPosition != null || positionChanged) {
                //marker moved
                float sphereColor[] = new float[]{.8f, .8f, .8f, 1.0f};
                // Reads the processor's positions again after the update instead of using
                // newPosition.
                markerLocation = mapProcessor.getLocationOfMarker(mapProcessor.axisPositions(), axesCount, axesUsed, windowPartRef);
                Vector3f location = new Vector3f(markerLocation);
                // Old sphere data is cleared so the new sphere is written from offset 0.
                markerStorage.reset();
                VertexGenerator.generateSphereVertices(sphere, location, 2.0f, sphereColor, markerStorage.getDataBuffer(), markerStorage.getIndicesBuffer(), 0);
                // Tables are notified only when the move came from a key or click here, not when
                // the positions changed elsewhere.
                if (!positionChanged) {
                    chemSamp.fireAllTablesDataChanged();
                }
                if (newPosition != null) {
                    mapView.setAxisPositions(newPosition, true);
                }
            }
        }
    }

    public GLArrayDataServer getInterleavedData(GL3 gl, VBORenderer suitableRenderer){
        return markerStorage.getInterleavedData(gl, suitableRenderer);
    }

    public GLArrayDataServer getIndicesData(GL3 gl, VBORenderer suitableRenderer){
        return markerStorage.getIndicesData(gl, suitableRenderer);
    }

    public void dispose(GLAutoDrawable glAutoDrawable) {
        markerStorage.dispose(glAutoDrawable.getGL().getGL3());
    }
}

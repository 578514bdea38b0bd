/*
 * Builds the tick value labels and axis titles for the 3D map as text requests, and returns none
 * while axis text is hidden. For each axis with an assigned variable that is not pointing nearly
 * at the viewer, it reads tick ranges from the map processor. It chooses a starting corner from
 * which end of the other axes lies nearer the screen. It then steps labels along the axis inside
 * the 0–100 map cube.
 */
package com.welvitix.workspace.map3d;

import com.commonplatform.visualization.shader.TextRequest;
import com.commonplatform.visualization.shader.TextRequest.TextAnchor;
import com.welvitix.PrintfFormat;
import com.welvitix.chemicalsample.ViewSettings;
import com.welvitix.chemicalsample.ViewSettings.ScreenYStyle;
import com.welvitix.workspace.MapProcessor;

import java.util.ArrayList;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public class Map3DTextGenerator implements TextRequest.Source {
	
	private static final int X = 0, Y = 1, Z = 2; // Axis index for x, y and z
	private static final PrintfFormat axisValueFormat2 = new PrintfFormat("%.2f"); // Formatting for tick values - 2 digits after the decimal point
	private static final PrintfFormat axisValueFormat0 = new PrintfFormat("%.0f"); // Formatting for tick values - 0 digits after the decimal point
	private MapProcessor mapProcessor;
	private ViewSettings viewSet;
	private Map3DView mapView;
	
	public Map3DTextGenerator(MapProcessor mapProcessor, ViewSettings viewSet, Map3DView settingsSource) {
		this.mapProcessor = mapProcessor;
		this.viewSet = viewSet;
		this.mapView  = settingsSource;
	}
	
	public Iterable<TextRequest> getTextRequests() {
		// A fresh empty list is returned when axis text is hidden, so callers always get something
		// to iterate.
		if (mapView.isAxesTextVisible()) { 
			return generateTextRequests();
		}
		return new ArrayList<>();		
	}

	private ArrayList<TextRequest> generateTextRequests() {
		// A negative entry means no variable is assigned to that axis, and the axis is skipped
		// below.
		int windowAxesUsed[] = mapProcessor.getIndicesOfVariablesAssignedToXYZAxesInWindow(viewSet.getWindowView());
		double start[] = new double[3];
		double startGridFraction[] = new double[3];
		double end[] = new double[3];
		double endGridFraction[] = new double[3];
		int count[] = new int[3];
		double incs[] = new double[3];
		// The six arrays are passed to be filled per axis: first tick value, tick increment,
		// number of full grid steps and the partial grid fractions at each end.
		mapProcessor.setAxisTickValues(viewSet.getWindowView(), start, end, count, incs, startGridFraction, endGridFraction);
		ArrayList<TextRequest> textRequests = new ArrayList<>();
		float[] nearPoints = getNearAxes();
		for (int xyOrZAxis=0; xyOrZAxis<3; xyOrZAxis++) {
			int variableIndex = windowAxesUsed[xyOrZAxis];
			if (variableIndex < 0) continue; // If no variable assigned to this axis
			double[] axisCoord = new double[3]; 
			axisCoord[xyOrZAxis] = 1.0;
			Vector3d axisVector = new Vector3d(axisCoord); // Chart axis: X [1;0;0], Y [0;1;0] or Z [0;0;1]
			// Labels on an axis seen nearly end-on would pile up on one screen spot, so that axis
			// gets none.
			if (isCloseToViewAxis(axisVector)) 	continue; // If this axis is perpendicular to the screen
			TextAnchor anchor = null;
			// X labels hang centered below their point, while Y and Z labels sit to the left of
			// it, right-aligned.
			if (xyOrZAxis==X) anchor = TextAnchor.CENTER_TOP;
			else if (xyOrZAxis==Y) anchor = TextAnchor.RIGHT_CENTER;
			else if (xyOrZAxis==Z) anchor = TextAnchor.RIGHT_CENTER;
			// Corner of the map the labels of this axis start from
			Vector3d initialLocation = new Vector3d(0, 0, 0);
			// In 3D each axis's labels start at the origin corner, or move to z=100 (y=100 for Z)
			// when the near ends of the other two axes match; in 2D they stay at the origin.
			if (xyOrZAxis==X) {
				if (mapProcessor.is3D(windowAxesUsed)) {
					if (nearPoints[1]==nearPoints[2]) {
						initialLocation = new Vector3d(0, 0, 100);
					} else {
						initialLocation = new Vector3d(0, 0, 0);
					}
				}
			} else if (xyOrZAxis==Y) {
				if (mapProcessor.is3D(windowAxesUsed)) {
					if (nearPoints[0]==nearPoints[2]) {
						initialLocation = new Vector3d(0, 0, 100);
					} else {
						initialLocation = new Vector3d(0, 0, 0);
					}
				}
			} else if (xyOrZAxis==Z) {
				if (mapProcessor.is3D(windowAxesUsed)) {
					if (nearPoints[0]==nearPoints[1]) {
						initialLocation = new Vector3d(0, 100, 0);
					} else {
						initialLocation = new Vector3d(0, 0, 0);
					}
				}
			}
			// Example: with count 4 and both fractions 0.5, total is 4, spacing 25 and the first
			// offset 12.5, so labels fall at 12.5, 37.5, 62.5 and 87.5.
			boolean includingStartPercent = startGridFraction[xyOrZAxis]< 0.0001;
			double total = endGridFraction[xyOrZAxis] + count[xyOrZAxis] - startGridFraction[xyOrZAxis]; // endGridFraction - the end grid percentage used, count - number of full grids used
			// When neither end has a partial grid, one step is removed from the total, which
			// widens the spacing between ticks.
			if (Math.abs(endGridFraction[xyOrZAxis]) < 0.0001 && includingStartPercent == true) {
				total = total - 1;
			}
			double distanceBetweenTicks = 100 / total;
			double initialOffset = distanceBetweenTicks * (1 - startGridFraction[xyOrZAxis]); // Offset of the initial location		
			if (variableIndex>=0) {
				Vector3d location = new Vector3d(initialLocation); // Location of the first tick
				if (xyOrZAxis==X) location.add(initialOffset, 0, 0);
				else if (xyOrZAxis==Y) location.add(0, initialOffset, 0);
				else if (xyOrZAxis==Z) location.add(0, 0, initialOffset);
				// At most 21 labels are drawn per axis, however many ticks the processor reports.
				for (int c=0; c<count[xyOrZAxis] && c<=20; c++) {
					// Each label shows the value one increment past the previous one, starting at
					// start plus one increment.
					int amountToPrint = c + 1;
					String labelText = null;
					// Increments below 10 get two decimals and larger ones none, so 0.25 steps
					// read "0.25" while 50 steps read "50".
					if (incs[xyOrZAxis] < 10) {
						labelText = axisValueFormat2.sprintf(start[xyOrZAxis] + (incs[xyOrZAxis] * (amountToPrint)));
					} else {
						labelText = axisValueFormat0.sprintf(start[xyOrZAxis] + (incs[xyOrZAxis] * (amountToPrint)));
					}
					textRequests.add(new TextRequest(labelText, new float[3], location, anchor, 15f, true));
					// The axis title shares the middle tick's location, for example c == 2 when
					// count is 4.
					if (c==(count[xyOrZAxis]/2)) { // Find the middle tick 
						String spacer = "      ";
						boolean[] axisSettings = mapProcessor.getAxisSettings(viewSet.getWindowView(), xyOrZAxis);
						// Index 2 of the settings switches the axis title on; without it only tick
						// values are drawn.
						if (axisSettings[2]) {
							// For X a leading newline puts the name under the tick value, and for
							// Y and Z trailing spaces push the name clear of the value.
							String axisLabel = (anchor == TextAnchor.CENTER_TOP) ? "\n" : "";
							String axisName = mapProcessor.axisNameInWindow(viewSet.getWindowView(), xyOrZAxis).trim();
							if (anchor == TextAnchor.CENTER_TOP) axisLabel += axisName;
							else if (anchor == TextAnchor.RIGHT_CENTER) axisLabel += axisName + spacer;
							if (axisSettings[1]) { // Unit visibility
								String axisUnit = mapProcessor.axisUnitInWindow(viewSet.getWindowView(), xyOrZAxis).trim();
								if (anchor == TextAnchor.CENTER_TOP) axisLabel += "\n" + axisUnit;
								else if (anchor == TextAnchor.RIGHT_CENTER) axisLabel += "\n" + axisUnit + spacer;
							}
							textRequests.add(new TextRequest(axisLabel, new float[3], location, anchor, 15f, true));
						}
					}
					// A new vector is made before stepping, so the one just handed to the text
					// request is not moved.
					location = new Vector3d(location);
					if (xyOrZAxis==X) location.add(distanceBetweenTicks, 0, 0);
					else if (xyOrZAxis==Y) location.add(0, distanceBetweenTicks, 0);
					else if (xyOrZAxis==Z) location.add(0, 0, distanceBetweenTicks);
				}
			} 
		}
		return textRequests;
	}
	
	/**
	 * Checks whether the given chart axis points nearly along the viewing direction.
	 */
	private boolean isCloseToViewAxis(Vector3dc chartAxis) {
		// Direction from the view center to the camera; angle() then gives between 0 and π radians
		// to the chart axis.
		Vector3d viewAxis = new Vector3d(viewSet.getCameraPosition()).sub(viewSet.getViewCenter()).normalize();
		// Example: an angle of 0.1π gives 0.1, below 0.15, so the axis counts as close; this
		// covers about 27 degrees either way from parallel.
		double fraction = (viewAxis.angle(chartAxis) % Math.PI) / Math.PI;
		return fraction < 0.15 || fraction > 0.85;
	}
	
	/**
	 * Gets, for each axis, which of its ends (0 or 100) is nearer to the screen.
	 */
	private float[] getNearAxes() {
		// Entries stay 0 unless the axis's 100 end is found nearer, so each value is either 0 or
		// 100.
		float[] nearPoints = new float[3];
		double[] screen100 = viewSet.project(new double[] { 100, 0, 0 }, ScreenYStyle.OPENGL); // X axis
		double[] screen0 = viewSet.project(new double[] { 0, 0, 0 }, ScreenYStyle.OPENGL);
		// A smaller projected depth is taken as nearer to the viewer.
		if (screen100[2] < screen0[2]) {
			nearPoints[0] = 100;
		}
		screen100 = viewSet.project(new double[] { 0, 100, 0 }, ScreenYStyle.OPENGL); // Y axis
		screen0 = viewSet.project(new double[] { 0, 0, 0 }, ScreenYStyle.OPENGL);
		if (screen100[2] < screen0[2]) {
			nearPoints[1] = 100;
		}
		screen100 = viewSet.project(new double[] { 0, 0, 100 }, ScreenYStyle.OPENGL); // Z axis
		screen0 = viewSet.project(new double[] { 0, 0, 0 }, ScreenYStyle.OPENGL);
		if (screen100[2] < screen0[2]) {
			nearPoints[2] = 100;
		}
		return nearPoints;
	}	
	
}

package com.welvitix.chemicalsample;

import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * The graph display table of map windows: one row per graph window (connected to its window
 * row) with the visibility of the axes, the axis texts and the frame marker.
 */
public class MapGraphView extends SamplePart {

	/** Column: axes shown. */
	public static final String AXES_VISIBLE = "AxesVisible";
	/** Column: axis texts shown. */
	public static final String AXES_TEXT_VISIBLE = "AxesTextVisible";
	/** Column: frame marker shown. */
	public static final String MARKER_VISIBLE = "MarkerVisible";

	/**
	 * @param name the table name
	 * @param cs the sample
	 */
	public MapGraphView(String name, ChemicalSample cs) {
		super(name, cs);
	}

	/** @param ref a row @return true when the axes are shown (default true) */
	public boolean isAxesVisible(PartRef ref) {
		return WindowView.Columns.getInt(this, AXES_VISIBLE, ref, 1) != 0;
	}

	/** @param ref a row @param visible true to show the axes */
	public void setAxesVisible(PartRef ref, boolean visible) {
		WindowView.Columns.setInt(this, AXES_VISIBLE, ref, visible ? 1 : 0);
	}

	/** @param ref a row @return true when the axis texts are shown (default true) */
	public boolean isAxesTextVisible(PartRef ref) {
		return WindowView.Columns.getInt(this, AXES_TEXT_VISIBLE, ref, 1) != 0;
	}

	/** @param ref a row @param visible true to show the axis texts */
	public void setAxesTextVisible(PartRef ref, boolean visible) {
		WindowView.Columns.setInt(this, AXES_TEXT_VISIBLE, ref, visible ? 1 : 0);
	}

	/** @param ref a row @return true when the frame marker is shown (default true) */
	public boolean isMarkerVisible(PartRef ref) {
		return WindowView.Columns.getInt(this, MARKER_VISIBLE, ref, 1) != 0;
	}

	/** @param ref a row @param visible true to show the frame marker */
	public void setMarkerVisible(PartRef ref, boolean visible) {
		WindowView.Columns.setInt(this, MARKER_VISIBLE, ref, visible ? 1 : 0);
	}
}

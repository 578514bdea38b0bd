package com.welvitix.chemicalsample;

import com.welvitix.chemicalsample.datadictionary.PartRef;

/**
 * The colour legend table: at most one row per legend source, holding the legend's settings.
 */
public class ColorLegendPart extends SamplePart {

	private static final String SOURCE = "Source";
	private static final String NAME = "Name";
	private static final String STEPS = "Steps";
	private static final String RANGE_TYPE = "RangeType";
	private static final String RANGE_FROM = "RangeFrom";
	private static final String HIDE_OUT_OF_RANGE = "HideOutOfRange";
	private static final String HUE = "Hue";
	private static final String LIMITS = "Limits";

	/**
	 * @param name the table name
	 * @param cs the sample
	 */
	public ColorLegendPart(String name, ChemicalSample cs) {
		super(name, cs);
	}

	/**
	 * @param source a legend source
	 * @return the row of that source, -1 when none
	 */
	public int getRowIndex(ColorLegend.Source source) {
		SampleProperty p = getProperty(SOURCE);
		if (p == null) {
			return -1;
		}
		for (int r = 0; r < size(); r++) {
			if (p.isValid(r) && source.name().equals(p.getAsString(r))) {
				return r;
			}
		}
		return -1;
	}

	/**
	 * @param source a legend source
	 * @return the stored legend, or null
	 */
	public ColorLegend getLegend(ColorLegend.Source source) {
		int row = getRowIndex(source);
		if (row < 0) {
			return null;
		}
		PartRef ref = getPartRef(row);
		SampleProperty name = getProperty(NAME);
		double[] hue = WindowView.Columns.getDoubles(this, HUE, ref);
		double[] lim = WindowView.Columns.getDoubles(this, LIMITS, ref);
		ColorLegend.RangeType type = WindowView.Columns.getInt(this, RANGE_TYPE, ref, 0) == 1 ? ColorLegend.RangeType.FIXED
				: ColorLegend.RangeType.AUTO;
		return new ColorLegend(source, name != null ? name.getAsString(row) : "",
				WindowView.Columns.getInt(this, STEPS, ref, 10), hue != null ? (float) hue[0] : 0f,
				hue != null ? (float) hue[1] : 0.7f, type, lim != null ? lim[0] : 0.0, lim != null ? lim[1] : 1.0,
				WindowView.Columns.getInt(this, RANGE_FROM, ref, 0), WindowView.Columns.getInt(this, HIDE_OUT_OF_RANGE, ref, 0) != 0);
	}

	/**
	 * Stores a legend, replacing the one of the same source.
	 * @param legend the legend
	 */
	public void setLegend(ColorLegend legend) {
		int row = getRowIndex(legend.getSource());
		PartRef ref = row >= 0 ? getPartRef(row) : addNewPart();
		getOrMakeProperty(SOURCE).put(ref, legend.getSource().name());
		getOrMakeProperty(NAME).put(ref, legend.getName());
		WindowView.Columns.setInt(this, STEPS, ref, legend.getSteps());
		WindowView.Columns.setInt(this, RANGE_TYPE, ref, legend.getRangeType() == ColorLegend.RangeType.FIXED ? 1 : 0);
		WindowView.Columns.setInt(this, RANGE_FROM, ref, legend.getRangeFrom());
		WindowView.Columns.setInt(this, HIDE_OUT_OF_RANGE, ref, legend.isHideOutOfRange() ? 1 : 0);
		WindowView.Columns.setDoubles(this, HUE, ref, new double[] { legend.getHueStart(), legend.getHueEnd() });
		WindowView.Columns.setDoubles(this, LIMITS, ref, new double[] { legend.getLowLimit(), legend.getHighLimit() });
		fireTableDataChanged();
	}
}
